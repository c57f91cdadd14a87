package cn.mj.sdk.ui;

import android.app.Activity;

/**
 * Base of the SDK's own activities. It sets no content view, so a subclass may still request
 * window features after super.onCreate.
 */
public class BaseActivity extends Activity {
}
