/*
 * Builds one of three AlertDialog layouts picked by type, and shows it through a single mDialog
 * that is reused while it is non-null. The normal type hosts a NoticeNewsView, the warning type a
 * non-cancelable NoticeTipsView, and the exit type a plain message with two buttons. The normal
 * and exit dialogs report onDismiss from a dismiss listener that also clears mDialog, so the next
 * show builds a fresh one. All three use the Material light alert theme on API 21 and later, and
 * Holo light before that.
 */
package fusion.mj.communal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.utils.various.FLogger;

public class NoticeDialog {
    private Activity mActivity;
    /**
     * May be null; every callback into it is guarded.
     */
    dialogListener listener;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_WARNING=2;
    public static final int TYPE_EXIT = 3;

    /**
     * The defaults for title, msg and msg2 are always replaced by the constructor arguments, even
     * when those are null.
     */
    private String title = "你瞅啥?";

    private String msg = "瞅你咋的!";

    private String msg2 = "你再瞅试试?";

    /**
     * Null means the next show builds a new dialog. It is cleared on dismissal, except for the
     * warning type when closed by means other than its OK button.
     */
    AlertDialog mDialog;


    public NoticeDialog(Activity mActivity, String title , String msg, String msg2, dialogListener listener)
    {

        this.title = title;
        this.msg= msg;
        this.msg2= msg2;
        this.mActivity = mActivity;
        this.listener=listener;

    }

    /**
     * Has no dismiss listener. Its OK handler reports onDismiss itself and clears mDialog, and
     * because it is not cancelable, Back and outside taps cannot close it.
     */
    private AlertDialog initWainningDialog()
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
        builder =  new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);

        NoticeTipsView tipsView = new NoticeTipsView(mActivity);
        tipsView.initParams(title,msg,new NoticeTipsView.Listener(){
            @Override
            public void clickOk() {
                if (listener != null)
                    listener.onDismiss();
                if (mDialog!=null)
                {
                    mDialog.dismiss();
                    mDialog =null;
                }

            }
        });

        builder.setCancelable(false);
        builder.setView(tipsView.getView());

        return builder.create();
    }

    /**
     * OK reports clickConfirm and then dismisses, which fires the dismiss listener. The listener
     * therefore sees clickConfirm followed by onDismiss.
     */
    private AlertDialog initNormalDialog()
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity,android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            builder =  new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);

        NoticeNewsView newsView = new NoticeNewsView(mActivity);

        newsView.initParams(title, msg, new NoticeNewsView.Listener() {
            @Override
            public void clickOk() {
                if (listener != null)
                    listener.clickConfirm();
                mDialog.dismiss();

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null)
                    listener.onDismiss();
                mDialog =null;
            }
        });
        builder.setView(newsView.getView());

        return builder.create();
    }

    /**
     * The message is title. The positive button, labelled msg, reports clickCancel, and the
     * neutral button, labelled msg2, reports clickConfirm. Because the dialog is cancelable, Back
     * closes it with only onDismiss reported.
     */
    private AlertDialog initExitDialog()
    {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else
            builder =  new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);

        builder.setMessage(title);
        builder.setCancelable(true);
        builder.setPositiveButton(msg, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(listener!=null)
                    listener.clickCancel();
                mDialog.dismiss();

            }
        });

        builder.setNeutralButton(msg2,new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(listener!=null)
                    listener.clickConfirm();

                mDialog.dismiss();

            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                if(listener!=null)
                    listener.onDismiss();
                mDialog =null;
            }
        });
        return builder.create();
    }
    /**
     * Type is only used when mDialog is null, so an existing dialog is reshown whatever type is
     * passed. A type other than 1 to 3 leaves mDialog null, and the resulting NullPointerException
     * from isShowing is caught and logged.
     */
    public void show(int type)
    {
        if(mDialog==null)
        {
            if(type==TYPE_NORMAL)
                mDialog = initNormalDialog();
            else if(type == TYPE_WARNING)
                mDialog = initWainningDialog();
            else if(type==TYPE_EXIT)
                mDialog=initExitDialog();
        }

        try {

            if (!mDialog.isShowing())
                mDialog.show();
            else
                FLogger.d("fusion_sdk", "dialog is showing...");
        }catch (Exception e)
        {
            FLogger.Ex("fusion_sdk",e);
        }
    }

    /**
     * For the normal and exit types, dismissing fires their listener and clears mDialog. The
     * warning dialog has no such listener, so it stays cached and a later show reuses it.
     */
    public void disMiss(){
        if (mDialog != null && mDialog.isShowing()) {
            FLogger.v("fusion_sdk", "disMiss");
            mDialog.dismiss();

        }
    }
}
