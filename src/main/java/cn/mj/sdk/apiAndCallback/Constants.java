/*
 * Static values shared across the SDK: remote URLs, storage paths, a JavaScript bridge name, a
 * click debounce interval, an intent extra key, the version string and a result code. All of them
 * are compile-time constants, so the compiler copies their values into the code that uses them.
 */
package cn.mj.sdk.apiAndCallback;

public class Constants {

    //红点更新链接
    public static final String RED_DOT_UPDATE_URL = "https://cdn.example/sdk/update.json";
    public static final String SP_FLOAT_CONFIG_URL = "float_config_url";

    public static final int SDK_PAG_Code = 3;
    public static final String SDK_PAG = "cn.md.charge.widget";

	/**
	 * 资源路径
	 */
	public static final String ASSETS_RES_PATH = "qianxi_res/";

	/**
	 * 存放所有SDK本地显示的帐号密码
	 */
	public static final String ACCOUNT_PASSWORD_FILE = "/Android/data/qianxi/ZM.DAT";
    /**
     * Webview Web 暴露的接口名
     */
    public static final String JS_INTERFACE_NAME = "GAMESDK";

    /**
     * 两次点击间隔不能少于1000ms，避免重复点击
     */
    public final static long CLICK_INTER = 1000;

    /**
     * 用于跳转页面唯一请求码
     */
    public static final String FROM_PAGE = "from_page";

    public static final String SDK_VERSION = "2.6";


    public static final int HTTP_RESULT_CODE = 0;

    public static final String ALIPAY_URL = "https://d.alipay.com";
    /**
     * Ends with "?" so that query parameters can be appended to it directly.
     */
    public static final String PAY_404_URL = "https://pay.example/v1/alipay404?";
}
