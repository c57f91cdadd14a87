package cn.mj.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.fragment.BaseView;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ToastUitl;

/**
 * Base of the login screens hosted by LoginActivity. The view is built in onCreateView by the
 * hooks, in this order: getExtraParams, loadViewLayout (calls setContentView with a layout name),
 * findViewById, setListener, processLogic.
 */
public abstract class BaseFragment<P> extends Fragment implements View.OnClickListener, BaseView<P> {

    protected FragmentActivity mActivity;

    private LayoutInflater mInflater;
    private ViewGroup mContainer;
    private View mContentView;
    private Dialog mLoadingDialog;

    /** Reads the arguments. */
    protected abstract void getExtraParams();

    /** Finds the views of the layout set by loadViewLayout. */
    protected abstract void findViewById();

    /** Calls setContentView with the screen's layout name. */
    protected abstract void loadViewLayout();

    protected abstract void setListener();

    /** Fills the views once they are found and wired. */
    protected abstract void processLogic();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mContainer = container;
        getExtraParams();
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    /**
     * Inflates the layout with this name as the fragment's view.
     */
    protected void setContentView(String layoutName) {
        mContentView = mInflater.inflate(ResourceUtil.getLayoutId(mActivity, layoutName), mContainer, false);
    }

    /**
     * The view with this id name inside the content view.
     */
    protected View findViewById(String idName) {
        return mContentView.findViewById(ResourceUtil.getId(mActivity, idName));
    }

    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Id of the host's fragment container, the one BRouter.jump replaces.
     */
    public int getContentId() {
        return ResourceUtil.getId(mActivity, "pb_login_container");
    }

    /**
     * Back key from the host. true = handled here; false lets the host do its default.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void showToast(String message) {
        ToastUitl.ToastMessage(mActivity, message);
    }

    protected void toast(String message) {
        ToastUitl.ToastMessage(mActivity, message);
    }

    public void showLoading(String message) {
        dismissLoading();
        mLoadingDialog = DialogHelper.showProgress(mActivity, message, false);
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    /**
     * Removes this fragment from its host.
     */
    protected void finishFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Calls the listener's onPermissionGranted at once when every permission is already granted,
     * else asks through a PermissionFragment. force is not used: the callers do not show its meaning.
     */
    public void requestPermissions(String[] permissions, boolean force, PermissionFragment.PermissionListener listener) {
        if (PermissionFragment.hasPermissions(mActivity, permissions)) {
            listener.onPermissionGranted();
            return;
        }
        PermissionFragment.request(getChildFragmentManager(), permissions, listener);
    }
}
