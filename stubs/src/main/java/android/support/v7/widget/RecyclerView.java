/*
 * Stand-in for the Android support library's RecyclerView (com.android.support:recyclerview-v7),
 * which no registry here serves. The app only declares a field of this type and never binds it,
 * so it is an empty ViewGroup.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    /**
     * No Context-only constructor, unlike RecyclerView.
     */
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
