/*
 * hasPermissions lets a caller skip the request when every permission is already held. Otherwise
 * request adds a new instance that holds the permissions and listener in plain fields. onCreate
 * asks the system, and onRequestPermissionsResult treats the request as granted only when every
 * result is granted. It then removes the fragment and calls the listener once.
 */
package cn.mj.sdk.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import cn.mj.sdk.util.Logger;

/**
 * Headless fragment that asks the system for run-time permissions and reports the answer to a
 * PermissionListener, then removes itself.
 */
public class PermissionFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult so that results for other request codes are ignored.
     */
    private static final int REQUEST_CODE = 0x51;

    private String[] permissions;
    private PermissionListener listener;

    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * An empty array returns true, since nothing is missing.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions through a PermissionFragment added to fragmentManager.
     */
    public static void request(FragmentManager fragmentManager, String[] permissions, PermissionListener listener) {
        PermissionFragment fragment = new PermissionFragment();
        // Set as fields, not arguments, so they are lost when the system recreates the fragment,
        // and onCreate then finds permissions null.
        fragment.permissions = permissions;
        fragment.listener = listener;
        fragmentManager.beginTransaction().add(fragment, "PermissionFragment").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // Restored by the system without a caller: nothing to ask.
            finish();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Empty results, as when the request is interrupted, count as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        Logger.d("permission result granted=" + granted);
        // The fragment is removed first, so it is gone whichever callback runs.
        finish();
        if (listener != null) {
            if (granted) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    private void finish() {
        // With no fragment manager the fragment is not attached, and there is nothing to remove.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
