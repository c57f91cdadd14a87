package com.module.jpush.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Stand-in for the carrier one-tap sign-in module (the device's own phone number as the account),
 * not the real module. It reads the device's line-1 number and network operator from TelephonyManager:
 * init reports 2000 when the device has a number, 2016 when not; login reports 6000 with a token
 * "jg:<number>:<operator>" that the account server stand-in exchanges for the phone account, or
 * 6001 when there is no number.
 */
public class JGMannage {

    private static final int CODE_INIT_OK = 2000;
    private static final int CODE_INIT_NO_NUMBER = 2016;
    private static final int CODE_TOKEN_OK = 6000;
    private static final int CODE_TOKEN_FAIL = 6001;

    private static JGMannage instance;

    private JGMannage() {
    }

    public static synchronized JGMannage getInstance() {
        if (instance == null) {
            instance = new JGMannage();
        }
        return instance;
    }

    public void init(Context context, JGVerifyListener listener) {
        String number = getNumber(context);
        if (!TextUtils.isEmpty(number)) {
            listener.onResult(CODE_INIT_OK, "init success", getOperator(context));
        } else {
            listener.onResult(CODE_INIT_NO_NUMBER, "no phone number on this device", null);
        }
    }

    /**
     * Answers on the main looper, after the caller has returned, as the real sign-in page does.
     */
    public void login(Activity activity, String agreementUrl, String policyUrl, final JGVerifyListener listener) {
        final String number = getNumber(activity);
        final String operator = getOperator(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(number)) {
                    listener.onResult(CODE_TOKEN_FAIL, "get loginToken failed: no phone number", operator);
                } else {
                    listener.onResult(CODE_TOKEN_OK, "jg:" + number + ":" + operator, operator);
                }
            }
        });
    }

    private static String getNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getLine1Number();
        } catch (SecurityException e) {
            // without READ_PHONE_STATE the number cannot be read: no one-tap sign-in
            return null;
        }
    }

    private static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperatorName();
        return TextUtils.isEmpty(operator) ? "CM" : operator;
    }
}
