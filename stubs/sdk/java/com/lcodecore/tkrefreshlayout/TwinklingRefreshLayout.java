/*
 * Small stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), written
 * from this app's callers. A FrameLayout around one scrolling child: a drag down while the child
 * is at its top calls onRefresh, a drag up while it is at its bottom calls onLoadMore (when
 * load-more is on). No header/footer animation is drawn.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private static final int NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean pureScrollMode = false;

    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downY;
    private int dragMode = NONE;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    /** Pure scroll mode: the layout only scrolls, it never refreshes or loads more. */
    public void setPureScrollModeOn(boolean on) {
        this.pureScrollMode = on;
    }

    /** Starts a refresh as if the user had pulled down; the listener runs from the main loop. */
    public void startRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    /** Ends a refresh. Nothing is drawn while refreshing here, so there is nothing to hide. */
    public void finishRefreshing() {
    }

    /** Ends a load-more. As with finishRefreshing, nothing is shown. */
    public void finishLoadmore() {
    }

    private boolean canChildScroll(int direction) {
        if (getChildCount() == 0) {
            return false;
        }
        View child = getChildAt(0);
        return child.canScrollVertically(direction);
    }

    /** Decides from the drag distance whether a pull down or a pull up has begun. */
    private int dragFor(float dy) {
        if (pureScrollMode || listener == null) {
            return NONE;
        }
        if (dy > touchSlop && !canChildScroll(-1)) {
            return PULL_DOWN;
        }
        if (dy < -touchSlop && enableLoadmore && !canChildScroll(1)) {
            return PULL_UP;
        }
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                dragMode = dragFor(ev.getY() - downY);
                return dragMode != NONE;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    dragMode = dragFor(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                int mode = dragMode;
                dragMode = NONE;
                if (mode == NONE) {
                    mode = dragFor(ev.getY() - downY);
                }
                if (mode == PULL_DOWN) {
                    listener.onRefresh(this);
                } else if (mode == PULL_UP) {
                    listener.onLoadMore(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
            default:
                return true;
        }
    }
}
