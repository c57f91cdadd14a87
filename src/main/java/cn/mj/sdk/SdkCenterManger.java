/*
 * A lazily created singleton that passes most SDK calls on to one SdkApiImpl and keeps a little
 * shared state: the Application, the current Activity and the last submitted role data. The
 * session queries getUid, isRealName and getUserAge read the static CallbackResultService.mSession
 * and return "", false or 0 when no session exists. Channel name, channel id and screen
 * orientation are written into static fields of CallbackResultService for other code to read.
 * setContext is called only from init here, so getContext returns null until init has run, unless
 * setContext is called directly.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;

import cn.mj.sdk.apiAndCallback.ChargeCallback;
import cn.mj.sdk.apiAndCallback.CommonQxCallBack;
import cn.mj.sdk.apiAndCallback.ExitCallback;
import cn.mj.sdk.apiAndCallback.InitCallback;
import cn.mj.sdk.apiAndCallback.LoginCallback;
import cn.mj.sdk.apiAndCallback.SdkApi;
import cn.mj.sdk.apiAndCallback.SdkCallBack;
import cn.mj.sdk.entry.QianxiPayInfo;
import cn.mj.sdk.entry.QianxiinitInfo;

import fusion.mj.means.proxy.FusionUserExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkCenterManger {
	private static SdkCenterManger instance;
	/**
	 * The single implementation that every forwarding method calls; it is created together with
	 * the manager.
	 */
	private SdkApi impl = new SdkApiImpl();
    public Application application;
	/**
	 * Holds the last value passed to submitRoleData, including data types that do not start a VIP
	 * load.
	 */
	public FusionUserExtraData roleData;
	private Activity context;
	private SdkCenterManger(){}
	
	/**
	 * Synchronized so that two threads calling this for the first time still share one instance.
	 */
	public static synchronized SdkCenterManger getInstance() {
		if(instance==null)
			instance = new SdkCenterManger();
		return instance;
	}

    public void setContext(Activity context) {
        this.context = context;
    }
    public Activity getContext() {
        return context;
    }
    public Application getApplication() {
        return application;
    }
    public void onAppCreate(Application application){
        this.application = application;
        impl.onApplicationCreate(application);
    }

	/**
	 * The activity is stored before init is forwarded, so getContext returns it from then on.
	 */
	public void init(Activity ctx, QianxiinitInfo info, InitCallback initCallback) {
        setContext(ctx);
		impl.init(ctx, info, initCallback);
	}

	public void showloginView(Activity ctx, LoginCallback loginCallback){
		impl.showloginView(ctx, loginCallback);
	}
	public void showReloginView(Activity ctx, LoginCallback loginCallback){
		impl.showReLogionView(ctx, loginCallback);
	}

    public void DoRelease(Context context){
        impl.DoRelease(context);
    }

	public void showChargeView(final Activity ctx, QianxiPayInfo payInfo,ChargeCallback callback){
		impl.showChargeView(ctx, payInfo,callback);
	}

	public void setDebuggable(boolean isDebuggable){
		impl.setDebuggable(isDebuggable);
	}

	public void showExitView(final Activity ctx, ExitCallback exitCallback){
        impl.showExit(ctx,exitCallback);
	}
    public void createFloatView(int[] center) {
        impl.createFloatView(center);
    }
	/**
	 * The impl call runs directly when already on the main thread; otherwise it is posted to ctx's
	 * UI thread, because Android views may only be changed there.
	 */
	public void controlFlowView(final Activity ctx, final boolean show) {
		if(Looper.myLooper()==Looper.getMainLooper())
			impl.controlFlowView(ctx,show );
		else
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    impl.controlFlowView(ctx,show );
				}
			});
	}

    /**
     * Returns the session's oldId, or an empty string when there is no session.
     */
    public String getUid() {
        if (CallbackResultService.mSession == null) {
            return "";
        }
        return CallbackResultService.mSession.oldId;
    }

    public void submitRoleData(Activity activity, FusionUserExtraData fusionUserExtraData) {
        roleData = fusionUserExtraData;
        int type = fusionUserExtraData.getDataType();
        // Only data types 3, 4 and 8 build the parameter map and call startLoadVip. For example,
        // type 3 triggers the load, while type 1 only updates roleData.
        if ((type == 3) || (type == 4) || (type == 8)) {
            if (null != impl) {
                impl.startLoadVip(getGameUserParams(fusionUserExtraData));
            }
        }
    }
    public boolean isRealName() {
        // True only when a session exists and its realNameStatus is exactly 1.
        return CallbackResultService.mSession != null && CallbackResultService.mSession .realNameStatus == 1;
	}

    public int getUserAge() {
        // Returns 0 when there is no session, so 0 cannot be told apart from a stored age of 0.
        return CallbackResultService.mSession!= null ? CallbackResultService.mSession .age : 0;
	}

	public void setChannelName(String channelName) {
        CallbackResultService.channelName = channelName;
	}
    public void setChannelId(int channelId) {
        CallbackResultService.channelId = channelId;
    }

    public void setCommonQxSdkCallBack(CommonQxCallBack commonQxSdkCallBack){
        impl.setCommonQxSdkCallBack(commonQxSdkCallBack);
    }

    //实名认证，传入参数name  身份证号  电话号码
    public void checkRealNameInfo(Activity activity, String name, String idCard, String phone, SdkCallBack callback) {
        impl.checkRealNameInfo(activity, name,idCard,phone,callback);
    }

    public void uploadAccountTimes(Activity activity, String accountName, String accountPw, long inout, SdkCallBack callback){
        impl.uploadAccountTimes(activity, accountName, accountPw, inout, callback);
    }

    /**
     * Builds a flat map of string values for startLoadVip. Numeric fields are turned into text
     * with "" + value, so a role level of 35 becomes "35". When spare is present, it is serialized
     * to one JSON string under "spare".
     */
    private Map<String, String> getGameUserParams(FusionUserExtraData data) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("role_id", data.getRoleId());
        params.put("channel",  CallbackResultService.channelName);
        params.put("role_name", data.getRoleName());
        params.put("role_level", "" + data.getRoleLevel());
        params.put("server_id", "" + data.getServerId());
        params.put("server_name", data.getServerName());
        params.put("vip_level", "" + data.getVip());
        params.put("balance", "" + data.getRemainCoinNum());
        params.put("guild_name", data.getPartyName());
        params.put("guild_id", "" + data.getPartyId());
        params.put("fighting", "" + data.getPower());
        HashMap spare = data.getSpare();
        if (null != spare) {
            // The copy happens before the JSONObject is built so the extra key appears in the
            // serialized string. The transformLevel value must be a CharSequence, for example a
            // String, for this cast to succeed.
            if  (!TextUtils.isEmpty((CharSequence)spare.get("transformLevel"))) {//同时以 transform_level 键提供
                spare.put("transform_level", spare.get("transformLevel"));
            }
            JSONObject object = new JSONObject(spare);
            params.put("spare", object.toString());
        }
        params.put("fighting", "" + data.getPower());
        return params;
    }

    // 记录当前屏幕方向：横屏为 2，其余为 1
    public void onResume(Activity activity) {
        // Refreshed on every resume, so the stored value follows any rotation that happened while
        // the activity was paused.
        CallbackResultService.screenOrientation = activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
