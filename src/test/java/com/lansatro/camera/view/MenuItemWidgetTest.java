/*
 * Builds a `MenuItemWidget` straight from an attribute set and checks each part. The left image
 * comes from `leftImage`, the title from `title`, and the right text from `rightText`, which
 * `setRightText` can change. It also checks that a click reaches the menu listener.
 */
package com.lansatro.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatro.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MenuItemWidgetTest {

    @Test
    public void attributesGiveTitleImageAndRightText() {
        // The activity serves only as the widget's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItemWidget w = new MenuItemWidget(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.leftImage, "@drawable/grid")
                        .addAttribute(R.attr.title, "Settings")
                        .addAttribute(R.attr.rightText, "on")
                        .build());
        ImageView left = (ImageView) w.findViewById(R.id.id_menuitemwidget_image_left);
        assertNotNull(left);
        // The title and right text are found by child position 1 and 2, so the order of children
        // matters here.
        TextView title = (TextView) w.getChildAt(1);
        assertEquals("Settings", title.getText().toString());
        TextView right = (TextView) w.getChildAt(2);
        assertEquals("on", right.getText().toString());
        w.setRightText("off");
        assertEquals("off", right.getText().toString());

        // A one-element array lets the anonymous listener set the flag.
        final boolean[] clicked = {false};
        w.setOnMenuClickListener(new MenuItemWidget.OnMenuClickListener() {
            @Override
            public void onMenuClick(View view) {
                clicked[0] = true;
            }
        });
        w.performClick();
        assertTrue(clicked[0]);
    }
}
