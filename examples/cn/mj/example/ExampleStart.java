package cn.mj.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fusion.mj.communal.element.SplashScreenActivity;
import stubserver.AccountServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the SDK in its host (Android, here Robolectric) with the
 * account server stand-in up. The splash screen opens the example game, which inits the SDK and
 * asks for the login screen; what the SDK reports is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        AccountServer.start();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity game = Robolectric.buildActivity(GameActivity.class, next(splash)).setup().get();
        Intent login = null;
        for (int i = 0; i < 100 && login == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(game).getNextStartedActivity();
        }
        if (login == null) {
            System.out.println("the login screen did not open");
            return;
        }
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(login.getComponent().getClassName()).asSubclass(FragmentActivity.class), login).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            System.out.println(screen.getClass().getSimpleName() + " opened on route \"" + f.getTag()
                    + "\" (" + f.getClass().getSimpleName() + ")");
        }
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        System.out.println("splash opened " + intent.getComponent().getClassName());
        return intent;
    }
}
