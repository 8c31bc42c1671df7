package com.lansatro.swipemenulist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView of SwipeHorizontalMenuLayout rows that keeps at most one row's menu open: touching a
 * row closes the menus of all the others.
 */
public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// pointToPosition gives INVALID_POSITION (-1) when the touch hits no row. The result
			// is then negative, matches no child index, and every open menu closes.
			int touched = pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (i != touched && child instanceof SwipeHorizontalMenuLayout
						&& ((SwipeHorizontalMenuLayout) child).isMenuOpen()) {
					((SwipeHorizontalMenuLayout) child).smoothCloseMenu(250);
				}
			}
		}
		// The closing never consumes the down event, so the touched row still gets the gesture
		// (and its own swipe) as before.
		return super.onInterceptTouchEvent(ev);
	}
}
