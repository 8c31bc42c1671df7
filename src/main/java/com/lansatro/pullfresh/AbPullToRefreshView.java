package com.lansatro.pullfresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical container that adds pull-down-to-refresh to the list (or other scrolling view) it
 * holds. When the list is at its top, pulling it down brings a header into view; let go once the
 * header is fully shown and the header stays with a spinning progress bar while the listener
 * refreshes, until onHeaderRefreshFinish() hides it again. Let go earlier and it slides away.
 */
public class AbPullToRefreshView extends LinearLayout {

	/** Told when the user has pulled far enough and let go. */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	/** The header shown above the list: a progress bar and a line of text. */
	public static class HeaderView extends LinearLayout {
		private final ProgressBar progressBar;
		private final TextView tipsText;

		public HeaderView(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			progressBar.setVisibility(GONE);
			int size = (int) (30 * context.getResources().getDisplayMetrics().density);
			addView(progressBar, new LayoutParams(size, size));
			tipsText = new TextView(context);
			tipsText.setTextColor(Color.GRAY);
			tipsText.setPadding(size / 3, 0, 0, 0);
			addView(tipsText);
		}

		public void setHeaderProgressBarDrawable(Drawable drawable) {
			progressBar.setIndeterminateDrawable(drawable);
		}

		void setState(String text, boolean refreshing) {
			tipsText.setText(text);
			progressBar.setVisibility(refreshing ? VISIBLE : GONE);
		}
	}

	private final HeaderView headerView;
	private final int headerHeight;
	private final int touchSlop;
	private OnHeaderRefreshListener listener;
	private boolean pullRefreshEnable = true;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float downY;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerView = new HeaderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(headerView, 0, lp);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.listener = listener;
	}

	public HeaderView getHeaderView() {
		return headerView;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** Ends a refresh: the header slides away and pulling works again. */
	public void onHeaderRefreshFinish() {
		refreshing = false;
		setHeaderTop(-headerHeight);
		headerView.setState("", false);
	}

	private View content() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = top;
		headerView.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullRefreshEnable || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			View content = content();
			// Only a downward pull on a list already at its top starts the header.
			if (ev.getY() - downY > touchSlop && content != null && !content.canScrollVertically(-1)) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the header lags behind the pull.
			int top = (int) Math.min(headerHeight, -headerHeight + (ev.getY() - downY) / 2);
			setHeaderTop(Math.max(-headerHeight, top));
			headerView.setState(top >= 0 ? "Release to refresh" : "Pull down to refresh", false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
			if (lp.topMargin >= 0 && ev.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				setHeaderTop(0);
				headerView.setState("Refreshing...", true);
				if (listener != null) {
					listener.onHeaderRefresh(this);
				}
			} else {
				onHeaderRefreshFinish();
			}
			return true;
		default:
			return true;
		}
	}
}
