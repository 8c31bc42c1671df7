package com.lansatro.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lansatro.camera.R;
import com.lansatro.camera.adapter.DeviceAdapter;
import com.lansatro.camera.db.DragItemInfo;

/**
 * Device list whose rows can be dragged into a new order. A drag starts when a finger goes down
 * on a row's visible drag handle (ll_drag, shown by DeviceAdapter.setDragable(true)). A picture of
 * the row then follows the finger while the row itself is hidden; each time the finger crosses
 * into another row the device moves there in the adapter's copy, which is written back to the
 * list. Near the top or bottom edge the list scrolls on.
 */
public class DragListView extends ListView {

	/** Minimum gap between two edge scrolls, in ms. */
	private static final long SCROLL_GAP = 1000;

	private DeviceAdapter deviceAdapter;
	private DragItemInfo dragItem;
	private int dragPosition = -1;
	private int lastDirection = -1;
	private int touchOffsetY;
	private long lastScroll = 0;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		deviceAdapter = adapter instanceof DeviceAdapter ? (DeviceAdapter) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Dragging only works with a DeviceAdapter, whose copy and exchange calls it needs.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && deviceAdapter != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Positions count over the whole adapter, children only the visible rows.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.ll_drag);
				if (handle != null && handle.getVisibility() == View.VISIBLE
						&& hits(row, handle, x, y - row.getTop())) {
					startDrag(row, position, y);
					return true;
				}
			}
		}
		// Once a drag has started, every later event goes to onTouchEvent.
		return dragItem != null || super.onInterceptTouchEvent(ev);
	}

	/** Whether the point, given in row coordinates, falls on the handle. */
	private static boolean hits(View row, View handle, int x, int y) {
		int left = 0;
		int top = 0;
		// Adds up offsets from the handle up to the row, so the handle can be nested at any depth.
		for (View v = handle; v != row && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragItem == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onDrag((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag(View row, int position, int y) {
		// The snapshot is taken before the row is hidden below, otherwise the picture would be
		// blank.
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView image = new ImageView(getContext());
		image.setImageBitmap(bitmap);
		image.setAlpha(0.8f);
		image.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		image.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
		// The overlay draws the picture above the rows without it being part of the list's layout.
		getOverlay().add(image);

		dragItem = new DragItemInfo();
		dragItem.obj = deviceAdapter.getItem(position);
		dragItem.dragImgView = image;
		// Keeps the point where the row was grabbed under the finger.
		touchOffsetY = y - row.getTop();
		dragPosition = position;
		lastDirection = -1;

		// The copy must exist before any exchangeCopy call during the drag.
		deviceAdapter.copyList();
		deviceAdapter.setHeight(row.getHeight());
		deviceAdapter.setLastFlag(-1);
		deviceAdapter.setInvisiblePosition(position);
		deviceAdapter.setCurrentDragPosition(position);
		deviceAdapter.showDropItem(true);
		row.setVisibility(View.INVISIBLE);
		// Stops enclosing views from taking the move over while dragging.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void onDrag(int x, int y) {
		ImageView image = dragItem.dragImgView;
		// Keeps the picture inside the list's height.
		int top = Math.max(0, Math.min(y - touchOffsetY, getHeight() - image.getHeight()));
		image.offsetTopAndBottom(top - image.getTop());

		int target = pointToPosition(x, y);
		if (target != INVALID_POSITION && target != dragPosition) {
			int direction = target > dragPosition ? 1 : 0;
			// lastDirection -1 means this is the first move, which counts as the same direction.
			deviceAdapter.setIsSameDragDirection(direction == lastDirection || lastDirection == -1);
			lastDirection = direction;
			// One step at a time, so each move is a neighbour swap in the copy.
			int step = direction == 1 ? 1 : -1;
			// From 2 to 5 this swaps (2,3), then (3,4), then (4,5).
			while (dragPosition != target) {
				deviceAdapter.exchangeCopy(dragPosition, dragPosition + step);
				dragPosition += step;
			}
			deviceAdapter.pastList();
			deviceAdapter.setInvisiblePosition(dragPosition);
			deviceAdapter.setCurrentDragPosition(dragPosition);
			deviceAdapter.notifyDataSetChanged();
		}

		long now = System.currentTimeMillis();
		// Edge scrolls are at least SCROLL_GAP apart. The edge zones are the bottom and top sixths
		// of the list.
		if (now - lastScroll > SCROLL_GAP) {
			int edge = getHeight() / 6;
			if (y > getHeight() - edge) {
				lastScroll = now;
				deviceAdapter.listScrollUp();
			} else if (y < edge) {
				lastScroll = now;
				deviceAdapter.listScrollDown();
			}
		}
	}

	private void stopDrag() {
		// The picture is removed and dragItem cleared first, so intercepting and layout stop
		// treating the list as dragging.
		getOverlay().remove(dragItem.dragImgView);
		dragItem = null;
		deviceAdapter.pastList();
		deviceAdapter.showDropItem(false);
		deviceAdapter.setInvisiblePosition(-1);
		deviceAdapter.setCurrentDragPosition(-1);
		deviceAdapter.setLastFlag(-1);
		dragPosition = -1;
		deviceAdapter.notifyDataSetChanged();
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	/** Keeps the dragged device's row hidden while its picture is under the finger. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			// Rows are reused, so every child's visibility is set again. Otherwise a reused row
			// would stay hidden.
			boolean hidden = dragItem != null && first + i == dragPosition;
			getChildAt(i).setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
