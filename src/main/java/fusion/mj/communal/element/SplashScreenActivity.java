/*
 * Shows a launch screen and then starts the entry activity named in manifest meta-data
 * "<key>_entryactivity". onCreate gets the channel module; when it implements
 * IwelcomeActivityProxy, its proxy receives the create call and every later lifecycle, result and
 * permission callback this class overrides. The meta boolean "<key>_splash_pic" picks the path:
 * with a picture, a 1.5 s fade is shown and its end launches the entry activity; without one, the
 * launch happens at once, and again from the proxy callbacks. The hasEnter flag keeps this to a
 * single launch attempt however many paths reach it.
 */
package fusion.mj.communal.element;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import fusion.mj.communal.ui.PermissionDialog;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.ResUtils;
import fusion.mj.means.callback.ICommonCallBack;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashScreenActivity extends Activity
{
    private String TAG = "fusion_sdk";

    /**
     * Read once in onCreate, default false. When true, the proxy callbacks do not launch, and only
     * the animation end or a missing drawable does.
     */
    private boolean hasPic =false;
    //动态的权限申请
    String permissions[]=new String[]{
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * Holds the entries of permissions that are not yet granted. Only its size is tested; the
     * request itself always asks for the whole permissions array.
     */
    List<String> mPermissionList = new ArrayList<>();

    private final int mRequestCode = 100;//权限请求码

    CommonInterface channelPlugin;
    /**
     * Stays null unless the channel module implements IwelcomeActivityProxy, which is why every
     * forwarding override checks it first.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;

    /**
     * Prefix for every meta-data and resource name looked up here.
     */
    private String key = FusionCommonSdk.getKey();

    /**
     * Set before the entry class is resolved, so a second call returns early even when the first
     * attempt threw.
     */
    private boolean hasEnter =false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content view is set, and setContentView
        // happens later in dealSplash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        channelPlugin = ModuleFactory.getInstance().getChannelModule(this);
        FLogger.e(TAG,"onCreate");
        FLogger.e(TAG, "渠道sdk对接实例化成功,类名:"+channelPlugin.getModuleName());
        Log.e(getClass().getName(),"");
        // For an example key "abc", the meta-data looked up is "abc_splash_pic".
        hasPic = ManifestUtil.getMetaBoolean(this,String.format(Locale.CHINA,"%s_splash_pic",key),false);

        dealSplash();
    }
    /**
     * If any permission is missing, the result arrives later in onRequestPermissionsResult with
     * code 100, which then calls dealSplash. Otherwise dealSplash runs right away.
     */
    private void setPermission(Context context)
    {
        Log.e("SplashScreenActivity", "setPermission");
        mPermissionList.clear();
        //checkSelfPermission：用于检测是否已经授予了该权限，检测权限结果，PackageManager.PERMISSION_GRANTED授权了，PackageManager.PERMISSION_DENIED未授权
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            dealSplash();
        }
    }
    /**
     * Hands creation to the channel proxy when there is one, then either builds the animated
     * splash or launches at once. Without a picture, the direct launch at the end and the proxy's
     * success or failure callback can both reach goCpLauncherActivity; hasEnter turns whichever
     * comes second into a no-op.
     */
    public void dealSplash()
    {
        if (channelPlugin != null && channelPlugin instanceof IwelcomeActivityProxy) {

            IwelcomeActivityProxy welcomeActivityProxy = (IwelcomeActivityProxy) channelPlugin;
            FLogger.d("welcomeActivityProxy", String.valueOf(welcomeActivityProxy));
            if (welcomeActivityProxy != null) {
                proxy = welcomeActivityProxy.getProxy();
                FLogger.d("welcomeActivityProxy", String.valueOf(proxy));
                proxy.welcomeActivityOnCreate(this, new ICommonCallBack() {

                    @Override
                    public void onSuccess(int code, String msg) {
                        FLogger.d(TAG, "code:" + code + " msg:" + msg);
                        if (!hasPic)
                            goCpLauncherActivity();//没有图片就立刻进
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        FLogger.e(TAG, "code:" + code + " msg:" + msg);

                        if (!hasPic)
                            goCpLauncherActivity();//没有图片就立刻进

                    }
                });
            }
        }


        if (hasPic)
        {
            // Fades from half to full opacity over 1500 ms; the listener's onAnimationEnd performs
            // the launch.
            AlphaAnimation animation = new AlphaAnimation(0.5f,1.0f);
            animation.setDuration(1500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    FLogger.d(TAG,"onAnimationEnd");

                    goCpLauncherActivity();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
           Drawable drawable =null;

           // A landscape screen uses the "_commonsdk_welecome_land" resource and a portrait one
           // uses "_commonsdk_welecome". Any other orientation value leaves the drawable null.
           int ori = getResources().getConfiguration().orientation; //获取屏幕方向
            FLogger.d(TAG,"ori:"+ori);
            if(ori == Configuration.ORIENTATION_LANDSCAPE)
            {
                drawable = ResUtils.getInstance().getDrawable(String.format(Locale.CHINA,"%s_commonsdk_welecome_land",FusionCommonSdk.getKey()));

            }else if(ori == Configuration.ORIENTATION_PORTRAIT)
            {
                drawable = ResUtils.getInstance().getDrawable(String.format(Locale.CHINA,"%s_commonsdk_welecome",FusionCommonSdk.getKey()));
            }

            // With no drawable, the activity launches immediately and returns before any content
            // view is set, so no animation ever runs.
            if (drawable ==null)
            {
                FLogger.e(TAG,"drawable == null");
                goCpLauncherActivity();
                return;
            }
            FLogger.e(TAG,"drawable:"+drawable);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackground(drawable);
            // The animation is attached to the view, not started on it. It plays when the layout
            // is first drawn after setContentView, and its end triggers the launch.
            frameLayout.setAnimation(animation);
            setContentView(frameLayout);
        }else
        {
            FLogger.e(TAG," this channel hasPic :"+hasPic+" ");
            goCpLauncherActivity();

        }
    }

    /**
     * Resolves the class named by meta-data "<key>_entryactivity", starts it, and finishes the
     * splash so Back does not return to it. An exception, such as an unknown class name, is only
     * logged. Because hasEnter is already true by then, no later call retries.
     */
    private void goCpLauncherActivity() {
        try {
            if (hasEnter){
                FLogger.e(TAG,"goCpLauncherActivity return!");
                return;
            }

            hasEnter=true;
            Class cls =Class.forName(ManifestUtil.getMetaString(this,String.format(Locale.CHINA,"%s_entryactivity",FusionCommonSdk.getKey())));
            Intent intent = new Intent();
            intent.setClass(this,cls);
            startActivity(intent);
            finish();
        }catch (Exception e)
        {
            FLogger.Ex(TAG,e);
        }
    }

    /**
     * Each lifecycle override calls super first, then forwards the same arguments to the proxy
     * when one was set in dealSplash.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        FLogger.e(TAG,"onStart");
        if(proxy!=null)
            proxy.welcomeActivityOnStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        FLogger.e(TAG,"welcomeActivityOnResume");
        if(proxy!=null)
            proxy.welcomeActivityOnResume(this);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        FLogger.e(TAG,"onPause");
        if(proxy!=null)
            proxy.welcomeActivityOnPause(this);

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FLogger.e(TAG,"onStop");
        if(proxy!=null)
            proxy.welcomeActivityOnStop(this);

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        FLogger.e(TAG,"onRestart");
        if(proxy!=null)
            proxy.welcomeActivityOnRestart(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches call dealSplash, so a denied permission does not hold up the splash. The
        // flag only records whether any result was PERMISSION_DENIED.
        if (mRequestCode == requestCode) {
            boolean flag = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    flag = true;
                }
            }
            if (flag) {
                dealSplash();
            } else {
                dealSplash();//允许权限加载图片

            }
        }

        // Forwarded for every request code, including codes this activity did not issue.
        if(proxy!=null)
            proxy.welcomeActivityOnRequestPermissionResult(this,requestCode,permissions,grantResults);

    }

    @Override
    public void onBackPressed() {
        // The default super.onBackPressed finishes the activity before the proxy is told.
        super.onBackPressed();
        if(proxy!=null)
            proxy.onBackPressed(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if(proxy!=null)
            proxy.welcomeActivityOnNewIntent(this,intent);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(proxy!=null)
            proxy.welcomeActivityOnDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(proxy!=null)
            proxy.welcomeActivityOnWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(proxy!=null)
            proxy.welcomeActivityOnConfigurationChanged(this,newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(proxy!=null)
            proxy.welcomeActivityOnActivityResult(this,requestCode,resultCode,data);

    }

    private void showPermissionDialog(Activity activity) {
        PermissionDialog permissionDialog = new PermissionDialog(activity);
        permissionDialog.show();
    }


}
