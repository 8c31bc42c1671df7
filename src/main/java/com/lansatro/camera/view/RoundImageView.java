package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners (8 dp radius), as used
 * for the camera snapshots and notice thumbnails.
 */
public class RoundImageView extends ImageView {

	private final Path clip = new Path();
	private final RectF rect = new RectF();
	private final float radius;

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, e.g. 24 px at density 3.
		radius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clip.reset();
		rect.set(0, 0, w, h);
		// The clip path is rebuilt only when the size changes, not on every draw.
		clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		// restoreToCount drops the clip so it does not reach later drawing.
		canvas.restoreToCount(save);
	}
}
