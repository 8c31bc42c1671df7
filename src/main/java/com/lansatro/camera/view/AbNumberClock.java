package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * Digital clock drawn from pictures: a background, one picture per digit 0 to 9 and a colon,
 * showing HH:mm:ss and ticking every second. The time shown is the phone's time moved by the
 * offset given to setTimeOffset, so it can preview another time zone. With two am/pm pictures
 * it counts 12 hours and shows the am or pm picture last; otherwise it counts 24 hours. A digit
 * without a picture is written as text.
 */
public class AbNumberClock extends View {

	private final Drawable background;
	private final Drawable colon;
	private final List<Drawable> digits;
	private final List<Drawable> amPm;
	private int offset = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect cell = new Rect();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			invalidate();
			// Waits until the next whole second: at 12.300 s the delay is 700 ms. This keeps
			// redraws just after each second changes. The delay is always 1 to 1000 ms.
			postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	};

	public AbNumberClock(Context context, Drawable background, Drawable colon, List<Drawable> digits,
			List<Drawable> amPm) {
		super(context);
		this.background = background;
		this.colon = colon;
		this.digits = digits;
		this.amPm = amPm;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Moves the time shown by offset ms from the phone's clock. */
	public void setTimeOffset(int offset) {
		this.offset = offset;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Ticking runs only while attached. The callback is removed on detach so it stops
		// reposting itself.
		post(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no sized background the height asked for is 60 dp.
		int h = (int) (60 * getResources().getDisplayMetrics().density);
		if (background != null && background.getIntrinsicHeight() > 0) {
			h = background.getIntrinsicHeight();
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (background != null) {
			background.setBounds(0, 0, w, h);
			background.draw(canvas);
		}
		Calendar c = Calendar.getInstance();
		// offset is an int of ms, so it reaches at most about 24.8 days either way.
		c.setTimeInMillis(System.currentTimeMillis() + offset);
		boolean twelve = amPm != null && amPm.size() >= 2;
		// HOUR gives 0 to 11. Noon and midnight read 0 and are shown as 12.
		int hours = c.get(twelve ? Calendar.HOUR : Calendar.HOUR_OF_DAY);
		if (twelve && hours == 0) {
			hours = 12;
		}
		// -1 marks a colon slot between the digit pairs.
		int[] values = { hours / 10, hours % 10, -1, c.get(Calendar.MINUTE) / 10, c.get(Calendar.MINUTE) % 10,
				-1, c.get(Calendar.SECOND) / 10, c.get(Calendar.SECOND) % 10 };
		// Digits take one unit of width, colons half a unit and the am/pm mark two.
		float units = 7f + (twelve ? 2f : 0f);
		// Six digits plus two half-unit colons make 7 units, 9 with am/pm. One extra unit is split
		// into half-unit margins at each end. At width 450 in 24-hour mode, unit is 56.25 and
		// drawing starts at 28.1.
		float unit = w / (units + 1f);
		float x = unit / 2f;
		// Pictures and text fill the middle two thirds of the height.
		int top = h / 6;
		int bottom = h - h / 6;
		paint.setTextSize(bottom - top);
		for (int v : values) {
			float width = v < 0 ? unit / 2f : unit;
			cell.set((int) x, top, (int) (x + width), bottom);
			if (v < 0) {
				draw(canvas, colon, ":");
			} else {
				draw(canvas, digits != null && digits.size() > v ? digits.get(v) : null, "" + v);
			}
			x += width;
		}
		if (twelve) {
			cell.set((int) x, top, (int) (x + unit * 2f), bottom);
			int pm = c.get(Calendar.AM_PM) == Calendar.PM ? 1 : 0;
			// amPm[0] is the AM picture and amPm[1] the PM picture.
			draw(canvas, amPm.get(pm), pm == 1 ? "PM" : "AM");
		}
	}

	private void draw(Canvas canvas, Drawable picture, String text) {
		if (picture != null) {
			picture.setBounds(cell);
			picture.draw(canvas);
		} else {
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Shifts the baseline by half of ascent plus descent so the text is centred vertically
			// in the cell.
			canvas.drawText(text, cell.exactCenterX(), cell.exactCenterY() - (fm.ascent + fm.descent) / 2f, paint);
		}
	}
}
