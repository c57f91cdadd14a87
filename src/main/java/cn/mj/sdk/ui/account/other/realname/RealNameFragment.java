/*
 * Shows the real-name form, reads its launch page and type from arguments, and forwards the
 * entered name and ID to a presenter. The presenter is built in onAttach and is stored here
 * through setPresenter before any click can use mPresenter. The submit button is debounced and
 * shows a loading indicator that fail dismisses. The close button either finishes the fragment
 * when launched from the charge page or ends login through the presenter.
 */
package cn.mj.sdk.ui.account.other.realname;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.util.ResourceUtil;

public class RealNameFragment extends BaseFragment<RealNameContract.Presenter>
		implements RealNameContract.View {

	private EditText realName;
	private EditText idNumber;
	private Button addRealName;
	public int realNameType;
	private ImageView mCloseIv;
	private RealNameContract.Presenter mPresenter;
	private static final String FROM_PAGE = "from_page";
	private static final String FROM_TYPE = "from_type";
	private String pageFrom;
	private long currClickTime = 0;

	/**
	 * Packs the arguments that getExtraParams reads back; the type reaches submitRealName
	 * unchanged.
	 */
	public static RealNameFragment newIntence(String pageFrom,int type) {
		RealNameFragment fragment = new RealNameFragment();
		fragment.setArguments(newBundle(pageFrom,type));
		return fragment;
	}

	public static Bundle newBundle(String pageFrom, int type) {
		Bundle bundle = new Bundle();
		bundle.putString(FROM_PAGE, pageFrom);
		bundle.putInt(FROM_TYPE, type);
		return bundle;
	}


	@Override
	protected void findViewById() {
		realName = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_real_name_add_name"));
		idNumber = (EditText) findViewById(ResourceUtil.getId(mActivity, "pb_real_name_add_id_number"));
		addRealName = (Button) findViewById(ResourceUtil.getId(mActivity, "pb_real_name_add_commit"));
		mCloseIv = (ImageView)findViewById(ResourceUtil.getId(mActivity, "pb_real_name_close"));
	}

	@Override
	protected void loadViewLayout() {
		setContentView("pb_real_name_add");
	}

	@Override
	protected void processLogic() {
		// With loginRealNameCfg equal to 1 the close button is hidden, so the form cannot be
		// dismissed this way; with no session its visibility stays as the layout declares it.
		if (CallbackResultService.mSession != null) {
			if (CallbackResultService.mSession.loginRealNameCfg == 1 ){
				mCloseIv.setVisibility(View.GONE);
			} else {
				mCloseIv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		//注意这里，在 onAttach 中为mPresenter 初始化
		new RealNamePresenter(this).start();
	}

	@Override
	protected void setListener() {
		addRealName.setOnClickListener(this);
		mCloseIv.setOnClickListener(this);
	}

	@Override
	protected void getExtraParams() {
		// Without arguments realNameType stays 0 and pageFrom stays null, so close takes the
		// non-charge branch.
		if (getArguments() != null) {
			realNameType = getArguments().getInt(FROM_TYPE);
			pageFrom = getArguments().getString(FROM_PAGE);
		}
	}

	@Override
	public void onClick(View v) {
		if (addRealName == v) {
			long now = System.currentTimeMillis();
			// A click within CLICK_INTER of the previous one is dropped, and because its time is
			// still recorded, rapid repeated taps keep being ignored until a pause of at least
			// that interval.
			if (now - currClickTime < Constants.CLICK_INTER) {
				currClickTime = now;
				return;
			}
			currClickTime = now;
			showLoading("请求中");

			mPresenter.submitRealName(realNameType, realName.getText().toString(), idNumber.getText().toString());
		} else if (mCloseIv == v) {
			// Calling equals on the literal lets a null pageFrom fall to the else branch.
			if ("charge".equals(pageFrom)){
				finishFragment();
			} else {
				if(mPresenter instanceof BaseAccountPresenter) {
					((BaseAccountPresenter) mPresenter).callBackLoginResult(false,true);
				}
			}
		}
	}

	@Override
	public void fail(String msg) {
		dismissLoading();
		toast(msg);
	}

	@Override
	public void setPresenter(RealNameContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}


}
