package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Calendar;
import java.util.List;

/**
 * Desk calendar drawn from pictures: today's year (four digit pictures), month (one of twelve
 * pictures), day of month (two digit pictures) and weekday (one of seven pictures, Sunday first)
 * over a background. Each part is drawn at its point, given in pixels of the background picture,
 * which sets the view's size. The optional cover is drawn over everything. A list that lacks the
 * picture needed leaves that part out.
 */
public class AbCalendar extends View {

	private final Drawable background;
	private final Drawable cover;
	private final Point yearPoint, monthPoint, dayPoint, weekPoint;
	private final List<Drawable> yearDigits, months, dayDigits, weekdays;

	public AbCalendar(Context context, Drawable background, Drawable cover, Point yearPoint,
			List<Drawable> yearDigits, Point monthPoint, List<Drawable> months, Point dayPoint,
			List<Drawable> dayDigits, Point weekPoint, List<Drawable> weekdays) {
		super(context);
		this.background = background;
		this.cover = cover;
		this.yearPoint = yearPoint;
		this.yearDigits = yearDigits;
		this.monthPoint = monthPoint;
		this.months = months;
		this.dayPoint = dayPoint;
		this.dayDigits = dayDigits;
		this.weekPoint = weekPoint;
		this.weekdays = weekdays;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getIntrinsicWidth is -1 for a picture with no size of its own, so it is clamped to 0.
		int w = background == null ? 0 : Math.max(0, background.getIntrinsicWidth());
		int h = background == null ? 0 : Math.max(0, background.getIntrinsicHeight());
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			// The background is stretched to the view. The points are in background pixels, so
			// they only line up while the view keeps its measured size.
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		Calendar c = Calendar.getInstance();
		// The four points must not be null; only the lists, the background and the cover may be
		// missing.
		int x = yearPoint.x;
		String year = "" + c.get(Calendar.YEAR);
		for (int i = 0; i < year.length(); i++) {
			// Each digit starts where the previous one ended. A missing digit adds 0, so the next
			// one is drawn over its place. The year 2024 draws pictures 2, 0, 2, 4.
			x += place(canvas, yearDigits, year.charAt(i) - '0', x, yearPoint.y);
		}
		// Calendar.MONTH counts from 0, so January is months[0].
		place(canvas, months, c.get(Calendar.MONTH), monthPoint.x, monthPoint.y);
		int day = c.get(Calendar.DAY_OF_MONTH);
		x = dayPoint.x;
		// The day always takes two digits: the 7th draws pictures 0 and 7.
		x += place(canvas, dayDigits, day / 10, x, dayPoint.y);
		place(canvas, dayDigits, day % 10, x, dayPoint.y);
		// DAY_OF_WEEK runs from SUNDAY (1), so Sunday is index 0 and Saturday is 6.
		place(canvas, weekdays, c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, weekPoint.x, weekPoint.y);
		if (cover != null) {
			cover.setBounds(0, 0, getWidth(), getHeight());
			cover.draw(canvas);
		}
	}

	/** Draws pictures[index] with its own size at x, y; returns its width (0 if missing). */
	private static int place(Canvas canvas, List<Drawable> pictures, int index, int x, int y) {
		// A null list or an index outside it draws nothing and takes no width.
		if (pictures == null || index < 0 || index >= pictures.size()) {
			return 0;
		}
		Drawable d = pictures.get(index);
		int w = Math.max(0, d.getIntrinsicWidth());
		d.setBounds(x, y, x + w, y + Math.max(0, d.getIntrinsicHeight()));
		d.draw(canvas);
		return w;
	}
}
