// Stand-in for SwipeRevealLayout (chauthai, not served): dragging the main (last) child sideways reveals the secondary (first) child under it.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * The secondary view's layout_gravity picks the side it is revealed on: start/left, or end/right
 * (the default). Released past half the secondary width, or flung, the main view settles open.
 */
public class SwipeRevealLayout extends FrameLayout {

    interface StateListener {
        void onOpened(SwipeRevealLayout layout);

        void onClosed(SwipeRevealLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) ViewCompat.postOnAnimation(SwipeRevealLayout.this, this);
        }
    };
    private final int minFlingVelocity;
    private StateListener stateListener;
    private boolean lockDrag;
    private boolean opened;
    private int closedLeft;
    private int mainOffset;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        minFlingVelocity = (int) (300 * context.getResources().getDisplayMetrics().density);
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    void open(boolean animation) {
        moveTo(true, animation);
    }

    boolean isOpened() {
        return opened;
    }

    void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private View secondaryView() {
        return getChildAt(0);
    }

    private boolean revealsOnLeft() {
        int gravity = ((LayoutParams) secondaryView().getLayoutParams()).gravity;
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return absolute == Gravity.LEFT;
    }

    private int openOffset() {
        int width = secondaryView().getWidth();
        return revealsOnLeft() ? width : -width;
    }

    private void moveTo(boolean open, boolean animation) {
        if (getChildCount() < 2) return;
        View main = mainView();
        int target = closedLeft + (open ? openOffset() : 0);
        if (animation && ViewCompat.isLaidOut(this)) {
            if (dragHelper.smoothSlideViewTo(main, target, main.getTop())) settle();
        } else {
            dragHelper.abort();
            mainOffset = open ? openOffset() : 0;
            if (ViewCompat.isLaidOut(this)) main.offsetLeftAndRight(target - main.getLeft());
        }
        setOpened(open);
    }

    private void settle() {
        removeCallbacks(settleStep);
        ViewCompat.postOnAnimation(this, settleStep);
    }

    private void setOpened(boolean open) {
        if (opened == open) return;
        opened = open;
        if (stateListener != null) {
            if (open) stateListener.onOpened(this);
            else stateListener.onClosed(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View main = mainView();
        closedLeft = main.getLeft();
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mainOffset = opened ? openOffset() : 0;
        }
        main.offsetLeftAndRight(mainOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || getChildCount() < 2) return super.onInterceptTouchEvent(ev);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag || getChildCount() < 2) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }


    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !lockDrag && getChildCount() >= 2 && child == mainView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return secondaryView().getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int openLeft = closedLeft + openOffset();
            return Math.max(Math.min(closedLeft, openLeft), Math.min(Math.max(closedLeft, openLeft), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mainOffset = left - closedLeft;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float towardsOpen = revealsOnLeft() ? xvel : -xvel;
            boolean open;
            if (towardsOpen > minFlingVelocity) {
                open = true;
            } else if (towardsOpen < -minFlingVelocity) {
                open = false;
            } else {
                open = Math.abs(mainOffset) > secondaryView().getWidth() / 2;
            }
            if (dragHelper.settleCapturedViewAt(closedLeft + (open ? openOffset() : 0), releasedChild.getTop())) settle();
            setOpened(open);
        }
    }
}
