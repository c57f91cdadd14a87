/*
 * Shows a system alert with a fixed title and message about the phone-state permission. Its
 * confirm button has no handler, so it only closes the alert.
 */
package fusion.mj.communal.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the player why the phone-state permission is asked for.
 */
public class PermissionDialog {
    private Activity activity;

    public PermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage("游戏需要读取手机状态权限，用于识别设备和保障账号安全。")
                .setPositiveButton("确定", null)
                .show();
    }
}
