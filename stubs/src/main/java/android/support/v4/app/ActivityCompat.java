/*
 * Stand-in for the Android support library's ActivityCompat (com.android.support:support-compat),
 * which no registry here serves. Only the two permission calls the app makes, handed on to the
 * framework's own Context/Activity methods (API 23 and later).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    private ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /**
     * No pre-API-23 fallback, unlike the library.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
