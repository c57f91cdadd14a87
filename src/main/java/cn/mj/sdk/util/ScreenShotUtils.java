package cn.mj.sdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot of the register screen, so the user keeps the new account's name and password.
 */
public class ScreenShotUtils {

    /** Draws the activity window's decor view into a new bitmap; throws when it has no size yet. */
    public static Bitmap captureScreenWindow(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Saves the bitmap as &lt;external storage&gt;/DCIM/&lt;name&gt;.png. */
    public static void saveBitmapForSdCard(Activity activity, String name, Bitmap bitmap) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
