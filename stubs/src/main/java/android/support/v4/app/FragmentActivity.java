/*
 * Stand-in for the Android support library's FragmentActivity (com.android.support:support-fragment),
 * which no registry here serves. The app uses nothing fragment-specific from it, so it is a plain
 * framework Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
