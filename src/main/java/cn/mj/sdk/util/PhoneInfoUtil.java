package cn.mj.sdk.util;

import android.content.Context;

public class PhoneInfoUtil {

    /** SpUtils key of the notice switch set by the user centre page. */
    public static final String NOTICE_STATE = "notice_state";

    public static void setNoticeState(Context context, boolean isOpen) {
        SpUtils.setBooleanValue(context, NOTICE_STATE, isOpen);
    }
}
