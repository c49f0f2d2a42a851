/*
 * A single float, scrollY, holds the whole wheel state, and onDraw turns it into rows: the row
 * whose index times itemHeight equals scrollY sits in the middle band. Finger moves change scrollY
 * directly. On release, a fast swipe hands scrollY to a Scroller fling, while a slow release calls
 * snap at once. computeScroll copies the Scroller's position into scrollY each frame; once the
 * Scroller stops while settling is set, it calls snap. snap either starts a short scroll onto the
 * nearest row or, when already aligned, stores selectedItem and posts the listener call.
 */
package com.bravovan.bravovan.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.bravovan.bravovan.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over a list of address areas (shows each AddressBean's name). Drag or fling it;
 * when it stops it snaps to the nearest item and calls the listener with that item's index.
 */
public class LoopView extends View {

    /** Number of rows shown (odd, so one is in the middle). */
    private static final int VISIBLE_COUNT = 7;
    /**
     * Row height is textSize times this value. For example, 16 dp at density 2 gives a textSize of
     * 32 px and an itemHeight of 64 px.
     */
    private static final float LINE_SPACING = 2.0f;

    private List<AddressBean> items = new ArrayList<>();
    private OnItemSelectedListener listener;
    private boolean loop = true;
    private int selectedItem;

    private float textSize;
    private float itemHeight;
    /** Scroll position in px: item i is in the middle when scrollY == i * itemHeight. */
    private float scrollY;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    /**
     * True from finger release until snap reports a row. Without it, computeScroll would call snap
     * on every idle draw.
     */
    private boolean settling;
    private final int minFling, maxFling;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        paintOuter.setColor(0xffafafaf);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xff313131);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xffc5c5c5);
        setTextSize(16);
    }

    public void setItems(List<AddressBean> items) {
        // A null list becomes an empty one, so items is never null afterwards.
        this.items = items == null ? new ArrayList<AddressBean>() : items;
        // Keeps the old selection if it still fits the new list; otherwise the selection falls
        // back to the first row.
        if (selectedItem >= this.items.size()) {
            selectedItem = 0;
        }
        // Stops any running fling or snap scroll so that computeScroll does not overwrite the new
        // scrollY or report a row from the old list.
        scroller.forceFinished(true);
        settling = false;
        scrollY = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Moves the wheel to the item without calling the listener. */
    public void setInitPosition(int position) {
        // An out-of-range position, including any position on an empty list, falls back to 0.
        if (position < 0 || position >= items.size()) {
            position = 0;
        }
        selectedItem = position;
        scroller.forceFinished(true);
        settling = false;
        scrollY = position * itemHeight;
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Index of the item the wheel last settled on. */
    public int getSelectedItem() {
        return selectedItem;
    }

    /** Stops at the first and last item instead of wrapping round. */
    public void setNotLoop() {
        loop = false;
    }

    /** Text size in dp; the row height follows it. */
    public void setTextSize(int size) {
        // Converts dp to px with the screen density.
        textSize = getResources().getDisplayMetrics().density * size;
        paintOuter.setTextSize(textSize);
        paintCenter.setTextSize(textSize);
        itemHeight = textSize * LINE_SPACING;
        // Re-aligns scrollY to the selected row because the row height has just changed.
        scrollY = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only an UNSPECIFIED width is computed from the widest name; EXACTLY and AT_MOST use the
        // given size as it is.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            float max = 0;
            for (AddressBean item : items) {
                max = Math.max(max, paintCenter.measureText(nameOf(item)));
            }
            width = (int) max + getPaddingLeft() + getPaddingRight();
        }
        // Asks for seven rows plus padding; with itemHeight 64 that is 448 px before padding.
        // resolveSize then limits it to the parent's spec.
        int height = resolveSize((int) (itemHeight * VISIBLE_COUNT) + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines frame the middle row and are drawn even when the list is empty.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
        int n = items.size();
        if (n == 0 || itemHeight <= 0) {
            return;
        }
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        // Ascent is negative, so this shift moves the baseline until the text is centred on y. For
        // example, ascent -30 and descent 8 give a shift of 11.
        float baselineShift = -(fm.ascent + fm.descent) / 2;
        // Starts one row above the top visible row, and the loop runs to two rows below the bottom
        // one so part-visible rows are drawn. For example, scrollY 200 and itemHeight 64 give
        // floor(3.125) = 3, so first = 3 - 3 - 1 = -1 and positions -1 to 8 are tried.
        int first = (int) Math.floor(scrollY / itemHeight) - VISIBLE_COUNT / 2 - 1;
        for (int pos = first; pos <= first + VISIBLE_COUNT + 2; pos++) {
            int index = indexOf(pos);
            if (index < 0) {
                continue;
            }
            // The row at position scrollY / itemHeight lands exactly on centerY; each other row is
            // offset by whole row heights from it.
            float y = centerY + pos * itemHeight - scrollY;
            float distance = Math.abs(y - centerY);
            if (distance > centerY + itemHeight) {
                continue;
            }
            // Only the row within half a row of the centre gets the dark paint.
            Paint paint = distance < itemHeight / 2 ? paintCenter : paintOuter;
            // rows fade out towards the edges
            int alpha = (int) (255 * Math.max(0.2f, 1f - distance / (centerY + itemHeight)));
            // The shared paints are reused for every row, so alpha must be set each time; the
            // alpha never drops below 20 percent.
            paint.setAlpha(alpha);
            canvas.drawText(nameOf(items.get(index)), centerX, y + baselineShift, paint);
        }
    }

    /** Item index shown at wheel position pos, or -1 when there is none (not looping). */
    private int indexOf(int pos) {
        int n = items.size();
        if (loop) {
            // Requires a non-empty list when looping; onDraw checks this, and touches are ignored
            // on an empty list. The double modulo maps negative positions forward: pos -1 with n 5
            // gives ((-1 % 5) + 5) % 5 = 4.
            return ((pos % n) + n) % n;
        }
        return pos >= 0 && pos < n ? pos : -1;
    }

    private static String nameOf(AddressBean item) {
        // A null item or a null name is drawn as an empty string.
        return item == null || item.getName() == null ? "" : item.getName();
    }

    private float minScroll() {
        // When looping, a quarter of Float.MAX_VALUE serves as a practical "no limit" that still
        // leaves room for additions.
        return loop ? -Float.MAX_VALUE / 4 : 0;
    }

    private float maxScroll() {
        // Without looping, the last row can reach the middle but not go past it; an empty list
        // gives 0.
        return loop ? Float.MAX_VALUE / 4 : Math.max(0, items.size() - 1) * itemHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on an empty list lets the touch pass to other views.
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops the parent from taking the drag as its own scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (y decreasing) raises scrollY and brings later items to the
                // middle. The result is clamped to the scroll range.
                scrollY = Math.max(minScroll(), Math.min(maxScroll(), scrollY + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in px per second and capped at the system's maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Set before the fling starts so that computeScroll calls snap when the fling
                // ends.
                settling = true;
                if (Math.abs(vy) > minFling) {
                    int min = loop ? Integer.MIN_VALUE / 2 : 0;
                    int max = loop ? Integer.MAX_VALUE / 2 : (int) maxScroll();
                    // The velocity is negated because an upward swipe has negative y velocity but
                    // must raise scrollY. When looping, the bounds are half of the int range.
                    scroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, min, max);
                    invalidate();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    /** Scrolls to the nearest row, or, when already there, reports the selection. */
    private void snap() {
        // Rounds to the nearest row. For example, scrollY 200 and itemHeight 64 give pos 3 and
        // target 192. That is 8 px away, so a 200 ms scroll of -8 starts; when it ends,
        // computeScroll calls snap again, which now reports row 3.
        int pos = Math.round(scrollY / itemHeight);
        int target = (int) (pos * itemHeight);
        if (Math.abs(target - scrollY) >= 1) {
            scroller.startScroll(0, (int) scrollY, 0, target - (int) scrollY, 200);
            invalidate();
            return;
        }
        // Removes any sub-pixel remainder left by the int-based Scroller.
        scrollY = pos * itemHeight;
        settling = false;
        // indexOf returns -1 only for a position with no item.
        final int index = indexOf(pos);
        if (index >= 0) {
            selectedItem = index;
            if (loop) {
                // keep the numbers small once settled
                scrollY = index * itemHeight;
            }
            invalidate();
            if (listener != null) {
                // after this draw pass, since the listener may refill other wheels
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemSelected(index);
                    }
                });
            }
        }
    }

    @Override
    public void computeScroll() {
        // The Scroller is still running here, so its current y becomes scrollY and another frame
        // is requested.
        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            postInvalidate();
        } else if (settling) {
            // Reached once the Scroller has finished; snap then either starts the final alignment
            // or reports the row.
            snap();
        }
    }
}
