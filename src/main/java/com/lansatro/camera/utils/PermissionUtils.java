package com.lansatro.camera.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission requests.
 */
public class PermissionUtils {

    /**
     * Asks for all of permissions under requestCode. The answer always comes back through
     * activity.onRequestPermissionsResult, also when everything is granted already (the system
     * then answers at once without a dialog) and before Android 6, where the install-time grants
     * are reported directly.
     */
    public static void checkPermissionArray(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
            return;
        }
        // Before Android 6 there is no request to make. Each install-time grant is reported under
        // the same requestCode, so callers keep a single path.
        int[] results = new int[permissions.length];
        PackageManager pm = activity.getPackageManager();
        for (int i = 0; i < permissions.length; i++) {
            // PERMISSION_GRANTED or PERMISSION_DENIED for this app's package.
            results[i] = pm.checkPermission(permissions[i], activity.getPackageName());
        }
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
