package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base for a popup built from a layout: the subclass finds its views in initView and sets its
 * listeners in initEvent, both called once from the constructor. The popup is focusable and
 * closes on a touch outside it.
 */
public abstract class CommonPopupWindow {

	protected final Context context;
	protected final View contentView;
	protected final PopupWindow popupWindow;

	public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
		this.context = context;
		// With no parent, the layout root's own layout params are dropped; the popup's size comes
		// from width and height.
		contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
		// true makes the popup focusable.
		popupWindow = new PopupWindow(contentView, width, height, true);
		// A background lets touches outside and Back close the popup; colour 0 keeps it
		// transparent.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		// These run inside this constructor, before a subclass's field initialisers and
		// constructor body have run.
		initView();
		initEvent();
	}

	protected abstract void initView();

	protected abstract void initEvent();

	public View getContentView() {
		return contentView;
	}

	/**
	 * Where the popup goes relative to its anchor, as or-ed flags: 0x1/0x2/0x4/0x8 line the
	 * popup's left/top/right/bottom edge up with the anchor's, 0x10/0x20/0x40/0x80 put it outside
	 * the anchor's left/top/right/bottom side, 0x100/0x200 centre it horizontally/vertically on the
	 * anchor. For example 129 = 0x80 | 0x1: below the anchor, left edges lined up.
	 */
	public static class LayoutGravity {
		private final int layoutGravity;

		public LayoutGravity(int gravity) {
			layoutGravity = gravity;
		}
	}
}
