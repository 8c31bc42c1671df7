/*
 * Draws a centred row of hollow dots, one per page of the ViewFlow passed to setViewFlow, and a
 * filled dot that follows the flow's horizontal scroll. onScrolled and onSwitched only store a
 * pixel offset and redraw. onDraw turns that offset into a fractional page index.
 */
package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow: one hollow dot per page, and a filled dot that slides along with
 * the flow's scrolling and rests on the current page.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private ViewFlow viewFlow;
	/**
	 * Last horizontal scroll of the flow, in px; page n rests at n times the flow's width.
	 */
	private int scrollX = 0;
	private final float radius;
	private final Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
		inactive.setStyle(Paint.Style.STROKE);
		inactive.setStrokeWidth(radius / 3f);
		inactive.setColor(Color.WHITE);
		active.setStyle(Paint.Style.FILL);
		active.setColor(Color.WHITE);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		scrollX = h;
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		if (viewFlow != null) {
			// Snaps the filled dot onto the switched-to page.
			scrollX = position * viewFlow.getWidth();
		}
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Four radii per dot: three pages at density 2 give 3 * 8 * 4 = 96 px plus padding.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count() * radius * 4);
		int h = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 2);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0) {
			return;
		}
		float step = radius * 4;
		// Centres the row of slots, each dot in the middle of its slot.
		float left = (getWidth() - step * count) / 2f + radius * 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, inactive);
		}
		// A zero-width flow keeps the dot on the first page instead of dividing by zero.
		float page = viewFlow.getWidth() == 0 ? 0 : (float) scrollX / viewFlow.getWidth();
		canvas.drawCircle(left + page * step, cy, radius, active);
	}
}
