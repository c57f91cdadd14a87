/*
 * Checks the shared screens under Robolectric: the splash page, the notice page, the three notice
 * dialog types and the protocol and tips dialogs. Each test builds the screen or dialog, clicks
 * views found by resource name, runs pending main-looper work with idle, and then checks which
 * listener calls were made, in what order, and whether the screen finished or the dialog closed.
 * The notice tests share the calls list, which notice and noticeDialog clear before each case. The
 * splash tests change the package's metadata between launches, so later launches in the same test
 * see the earlier changes.
 */
package fusion.mj.communal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.mj.example.GameActivity;
import cn.mj.sdk.SdkTestBase;
import cn.mj.sdk.ui.dialog.TipsWithOneActionDialog;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.element.SplashScreenActivity;
import fusion.mj.communal.primary.listenercallbacks.dialogListener;
import fusion.mj.communal.ui.NoticeDialog;
import fusion.mj.communal.ui.ProtocolDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest extends SdkTestBase {
    /**
     * Listener callbacks in the order they arrive, compared as strings such as "[confirm,
     * dismiss]".
     */
    private final List<String> calls = new ArrayList<String>();

    private Bundle meta() {
        // The test relies on edits to this bundle being seen by the next SplashScreenActivity that
        // is created.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private int id(String name) {
        // Resolves a view id by name at run time; an unknown name gives 0, so the findViewById
        // that follows returns null and the test fails there.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void assertEntered(Activity a) {
        // getNextStartedActivity hands back the next recorded intent and removes it, so each
        // started activity can be checked only once.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private void fadeThenEnter(String picture) {
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).create();
        long t = SystemClock.uptimeMillis();
        // After create alone nothing has been started, so the splash waits at least until it is
        // started and resumed.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        Drawable d = ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0).getBackground();
        // The first child of the content view must have a background built from the named drawable
        // resource, which tells the portrait picture from the landscape one.
        assertEquals(app.getResources().getIdentifier(picture, "drawable", app.getPackageName()), shadowOf(d).getCreatedFromResId());
        assertEntered(c.start().resume().visible().get());
        // The entry activity opens only after the simulated clock has moved at least 1.5 s, so the
        // picture is shown for that long before the switch.
        assertTrue(SystemClock.uptimeMillis() - t >= 1500);
    }

    @Test
    public void splashShowsPictureThenOpensEntry() {
        fadeThenEnter("qianxi_commonsdk_welecome");
        // The landscape qualifier makes resources resolve to the _land picture for the next
        // launch.
        RuntimeEnvironment.setQualifiers("+land");
        fadeThenEnter("qianxi_commonsdk_welecome_land");
        meta().putBoolean("qianxi_splash_pic", false);
        // With the picture turned off, the entry activity is already started during create, with
        // no wait.
        assertEntered(Robolectric.buildActivity(SplashScreenActivity.class).create().get());

        meta().putString("qianxi_entryactivity", "cn.mj.example.NoSuchActivity");
        // The metadata from 275 still holds here, so this launch goes straight to entry, but with
        // a class name that does not exist nothing starts and the splash stays open.
        SplashScreenActivity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    private Intent notice(String exit) {
        calls.clear();
        // mListener is a static field, so each notice call replaces the listener left by an
        // earlier launch.
        NoticeActivity.mListener = new NoticeActivity.PageListener() {
            @Override
            public void pageFinish() {
                calls.add("finish");
            }
        };
        return new Intent(app, NoticeActivity.class).putExtra(NoticeActivity.EXTRA_TITLE, "T")
                .putExtra(NoticeActivity.EXTRA_TEXT, "body").putExtra(NoticeActivity.EXTRA_EXIT, exit);
    }

    @Test
    public void noticePageShowsTextAndClosesOrExits() {
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class, notice(null)).setup().get();
        assertEquals("T", ((TextView) view(a, "pb_notice_title")).getText().toString());
        assertEquals("body", ((TextView) view(a, "pb_notice_msg")).getText().toString());
        click(a, "pb_notice_ok");
        // Without an exit extra, OK calls pageFinish once and closes the page.
        assertEquals("[finish]", calls.toString());
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(NoticeActivity.class, notice("1")).setup().get();
        click(a, "pb_notice_ok");
        // With exit "1", OK does not close the page; it opens an AlertDialog instead.
        assertFalse(a.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(a.isFinishing());
        // The dialog's neutral button closes the page without calling pageFinish.
        assertTrue(calls.isEmpty());
    }

    private void noticeDialog(int type) {
        calls.clear();
        new NoticeDialog(game, "title", "msg", "msg2", new dialogListener() {
            @Override
            public void onDismiss() {
                calls.add("dismiss");
            }

            @Override
            public void clickConfirm() {
                calls.add("confirm");
            }

            @Override
            public void clickCancel() {
                calls.add("cancel");
            }
        }).show(type);
    }

    private void ok(int type, String expected) {
        noticeDialog(type);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id("pb_notice_ok")).performClick();
        // Runs posted work so that the dismiss callback, if it is posted, is in calls before the
        // check.
        idle();
        assertEquals(expected, calls.toString());
        assertFalse(d.isShowing());
    }

    private void exitButton(int which, String expected) {
        noticeDialog(NoticeDialog.TYPE_EXIT);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
        idle();
        assertEquals(expected, calls.toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void noticeDialogTypesReportTheirButtons() {
        // A normal notice reports confirm and then dismiss; a warning reports only dismiss.
        ok(NoticeDialog.TYPE_NORMAL, "[confirm, dismiss]");
        ok(NoticeDialog.TYPE_WARNING, "[dismiss]");
        // The exit type shows an AlertDialog whose positive button reports cancel and whose
        // neutral button reports confirm, each followed by dismiss.
        exitButton(AlertDialog.BUTTON_POSITIVE, "[cancel, dismiss]");
        exitButton(AlertDialog.BUTTON_NEUTRAL, "[confirm, dismiss]");
    }

    @Test
    public void protocolDialogKeepsLinksAndAgrees() {
        final ProtocolDialog[] agreed = {null};
        ProtocolDialog d = new ProtocolDialog(game, "http://127.0.0.1/agreement", new ProtocolDialog.Listener() {
            @Override
            public void agreed(ProtocolDialog dialog) {
                agreed[0] = dialog;
            }
        });
        d.show();
        WebView web = d.findViewById(id("pb_protocol_webview"));
        assertEquals("http://127.0.0.1/agreement", shadowOf(web).getLastLoadedUrl());
        // Returning true means the dialog handles the link itself; the next check shows it loads
        // the link in the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/policy"));
        assertEquals("http://127.0.0.1/policy", shadowOf(web).getLastLoadedUrl());
        d.findViewById(id("pb_protocol_agree")).performClick();
        assertSame(d, agreed[0]);
        // The private clickAgreed field is read by reflection, because nothing public shows that
        // agree was pressed.
        assertTrue((Boolean) ReflectionHelpers.getField(d, "clickAgreed"));
    }

    @Test
    public void tipsDialogButtonRunsListenerAndDismisses() {
        final Dialog[] clicked = {null};
        // getAndShow returns the dialog already showing, with its one button labelled by the
        // fourth argument.
        Dialog d = TipsWithOneActionDialog.getAndShow(game, "title", "desc", "go", new TipsWithOneActionDialog.ActionListener() {
            @Override
            public void onClick(Dialog dialog) {
                clicked[0] = dialog;
            }
        });
        Button b = d.findViewById(id("btn_action"));
        assertEquals("go", b.getText().toString());
        b.performClick();
        idle();
        // The listener gets the same dialog instance that getAndShow returned, and after idle that
        // dialog is closed.
        assertSame(d, clicked[0]);
        assertFalse(d.isShowing());
    }
}
