/*
 * A horizontal AdapterView keeps one child per adapter item and shifts all of them by a single
 * scroll offset. Adapter changes only set mDataChanged. The next onMeasure or onLayout rebuilds
 * the children through fillChildren, and positionChildren places them side by side, mOffsetX px
 * left of the padding, and recomputes the bound mMaxX. A GestureDetector fed from
 * dispatchTouchEvent turns drags into scrollToX calls and flings into a Scroller run, which
 * computeScroll steps each frame.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-row list: lays out one view per adapter item from left to right, scrolls by drag and
 * fling, and reports taps through setOnItemClickListener. Every item has a child view (the lists
 * it shows are short), so no views are recycled while scrolling.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Starts true so the first measure builds the children; only fillChildren clears it.
     */
    private boolean mDataChanged = true;
    /** Current horizontal scroll and its upper bound, in px. */
    private int mOffsetX;
    /**
     * Zero while the items fit; set by positionChildren, so a scroll before the first layout is
     * clamped to 0.
     */
    private int mMaxX;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    /**
     * Registered on the adapter in setAdapter and unregistered when another adapter replaces it.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // Returns the scroll to the start, then schedules the same rebuild as onChanged.
            mOffsetX = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a touch holds the list still; returning true makes the
                // down event handled, so the rest of the gesture keeps arriving.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    // keep a vertical ScrollView parent from taking the drag
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so dragging the finger left
                // raises the offset and reveals items further right.
                scrollToX(mOffsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negated because a leftward fling has negative velocityX but must raise the
                // offset; the fling is bounded to 0..mMaxX on x and stays at 0 on y.
                mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                // Leads to computeScroll, which applies the fling.
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hit rects use this view's coordinates, as the event does; child index i equals
                // the adapter position because fillChildren adds one view per item in order.
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                // A tap outside every child reports no click.
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // The scroll restarts at 0 and the old children are dropped, so fillChildren passes no
        // convert views from the previous adapter.
        mOffsetX = 0;
        mDataChanged = true;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Rebuilds the children from the adapter, handing the old views back as convert views. */
    private void fillChildren() {
        // Old children are collected first so getView can reuse the view at the same position; old
        // views beyond the new count are discarded.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A view inflated without a parent may have no params; WRAP_CONTENT is assumed so
            // onMeasure can read lp.width and lp.height.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Adds without requesting another layout, since this runs inside measure or layout.
            addViewInLayout(child, -1, lp, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            fillChildren();
        }
        int vertical = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0, totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A positive fixed width is used exactly; MATCH_PARENT and WRAP_CONTENT both get an
            // unbounded width, so the child takes its natural width.
            int childWidthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }
        // E.g. items 120 + 150 + 200 px plus padding 10 + 10 under AT_MOST 300 resolve to 300;
        // scrolling reveals the rest.
        int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + vertical, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children built here were not measured by onMeasure, so they get an unbounded width and
        // at most the content height before placement.
        if (mDataChanged) {
            fillChildren();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(bottom - top - getPaddingTop() - getPaddingBottom(),
                                MeasureSpec.AT_MOST));
            }
        }
        positionChildren();
    }

    private void positionChildren() {
        // Offset 50 puts the first child's left edge at paddingLeft - 50.
        int x = getPaddingLeft() - mOffsetX;
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
            x += w;
            total += w;
        }
        // E.g. 470 px of children in a 300 px content width give mMaxX 170.
        mMaxX = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
        // After the content shrinks, an offset past the new bound is pulled back and the children
        // are placed again; the second pass stops because mOffsetX now equals mMaxX.
        if (mOffsetX > mMaxX) {
            mOffsetX = mMaxX;
            positionChildren();
        }
    }

    private void scrollToX(int x) {
        x = Math.max(0, Math.min(x, mMaxX));
        // Calls clamped to the current edge change nothing and skip the redraw.
        if (x != mOffsetX) {
            mOffsetX = x;
            positionChildren();
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // True while a fling is running; postInvalidate asks for another frame so this runs again
        // until it ends.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            if (!mScroller.isFinished()) {
                postInvalidate();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // children get the event as usual; the detector adds drag, fling and item taps
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event, even ones a child consumed, and either one handling it
        // keeps the gesture coming.
        handled |= mGesture.onTouchEvent(ev);
        return handled;
    }
}
