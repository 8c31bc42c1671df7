package com.lansatro.swipemenulist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lansatro.camera.R;

/**
 * List row with a menu hidden behind its right edge. The child with id smContentView is the
 * row's content and fills the row; every other child is part of the menu, placed one after the
 * other to the right of the content, as tall as the row. Swiping the row left slides the menu in;
 * on release it opens fully if more than half of it shows (or on a fast fling), else it closes.
 * A tap on the content while the menu is open closes it.
 */
public class SwipeHorizontalMenuLayout extends FrameLayout {

	private static final int DEFAULT_DURATION = 250;

	private final Scroller scroller;
	private final int touchSlop;
	private final int minFling;
	private View contentView;
	private float downX, downY, lastX;
	private boolean dragging = false;
	private long downTime;

	public SwipeHorizontalMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = findViewById(R.id.smContentView);
		if (contentView == null && getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	private int menuWidth() {
		int w = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != contentView && child.getVisibility() != GONE) {
				w += child.getMeasuredWidth();
			}
		}
		return w;
	}

	boolean isMenuOpen() {
		return getScrollX() > 0 || !scroller.isFinished();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Menu items take the row's height whatever their own layout height says.
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != contentView && child.getVisibility() != GONE) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), h);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int x = width;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (child == contentView) {
				child.layout(0, 0, width, height);
			} else {
				child.layout(x, 0, x + child.getMeasuredWidth(), height);
				x += child.getMeasuredWidth();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			downTime = ev.getEventTime();
			dragging = false;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			// While open, a tap on the content closes the menu instead of reaching the content.
			return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			downTime = ev.getEventTime();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				int x = (int) (getScrollX() + lastX - ev.getX());
				scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
				lastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				long time = Math.max(1, ev.getEventTime() - downTime);
				float velocity = (downX - ev.getX()) * 1000f / time;
				if (velocity > minFling * 4) {
					smoothOpenMenu(DEFAULT_DURATION);
				} else if (velocity < -minFling * 4) {
					smoothCloseMenu(DEFAULT_DURATION);
				} else if (getScrollX() > menuWidth() / 2) {
					smoothOpenMenu(DEFAULT_DURATION);
				} else {
					smoothCloseMenu(DEFAULT_DURATION);
				}
			} else {
				smoothCloseMenu(DEFAULT_DURATION);
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (getScrollX() > menuWidth() / 2) {
				smoothOpenMenu(DEFAULT_DURATION);
			} else {
				smoothCloseMenu(DEFAULT_DURATION);
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void smoothOpenMenu(int duration) {
		scroller.startScroll(getScrollX(), 0, menuWidth() - getScrollX(), 0, duration);
		invalidate();
	}

	/** Slides the menu shut over duration ms. */
	public void smoothCloseMenu(int duration) {
		scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
