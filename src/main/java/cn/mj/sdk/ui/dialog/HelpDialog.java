/*
 * Shows a support-contact dialog whose content comes from the help string in
 * CallbackResultService.initResult. onCreate sets the layout looked up by name through
 * UiConstants, then calls initView. initView splits the help string into a contact number and,
 * when the string marks a group, a separate group key, and wires the two buttons. onClick then
 * either opens QQ through a deep link or copies the number or group key to the clipboard. When the
 * help string is missing or empty, only a toast is shown and the buttons never get listeners.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ui.UiConstants;

public class HelpDialog extends AlertDialog implements View.OnClickListener {
    private Button connectQQ;
    private Button copyQQ;
    private String qq;
    private String qqGroup;
    /**
     * Set once by initView; it decides both the dialog texts and which branch each button click
     * takes.
     */
    private boolean isQqGroup = false;

    /**
     * Kept as an Activity because the deep-link launches and the resource lookups below go through
     * it.
     */
    private Activity context;

    protected HelpDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected HelpDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public HelpDialog(Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(context.getResources().getIdentifier(UiConstants.get().getLayout().pb_dialog_help(), "layout", context.getPackageName()));

        initView();

    }

    /**
     * Must run after setContentView, since every findViewById below depends on the inflated
     * layout.
     */
    public void initView() {

        String qqUrl = "";

        // Reads a static field, so the dialog shows whatever the last init stored; a null result
        // is treated like an empty help string.
        if (CallbackResultService.initResult != null)
            qqUrl = CallbackResultService.initResult.getHelpUrl();

        // 没有联系信息时提示并不再初始化界面
        if (TextUtils.isEmpty(qqUrl)) {
            Toast.makeText(getContext(), "无法获取联系信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // Example: "111_222_群:333" splits into ["111", "222", "群:333"], giving qqGroup "333" and
        // qq "111_222"; a string without 群 such as "111_x" gives qq "111".
        String[] arr = qqUrl.split("_");

        if (qqUrl.contains("群")) {
            isQqGroup = true;
            // Takes the part after the first colon of the third segment.
            qqGroup = arr[2].split(":")[1];
            qq = String.format("%s_%s", arr[0], arr[1]);
        } else {
            qq = arr[0];
        }

        connectQQ = (Button) findViewById(context.getResources().getIdentifier("btn_connectqq", "id", context.getPackageName()));
        copyQQ = (Button) findViewById(context.getResources().getIdentifier("btn_copy_qq", "id", context.getPackageName()));

        connectQQ.setOnClickListener(this);
        copyQQ.setOnClickListener(this);

        TextView title = (TextView) findViewById(context.getResources().getIdentifier("tv_title", "id", context.getPackageName()));

        // Only the group case changes the texts; otherwise the layout's own title and button
        // labels stay as they are.
        if (title != null) {
            if (isQqGroup) {
                title.setText("是否通过QQ群联系客服");
                copyQQ.setText("复制QQ群号");
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, so both fields must have been set by initView for
        // either branch to match.
        if (v == connectQQ) {
            if (isQqGroup) {
                joinQQGroup(context, qq);
            } else {
                joinQQ(qq);
            }

        } else if (v == copyQQ) {

            // In group mode the group key is copied, not qq.
            String copyText = "";
            if (isQqGroup) {
                copyText = qqGroup;
            } else {
                copyText = qq;
            }

            // Clipboard failures are caught and shown as a toast instead of ending the click with
            // an exception.
            try {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", copyText));
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /***
     * 打开与指定QQ号的会话，不需要加好友
     *
     * @param key QQ号
     * @return 返回true表示呼起手Q成功
     */
    private boolean joinQQ(String key) {
        // Builds a chat deep link with the number as uin; startActivity throws when no installed
        // app handles the scheme, which becomes a toast and false.
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + key + "&version=1";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.printStackTrace();
            Toast.makeText(context, "程序异常，或者安装的QQ版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /***
     * 添加微信
     * 复制微信号，并打开微信界面
     *
     * @param weixinNo 微信号
     * @return 返回true表示打开微信成功
     */
    private boolean joinWx(String weixinNo) {
        // The id is copied first, so it stays on the clipboard even when launching the app then
        // fails.
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", weixinNo));

            Toast.makeText(context, "已复制微信号", Toast.LENGTH_SHORT).show();

            // NEW_TASK plus the explicit launcher component opens that app's main screen; if the
            // app is absent startActivity throws and the method returns false.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);

            return true;
        } catch (Exception e) {
            Toast.makeText(context, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /****************
     *
     * 发起手Q客户端申请加群流程
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(Activity context, String key) {
        // The key is concatenated as-is onto the end of the already-encoded query, so it goes in
        // unescaped.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(context, "程序异常，或者安装的QQ版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }

    }
}
