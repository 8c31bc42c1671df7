package com.lansatro.camera.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Sizes views that sit in a FrameLayout.
 */
public class ViewManager {

    /** Gives view the size width x height in its FrameLayout parent, keeping gravity and margins. */
    public static void setFrameLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams old = view.getLayoutParams();
        // Reusing existing FrameLayout params keeps gravity and margins. Params of any other type
        // are replaced, and their margins are lost.
        FrameLayout.LayoutParams params = old instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) old : new FrameLayout.LayoutParams(width, height);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
