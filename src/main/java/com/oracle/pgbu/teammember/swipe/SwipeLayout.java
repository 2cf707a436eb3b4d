/*
 * Moves the surface sideways with a ViewDragHelper, held between 0 and the bottom view's measured
 * width, and keeps its offset in surfaceLeft so a relayout puts it back. Every move, whether
 * dragged, settling through computeScroll or jumped by open or close, ends in dispatchSwipeEvent.
 * That method sorts the offset into Close, Middle or Open and fires listener callbacks by
 * comparing it with lastStatus. On touch, onInterceptTouchEvent takes horizontal moves past the
 * touch slop away from the children and the parent list, and onTouchEvent feeds them to the
 * helper. clickOnTap shares the downX, downY and moved fields to tell a tap from a drag.
 */
package com.oracle.pgbu.teammember.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A list row that can be dragged sideways. The last child is the surface; the first child is the
 * bottom view that the drag uncovers. Listeners hear the row start to open, open, start to close,
 * close, every move of the surface and the release of the finger. A tap that is no drag clicks the
 * list item the row belongs to.
 */
public class SwipeLayout extends FrameLayout {

    /** How the bottom view shows while the surface moves: it lies still under the surface. */
    public enum ShowMode {
        LayDown
    }

    /** The edge the bottom view sits at: the surface is dragged away from it. */
    public enum DragEdge {
        Left
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /**
     * Middle is any offset strictly between closed and fully open.
     */
    private enum Status {
        Close, Open, Middle
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.LayDown;
    private DragEdge dragEdge = DragEdge.Left;
    private boolean swipeEnabled = true;
    private OnTouchListener touchListener;
    private Status lastStatus = Status.Close;
    private int surfaceLeft = 0;
    /**
     * Set by any open or close call and cleared before the release listeners run, so
     * onViewReleased can tell whether one of them chose a position.
     */
    private boolean settleRequested;
    private float downX, downY;
    private boolean moved;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With a bottom view 200 px wide, a drag to -30 gives 0 and a drag to 250 gives
                // 200; with no bottom view the range is 0 and the surface cannot move.
                return Math.max(0, Math.min(left, getDragDistance()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                settleRequested = false;
                for (SwipeListener l : new ArrayList<SwipeListener>(swipeListeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                // A listener that opened or closed the row on release has the last word.
                if (!settleRequested) {
                    // Opens past half the range or on a rightward fling faster than the helper's
                    // minimum. With a width of 200, a release at 120 opens, and one at 80 closes
                    // unless flung right.
                    if (releasedChild.getLeft() > getDragDistance() / 2 || xvel > dragHelper.getMinVelocity()) {
                        open(true);
                    } else {
                        close(true);
                    }
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                surfaceLeft = left;
                dispatchSwipeEvent(left, top);
                invalidate();
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void setDragEdge(DragEdge edge) {
        dragEdge = edge;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** The view the surface uncovers (the first child), or null when the row has no second child. */
    public View getCurrentBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getDragDistance() {
        View bottom = getCurrentBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public void open(boolean smooth) {
        moveSurfaceTo(getDragDistance(), smooth);
    }

    public void close(boolean smooth) {
        moveSurfaceTo(0, smooth);
    }

    private void moveSurfaceTo(int left, boolean smooth) {
        // Set before the null check, so a call from a release listener always stops the default
        // settle, even when nothing moves.
        settleRequested = true;
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        // smoothSlideViewTo returns false when the surface is already at left, and then nothing is
        // dispatched; when it returns true, the slide goes on step by step in computeScroll.
        if (smooth && dragHelper.smoothSlideViewTo(surface, left, 0)) {
            postInvalidateOnAnimation();
        } else if (surface.getLeft() != left) {
            dragHelper.abort();
            surface.offsetLeftAndRight(left - surface.getLeft());
            surfaceLeft = left;
            dispatchSwipeEvent(left, 0);
        }
    }

    private void dispatchSwipeEvent(int left, int top) {
        // The closed check comes first, so with no bottom view (range 0) offset 0 counts as Close.
        // With a range of 200, 0 is Close, 120 is Middle and 200 is Open.
        Status status = left == 0 ? Status.Close : left >= getDragDistance() ? Status.Open : Status.Middle;
        List<SwipeListener> listeners = new ArrayList<SwipeListener>(swipeListeners);
        // Start callbacks fire only on the first Middle move after Close or Open, since lastStatus
        // then becomes Middle; a jump straight from Close to Open fires no onStartOpen.
        if (status == Status.Middle) {
            for (SwipeListener l : listeners) {
                if (lastStatus == Status.Close) {
                    l.onStartOpen(this);
                } else if (lastStatus == Status.Open) {
                    l.onStartClose(this);
                }
            }
        }
        for (SwipeListener l : listeners) {
            l.onUpdate(this, left, top);
        }
        // Open and close fire after the update for the same move and only on a change, so repeated
        // moves at the end fire them once.
        if (status != lastStatus) {
            for (SwipeListener l : listeners) {
                if (status == Status.Open) {
                    l.onOpen(this);
                } else if (status == Status.Close) {
                    l.onClose(this);
                }
            }
        }
        lastStatus = status;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame advances the settle one step, which calls onViewPositionChanged, until the
        // helper reports it is done.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View surface = getSurfaceView();
        // FrameLayout lays the surface out at 0; shifting it back by surfaceLeft keeps an open row
        // open across relayouts.
        if (surface != null && surfaceLeft != 0) {
            surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The row's listener sees every touch of the row, also those a child goes on to handle.
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A listener that returns true consumes the event before the children and the drag
        // handling see it.
        if (touchListener != null && touchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            return false;
        }
        // Reset on down here as well, because when a child takes the tap, onTouchEvent never sees
        // the down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            moved = false;
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            // With a slop of 8, a move of 20 across and 5 down is claimed as a swipe, and the
            // parent is told not to take the gesture for scrolling. A move of 20 down and 10
            // across is left alone.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            // With swiping off, down, move and up are still consumed for tap tracking; any other
            // action goes to the default handling.
            return clickOnTap(ev) || super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        clickOnTap(ev);
        return true;
    }

    /**
     * Clicks the list item of this row when the finger goes up without having moved.
     */
    private boolean clickOnTap(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once either axis moves past the slop, moved stays true until the next down.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap clicks only a closed row. In an AdapterView it becomes an item click at
                // this row's position, skipped when the list maps the row to no position;
                // elsewhere it is this layout's own click.
                if (!moved && lastStatus == Status.Close && getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    if (position != AdapterView.INVALID_POSITION) {
                        list.performItemClick(this, position, list.getItemIdAtPosition(position));
                    }
                } else if (!moved && lastStatus == Status.Close) {
                    performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
