package cn.mj.sdk.ui.fragment;

/**
 * Base of every contract presenter; start() runs right after the presenter is built.
 */
public interface BasePresenter {

    void start();
}
