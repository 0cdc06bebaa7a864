// Stand-in for CardStackView (yuyakaido, not served): a RecyclerView whose CardStackLayoutManager stacks the cards; touch drags the top card.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {

    private final int touchSlop;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            CardStackLayoutManager manager = cardManager();
            if (manager != null) manager.resetTop();
        }
    };
    private float downX;
    private float downY;
    private boolean dragging;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
    }

    /** Swipes the top card away as the manager's SwipeAnimationSetting says. */
    public void swipe() {
        CardStackLayoutManager manager = cardManager();
        if (manager != null) manager.swipeTop();
    }

    private CardStackLayoutManager cardManager() {
        LayoutManager manager = getLayoutManager();
        return manager instanceof CardStackLayoutManager ? (CardStackLayoutManager) manager : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        CardStackLayoutManager manager = cardManager();
        if (manager == null || !manager.canDrag()) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = manager.horizontalAllowed() ? e.getX() - downX : 0;
                float dy = manager.verticalAllowed() ? e.getY() - downY : 0;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CardStackLayoutManager manager = cardManager();
        if (manager == null || !manager.canDrag()) return false;
        float dx = manager.horizontalAllowed() ? e.getX() - downX : 0;
        float dy = manager.verticalAllowed() ? e.getY() - downY : 0;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                manager.dragTop(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) manager.releaseTop(dx, dy);
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
