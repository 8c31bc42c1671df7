package com.lansatro.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Player for a cloud clip downloaded to the SD card. Unlike a plain VideoView, which shrinks to
 * the video's aspect ratio, it always fills the space its layout gives it, so the play area keeps
 * its size from clip to clip.
 */
public class CloudVideoView extends VideoView {

	public CloudVideoView(Context context) {
		super(context);
	}

	public CloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 0 as the default, the size is the spec's size for EXACTLY and AT_MOST, and 0 for
		// UNSPECIFIED. The video's own size is never used.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
