package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the selected entry is drawn large in the middle, its neighbours smaller and
 * fainter above and below. Dragging up or down turns the wheel (it wraps around at the ends);
 * on release it settles on the nearest entry and tells the listener.
 */
public class PickerView extends View {

	/** Told with the entry the wheel settled on. */
	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int SELECTED_COLOR = Color.rgb(0, 180, 234);
	private static final int OTHER_COLOR = Color.rgb(51, 51, 51);

	private List<String> data = new ArrayList<String>();
	private int selected = 0;
	/** How far the wheel is dragged from the selected entry, in px (down is positive). */
	private float offset = 0;
	private float lastY;
	private onSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> data) {
		// The list is kept, not copied, so changing it later changes the wheel.
		this.data = data;
		// The selection moves to the middle entry: 12 entries select index 6. Callers set the
		// selection after this.
		selected = data.isEmpty() ? 0 : data.size() / 2;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	/** Turns the wheel to the entry at index without telling the listener. */
	public void setSelected(int index) {
		// An out-of-range index, including -1, is ignored.
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public String getSelectItem() {
		// An empty wheel reads as an empty string.
		return data.isEmpty() ? "" : data.get(selected);
	}

	private float rowHeight() {
		// Five rows fill the height. Before layout, rows are 40 dp.
		return getHeight() > 0 ? getHeight() / 5f : 40 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (200 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = data.size();
		if (n == 0) {
			return;
		}
		float row = rowHeight();
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		for (int i = -3; i <= 3; i++) {
			// With few entries, rows that would show an entry twice are skipped. Three entries
			// show rows -1 to 1, and one entry shows only the middle.
			if (Math.abs(i) > n / 2 && i != 0) {
				continue;
			}
			float y = cy + i * row + offset;
			// distance goes from 0 at the centre to 1 at the top or bottom edge. Size falls to
			// half and alpha from 255 to 51.
			float distance = Math.min(1f, Math.abs(y - cy) / (getHeight() / 2f));
			float scale = 1f - 0.5f * distance;
			paint.setTextSize(row * 0.6f * scale);
			paint.setColor(i == 0 ? SELECTED_COLOR : OTHER_COLOR);
			paint.setAlpha((int) (255 * (1f - 0.8f * distance)));
			// The double modulo keeps the index non-negative: selected 0, i -2, n 5 gives 3.
			String text = data.get(((selected + i) % n + n) % n);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(text, cx, y - (fm.ascent + fm.descent) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps an enclosing scroller from taking the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			float row = rowHeight();
			// Each full row dragged moves the selection by one entry.
			while (offset > row / 2) {
				offset -= row;
				selected = (selected - 1 + data.size()) % data.size();
			}
			while (offset < -row / 2) {
				offset += row;
				selected = (selected + 1) % data.size();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the selected entry without any animation.
			offset = 0;
			invalidate();
			if (listener != null) {
				// The listener is told on every release, even when the selection has not changed.
				listener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
