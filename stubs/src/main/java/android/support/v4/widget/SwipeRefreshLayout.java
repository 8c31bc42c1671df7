/*
 * Stand-in for the Android support library's SwipeRefreshLayout (com.android.support:swiperefreshlayout),
 * which no registry here serves. Own code, only the calls the app makes: it holds one scrolling
 * child (the list); pulling that list down while it is at its top and letting go past a threshold
 * calls onRefresh(). A spinner drawn on top in the colour scheme shows while refreshing, until
 * setRefreshing(false).
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Unlike the support library's class, this stub has no nested scrolling support and no spinner
 * child view: the first child is always the target, and the spinner is drawn in dispatchDraw.
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean pulling = false;
    private float downY;
    private float pull = 0;
    private int[] colors = {0xFF33B5E5};
    private final int touchSlop;
    private final float trigger;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 64 * density;
        radius = 12 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        pull = 0;
        invalidate();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length == 0) {
            return;
        }
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i], null);
        }
        invalidate();
    }

    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        View t = target();
        if (t != null) {
            t.measure(MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(), b - t - getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View t = target();
        // The support library also returns false here when the layout is disabled; this stub
        // ignores isEnabled(), so a disabled layout still starts a pull and calls onRefresh().
        if (refreshing || t == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !t.canScrollVertically(-1)) {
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
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pull = Math.max(0, (ev.getY() - downY) / 2);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                boolean start = pull >= trigger;
                pull = 0;
                if (start) {
                    refreshing = true;
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                pull = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing && pull <= 0) {
            return;
        }
        float cy = refreshing ? trigger / 2 : Math.min(pull, trigger) / 2;
        float cx = getWidth() / 2f;
        arc.set(cx - radius, cy - radius, cx + radius, cy + radius);
        long now = System.currentTimeMillis();
        paint.setColor(colors[(int) ((now / 750) % colors.length)]);
        if (refreshing) {
            canvas.drawArc(arc, (now % 1000) * 0.36f, 270, false, paint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawArc(arc, -90, 360 * Math.min(1f, pull / trigger), false, paint);
        }
    }
}
