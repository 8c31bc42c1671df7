package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap by the user flips it and
 * reports the new state through OnChangeListener; setState only changes what is shown and does
 * not call the listener, so replies from the device can set it without sending anything back.
 */
public class SwitchButton extends View {

	/** Told when the user flips the switch. */
	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	private static final int COLOR_ON = Color.rgb(0, 180, 234);
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);

	// Read from worker threads as well, hence volatile.
	private volatile boolean state = false;
	private OnChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	/** Shows the given state without calling the listener; safe from any thread. */
	public void setState(boolean state) {
		this.state = state;
		postInvalidate();
	}

	public boolean getState() {
		return state;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 52x30 dp unless the parent's measure spec forces another size.
		int w = resolveSize((int) (52 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The track keeps a 2:1 ratio centred in the view.
		float th = Math.min(h, w / 2f);
		float tw = th * 2f;
		float left = getPaddingLeft() + (w - tw) / 2f;
		float top = getPaddingTop() + (h - th) / 2f;
		rect.set(left, top, left + tw, top + th);
		paint.setColor(state ? COLOR_ON : COLOR_OFF);
		if (!isEnabled()) {
			// The dimming applies only to the track. setColor(Color.WHITE) below resets alpha to
			// full, so the thumb stays opaque, and the next draw resets the track colour too.
			paint.setAlpha(100);
		}
		canvas.drawRoundRect(rect, th / 2f, th / 2f, paint);
		// The thumb radius is 42% of the track height, leaving a rim around it.
		float r = th / 2f - th * 0.08f;
		float cx = state ? rect.right - th / 2f : rect.left + th / 2f;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, rect.centerY(), r, paint);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The state is flipped before the listener is called, so the listener receives the new
		// state.
		state = !state;
		invalidate();
		if (listener != null) {
			listener.onChange(this, state);
		}
		return true;
	}
}
