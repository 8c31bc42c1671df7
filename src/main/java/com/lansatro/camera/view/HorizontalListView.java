package com.lansatro.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * List laid out in one horizontally scrolling row. Each adapter item becomes a child of an inner
 * row; when the adapter reports a change, every row is bound again, reusing the view already
 * shown at that position as convertView.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			// On invalidation no old view is passed as convertView.
			row.removeAllViews();
			fill();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering keeps the old adapter's changes from refilling this row.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// Clears the old adapter's views so they are never handed to the new adapter as
		// convertView.
		row.removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The view already shown at this position is offered for reuse.
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View view = adapter.getView(i, old, row);
			if (view != old) {
				if (old != null) {
					// A replaced view takes the same index, so the later children keep their
					// positions.
					row.removeViewAt(i);
				}
				row.addView(view, i);
			}
		}
		// Drops the leftover views when the count has shrunk.
		while (row.getChildCount() > count) {
			row.removeViewAt(row.getChildCount() - 1);
		}
	}
}
