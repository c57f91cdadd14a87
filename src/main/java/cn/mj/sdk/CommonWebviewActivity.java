/*
 * Shows the URL given in the "webview_url" extra inside a WebView placed in fl_container, with a
 * back button, a close button and a title bar. initProgressWebView sets up the view and loads
 * either the page or an offline notice. It installs a WebViewClient that records the current page
 * host and decides which links it handles, and a WebChromeClient that sets the title and opens a
 * file picker. A picked file comes back through onActivityResult to whichever upload callback is
 * pending. Page scripts reach QxsdkJs as "QXSDK"; it changes CallbackResultService.mSession, shows
 * dialogs, and hands user info JSON only to pages on the entry URL's host.
 */
package cn.mj.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.db.UserDataBase;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.ui.BaseActivity;
import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.ui.dialog.BaseHintDialog;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.weight.ProgressWebView;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.PhoneInfoUtil;
import cn.mj.sdk.util.ResIdManger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ToastUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebviewActivity extends BaseActivity {
    /**
     * Pending upload callbacks, one for each chooser kind; each is cleared after it is answered so
     * it is answered once.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes that let onActivityResult tell the two chooser flows apart.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    private ProgressWebView progressWebView;
    private TextView titleView;
    private String url;
    /**
     * Volatile because onPageStarted writes it on the UI thread while getUserInfo reads it on the
     * JavaScript bridge thread.
     */
    private volatile String pageHost;
    /**
     * Kept in a field so the dialog's own click handlers can dismiss it.
     */
    private BaseHintDialog baseHintDialog;
    protected ValueCallback<Uri> uploadFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        url = getIntent().getStringExtra("webview_url");
        // With no URL the activity toasts and finishes; the return skips all layout and web view
        // setup.
        if(TextUtils.isEmpty(url)) {
            ToastUitl.ToastMessage(this, "url为空");
            finish();
            return;
        }
        Logger.d(url);

        try {
            //开启硬件加速
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must be called before setContentView or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, UiConstants.get().getLayout().pb_webview_page()));



        //返回按钮
        Button backButton = (Button) findViewById(ResourceUtil.getId(this, "btn_back"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back moves through page history via doFinish, whereas the close button below
                // finishes at once.
                doFinish();
            }
        });

        titleView = (TextView) findViewById(ResourceUtil.getId(this, "btn_title"));


        //关闭按钮
        ImageView closeButton = (ImageView) findViewById(ResourceUtil.getId(this, "img_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        initProgressWebView(this);
    }

    private void initProgressWebView(Context context){

        // 初始化Web控件
        progressWebView = new ProgressWebView(this);
        progressWebView.setProgressBarVisible(false);
        progressWebView.setVerticalScrollBarEnabled(true);//显示垂直滚动条
        progressWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 设置滚动条的样式

        // Registered before any page is loaded, so the first page's scripts can already call
        // QXSDK.
        progressWebView.addJavascriptInterface(new QxsdkJs(this), "QXSDK");

        FrameLayout fl_container = (FrameLayout) findViewById(ResIdManger.getResId(this,"id","fl_container"));
        fl_container.addView(progressWebView);

        // 取得WebView的设置
        WebSettings settings = progressWebView.getSettings();
        // 设置是否能访问文件
        settings.setAllowFileAccess(true);
        // 开启网页文本自适应
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置是否支持缩放
        settings.setSupportZoom(true);
        // 是否允许保存表单数据
        settings.setSaveFormData(true);
        // 是否允许保存密码
        settings.setSavePassword(true);
        // 设置是否显示内置的缩放控件
        settings.setBuiltInZoomControls(false);
        // 支持宽视口
        settings.setUseWideViewPort(true);
        // 设置是否支持同时打开多个窗口
        settings.setSupportMultipleWindows(false);


        settings.setAppCacheEnabled(true);//开启应用缓存
        settings.setDomStorageEnabled(true);//开启 DOM storage API 功能
        settings.setJavaScriptEnabled(true);//启用js
        settings.setGeolocationEnabled(true);//启用地理定位
        // Long.MAX_VALUE places no size cap on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE)
                .getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The sync manager must be created before getInstance is called on it.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        boolean isNetworkConnected = ApiClient.isNetworkConnected(this);

        // When offline, inline text is shown instead of the URL, and onReceivedTitle shows the
        // network error title.
        if (isNetworkConnected) {
            // 载入条目点击的链接
            progressWebView.loadUrl(url);
        } else {
            progressWebView.loadData("网络异常,请检查重试",
                    "text/html; charset=UTF-8", null);
        }

        progressWebView.setWebViewClient(new WebViewClient() {
            // 设置在WebView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override
            public void onPageStarted(WebView webView, String pageUrl, Bitmap bitmap) {
                super.onPageStarted(webView, pageUrl, bitmap);
                pageHost = Uri.parse(pageUrl).getHost();

                Logger.d("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                super.onPageFinished(webView, pageUrl);

                Logger.d("onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                final WebView.HitTestResult hitTestResult = view.getHitTestResult();
                Logger.d("hitTestResult = "+hitTestResult);

                Logger.d("url = "+url);

                // tel: links go to the system dialer via ACTION_VIEW; returning true stops the
                // WebView loading them.
                if(url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else if(url.startsWith("http:") || url.startsWith("https:") ) {

                    // For http(s), returning false lets the WebView load the link itself: when
                    // there is no back history, no hit-test result, a hit of unknown type, or an
                    // extra containing the listed host. Otherwise the link is loaded explicitly
                    // and true is returned.
                    if(!view.canGoBack() || hitTestResult == null) {//劫持、重定向
                        Logger.d("!view.canGoBack()");
                        return false;
                    }
                    if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE){
                        return false;
                    }
                    // A plain substring test on the hit target's extra text.
                    if(hitTestResult.getExtra().contains("gm.game-portal.example")) {
                        return false;
                    }

                    view.loadUrl(url);
                }

                // Links with any other scheme are swallowed: true is returned and nothing is
                // loaded.
                return true;
            }
        });

        progressWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webview, int newProgress) {
                super.onProgressChanged(webview, newProgress);

            }

            @Override
            public boolean onShowFileChooser(
                    WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // Callback used for Android 5.0+, when uploading files
                openFileChooserImplForAndroid5(filePath);
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);

                Logger.d("webview title:" + view.getTitle());

                boolean isNetworkConnected = ApiClient.isNetworkConnected(view.getContext());

                // When offline the title is always "网络异常", whatever the page title is.
                if (!isNetworkConnected) {
                    titleView.setText("网络异常");
                } else {
                    if (titleView != null && !TextUtils.isEmpty(view.getTitle())) {
                        String title = view.getTitle();
                        // Titles over 10 characters are cut: a 12-character title shows its first
                        // 10 characters plus "...".
                        if (title.length() > 10) {
                            title = title.substring(0, 10) + "...";
                        }
                        titleView.setText(title);
                    }

                }
            }
        });


    }

    /**
     * Saves the single-Uri callback and opens a generic GET_CONTENT picker for any MIME type under
     * request code 1.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        Logger.d("open FileChooser");
        mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    //For Android > 5.0
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        Logger.d("open FileChooser For Android5");
        mUploadMessageForAndroid5 = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Wraps the picker in ACTION_CHOOSER so the title is shown; the result arrives under
        // request code 2.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Logger.d("webview onActivityResult");
        // Nothing is delivered once the web view is gone.
        if (null == progressWebView)
            return;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Logger.d("onActivityResult FILECHOOSER_RESULTCODE");

            if (null == mUploadMessage)
                return;
            // A cancelled pick or an empty result gives null.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            Logger.d("onActivityResult FILECHOOSER_RESULTCODE_FOR_ANDROID_5");

            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            // A cancel is answered with an empty array rather than left pending, so the page can
            // open the chooser again.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    private void doFinish() {
        // Steps back through web history first and finishes only when there is nowhere to go back
        // to.
        if (progressWebView != null && progressWebView.canGoBack()) {
            progressWebView.goBack();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressWebView != null) {
            // Releases the WebView's resources once the activity is torn down.
            progressWebView.destroy();
        }
    }

    public class QxsdkJs {
        private Activity mContext;
        public QxsdkJs(Activity c) {
            mContext = c;
        }

        public void copy() {
        }

        @JavascriptInterface
        public void showloginView() {
            // Dialogs must be built on the UI thread, so the work is posted there.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    baseHintDialog = new BaseHintDialog(mContext);
                    baseHintDialog.setTitle("切换账号提示");
                    baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
                    baseHintDialog.showBottomAction();
                    baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The first listener only closes the dialog.
                            baseHintDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseHintDialog.dismiss();
                            // Confirming closes the dialog, steps the page back one entry and
                            // broadcasts "cn.game.change.user" for any receiver that handles
                            // switching accounts.
                            progressWebView.goBack();
                            Intent intent = new Intent();
                            intent.setAction("cn.game.change.user");
                            mContext.sendBroadcast(intent);
                        }
                    });
                    baseHintDialog.show();
                }
            });
        }


        @JavascriptInterface
        public void UpdatePassword(String password) {
            // The database gets a fresh Session holding only name and password, while the
            // in-memory session gets the new value as both password and newPassword; mSession must
            // be non-null.
            Session session = new Session();
            session.password = password;
            session.userName = CallbackResultService.mSession.userName;
            CallbackResultService.mSession.password = password;
            CallbackResultService.mSession.newPassword = password;
            UserDataBase.getInstance(mContext).update(session);
        }

        @JavascriptInterface
        public void UpdateMobile(String mobile) {
            // The literal string "false" from the page clears the stored mobile to an empty
            // string.
            if(mobile.equals("false")){
                CallbackResultService.mSession.mobile = "";
            }else {
                CallbackResultService.mSession.mobile = mobile;
            }
            UserDataBase.getInstance(mContext);
        }

        @JavascriptInterface
        public void updaterealNameStatus(int realNameStatus) {
            // Changes only the in-memory session; nothing is written to the database.
            CallbackResultService.mSession.realNameStatus = realNameStatus;
        }

        @JavascriptInterface
        public void Services(){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The help URL is split on "_", and the dialog opens only when there are at
                    // least two parts: "a_b" opens it, while "a" does nothing.
                    String [] chat = CallbackResultService.initResult.getHelpUrl().split("_");
                    try {
                        if(chat.length>1){
                            new HelpDialog(mContext).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext,"异常",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * 更新通知开关
         */
        @JavascriptInterface
        public void updateNotice(boolean isChecked) {
            // Saves the page's notification switch through PhoneInfoUtil.
            if (isChecked){
                PhoneInfoUtil.setNoticeState(mContext,true);
            }else {
                PhoneInfoUtil.setNoticeState(mContext,false);
            }
        }


        @JavascriptInterface
        public String getUserInfo() {

            // The empty string is what the page gets on a host mismatch or a JSON error.
            String info = "";
            // 用户信息只交给与入口页面同一站点的网页
            if (!TextUtils.equals(pageHost, Uri.parse(url).getHost())) {
                return info;
            }
            try {
                ApiClient apiClient = ApiClient.getInstance(mContext);
                JSONObject obj = new JSONObject();

                JSONObject userinfoObj = new JSONObject();
                JSONObject fuseinfoObj = new JSONObject();
                JSONObject ext_footerObj = new JSONObject();

                // Without a session, "user_info" is sent as an empty object.
                if(CallbackResultService.mSession != null) {
                    userinfoObj.put("user_id", CallbackResultService.mSession.sessionId);
                    userinfoObj.put("name", CallbackResultService.mSession.userName);
                    userinfoObj.put("phone", CallbackResultService.mSession.mobile);
                    userinfoObj.put("email", CallbackResultService.mSession.email);
                    userinfoObj.put("password", CallbackResultService.mSession.password);

                    userinfoObj.put("charge_limit", CallbackResultService.mSession.chargeLimit);
                    userinfoObj.put("real_name_status", CallbackResultService.mSession.realNameStatus);
                    userinfoObj.put("login_real_name_cfg", CallbackResultService.mSession.loginRealNameCfg);
                    userinfoObj.put("charge_limit_view_cfg", CallbackResultService.mSession.chargeLimitViewCfg);
                    userinfoObj.put("age", CallbackResultService.mSession.age);


                }
                Logger.d(fuseinfoObj.toString());


                // ApiClient fills the passed objects in place.
                apiClient.getWebviewCommonsdkParms(fuseinfoObj);

                apiClient.getCommonsdkParms(ext_footerObj);

                // The reply has the form
                // {"user_info":{...},"fuse_channel_info":{...},"ext_footer":{...}}.
                obj.put("user_info", userinfoObj);
                obj.put("fuse_channel_info", fuseinfoObj);
                obj.put("ext_footer", ext_footerObj);

                info = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 用户信息含密码，不打印内容
            Logger.d("android to js func userInfo length=" + info.length());

            return info;
        }


    }
}
