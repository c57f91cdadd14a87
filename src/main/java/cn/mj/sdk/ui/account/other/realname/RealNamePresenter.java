/*
 * Validates the entered name and ID, posts them with the session id to the real-name API, and maps
 * the reply onto the view. The constructor registers this presenter with its view. start must run
 * before submitRealName because it supplies the Context used to build the request. A status of 1
 * updates the shared session and then completes login, and results reach the view through fail.
 */
package cn.mj.sdk.ui.account.other.realname;

import android.content.Context;
import android.util.Pair;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.http.HttpRequestManager;
import cn.mj.sdk.http.ResponseErrorListener;
import cn.mj.sdk.http.ResponseListener;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.util.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamePresenter extends BaseAccountPresenter implements RealNameContract.Presenter {

	private RealNameContract.View loginView;
	protected String sign;
	private Context mContext;


	public RealNamePresenter(RealNameContract.View loginView) {
		super(loginView);
		this.loginView = loginView;
		loginView.setPresenter(this);
	}



	@Override
	public void submitRealName(int realNameType, String realName, String idNumber) {
		// A failed check returns before any request is made, carrying the validator's message in
		// second.
		Pair<Boolean, String> validation = realNameAndIdNumberValidation(realName, idNumber);
		if (!validation.first) {
			if (loginView != null) {
				loginView.fail(validation.second);
			}
			return;
		}
		HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
				ApiClient.getInstance(mContext).addRealName(realNameType, CallbackResultService.mSession.sessionId, realName, idNumber, "0"), null,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// decryptResult yields false with an error text, or true with the data
						// JSON string parsed below.
						Pair<Boolean, String> result = decryptResult(response);
						if (!result.first) {
							loginView.fail(String.format(Locale.CHINA, "实名验证失败:%s", result.second));
						} else {
							String dataJson = result.second;
							//字段的值只能是 0 或者 1。 1：已实名  0 ：未实名
							try {
								JSONObject jsonObject = new JSONObject(dataJson);
								String realNameStatus =  jsonObject.getString("real_name_status");
								Logger.d("real name status: " + realNameStatus);
								// Only status "1" updates the session and completes login; any
								// other status is reported as a failure.
								if ("1".equals(realNameStatus)) {
									CallbackResultService.mSession.realNameStatus = 1;
									if (jsonObject.has("age")) {
										CallbackResultService.mSession.age = jsonObject.getInt("age");
									}
									// The fragment's fail dismisses the loading indicator and
									// toasts, so it also carries the success message before login
									// is completed.
									loginView.fail("实名验证成功");
									callBackLoginResult(false,true);
								} else {
									loginView.fail("实名验证失败");
								}
							} catch (JSONException e) {
								Logger.d("real name JSONException: " + e.getMessage());
								e.printStackTrace();
								loginView.fail("实名验证失败");
							}
						}
					}
				},new ResponseErrorListener() {
					@Override
					public void onErrorResponse(Exception exception) {
						if (loginView != null) {
							loginView.fail(exception.getMessage());
						}
						Logger.d("real name Exception: " + exception.getMessage());
					}
				});
	}

	@Override
	public void start() {
		// Supplies the application Context that submitRealName passes to ApiClient.
		mContext = SdkCenterManger.getInstance().getApplication();
	}

}
