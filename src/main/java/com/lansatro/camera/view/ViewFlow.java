/*
 * Pages an Adapter's views sideways: rebuild makes one child per item, onMeasure gives each child
 * the flow's exact size, and onLayout puts child i at x = i * width, so page i shows when scrollX
 * is i * width. A drag moves scrollX directly. On release, snapToPage starts a Scroller animation
 * and stores its target in nextIndex. computeScroll steps the animation each frame and, only once
 * it ends, moves nextIndex into currentIndex and tells the indicator. Every scroll change is also
 * passed to the indicator.
 */
package com.lansatro.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal pager over an Adapter: one page per item, each as wide and as tall as the flow.
 * A swipe moves one page (a fast fling or a drag past half a page), a tap reports the page
 * through the OnItemClickListener, and an attached FlowIndicator follows the scrolling and page
 * switches.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** Told when the flow settles on another page. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/**
	 * Pixels per second, since onTouchEvent computes velocity over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	private FlowIndicator indicator;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private int currentIndex = 0;
	/**
	 * -1 means no snap is pending for computeScroll to commit.
	 */
	private int nextIndex = -1;
	private float lastX;
	private float downX;
	private boolean dragging = false;

	/**
	 * Any data change rebuilds every page, so the adapter is never given a view to reuse.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// nextIndex is cleared and the scroller is stopped together, so computeScroll cannot
		// commit a snap started against the old adapter.
		currentIndex = 0;
		nextIndex = -1;
		scroller.forceFinished(true);
		scrollTo(0, 0);
		rebuild();
	}

	/** Attaches the indicator; it is told about every scroll and page switch from now on. */
	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	@Override
	public View getSelectedView() {
		// Child index and page position match because rebuild adds exactly one child per item, in
		// order.
		return currentIndex < getChildCount() ? getChildAt(currentIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		if (getChildCount() == 0) {
			return;
		}
		scroller.forceFinished(true);
		// Out-of-range positions are clamped: with 3 pages, 7 becomes 2 and -1 becomes 0.
		currentIndex = Math.max(0, Math.min(position, getChildCount() - 1));
		// Jumps without animation and notifies the indicator even when the page is unchanged.
		scrollTo(currentIndex * getWidth(), 0);
		notifySwitched();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
		}
		// If the data shrinks from 5 items to 3 while on page 4, the current page becomes 2; with
		// no items it becomes 0.
		if (currentIndex >= count) {
			currentIndex = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Realigns only on a size change with no snap running, so a layout pass during an
		// animation does not cut it short.
		if (changed && scroller.isFinished()) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands while a snap is still animating is taken from the page at once.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = x;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement within touchSlop still counts as a tap, which ACTION_UP turns into an item
			// click.
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Moving the finger left gives a positive dx and scrolls toward later pages. The
				// result is clamped to the first and last page: with 3 pages 480 px wide, the
				// limit is 960.
				int dx = (int) (lastX - x);
				int max = (getChildCount() - 1) * getWidth();
				int target = Math.max(0, Math.min(max, getScrollX() + dx));
				scrollTo(target, 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				// A positive velocity means the finger moved right, so the flow goes back one
				// page.
				if (vx > SNAP_VELOCITY && currentIndex > 0) {
					snapToPage(currentIndex - 1);
				} else if (vx < -SNAP_VELOCITY && currentIndex < getChildCount() - 1) {
					snapToPage(currentIndex + 1);
				} else {
					// Snaps to the nearest page: at scrollX 700 with width 480, (700 + 240) / 480
					// gives page 1. Math.max avoids dividing by a zero width.
					snapToPage((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
				}
			} else {
				View page = getSelectedView();
				if (page != null && adapter != null) {
					performItemClick(page, currentIndex, adapter.getItemId(currentIndex));
				}
			}
			// The tracker is recycled after each gesture and obtained again on the next event.
			recycleTracker();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToPage(currentIndex);
			recycleTracker();
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		nextIndex = page;
		int dx = page * getWidth() - getScrollX();
		// Duration is twice the distance in milliseconds, capped at 600: a 200 px snap takes 400
		// ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextIndex != -1) {
			// Snapping back to the same page commits without notifying the indicator.
			boolean switched = nextIndex != currentIndex;
			currentIndex = nextIndex;
			nextIndex = -1;
			if (switched) {
				notifySwitched();
			}
		}
	}

	private void notifySwitched() {
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), currentIndex);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	/** Number of pages, for the indicator. */
	int getViewsCount() {
		return getChildCount();
	}
}
