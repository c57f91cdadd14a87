package cn.mj.sdk.ui.fragment;

/**
 * Base of every contract view; the presenter hands itself over in its constructor.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);
}
