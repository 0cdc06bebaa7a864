// Stand-in for CardStackView's CardStackLayoutManager (yuyakaido, not served): lays out up to visibleCount cards as a stack and tells the listener about drags and swipes.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private static final float SWIPE_THRESHOLD = 0.3f;
    private static final float SCALE_INTERVAL = 0.95f;
    private static final float MAX_ROTATION = 20f;

    private final CardStackListener listener;
    private final float translationInterval;
    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();
    private int topPosition;
    private int appearedPosition = RecyclerView.NO_POSITION;
    private boolean animating;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
        this.translationInterval = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
        requestLayout();
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (topPosition > itemCount) topPosition = itemCount;
        int last = Math.min(topPosition + visibleCount, itemCount) - 1;
        for (int position = last; position >= topPosition; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int depth = Math.min(position - topPosition, 3);
            float scale = (float) Math.pow(SCALE_INTERVAL, depth);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationX(0);
            card.setTranslationY(stackFrom == StackFrom.Bottom ? depth * translationInterval : 0);
            card.setRotation(0);
        }
        View top = topView();
        if (top != null && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            int appeared = topPosition;
            postOnAnimation(() -> listener.onCardAppeared(top, appeared));
        }
    }

    private View topView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    void resetTop() {
        topPosition = 0;
        appearedPosition = RecyclerView.NO_POSITION;
        animating = false;
    }

    boolean canDrag() {
        return !animating && topView() != null && (canScrollHorizontal || canScrollVertical);
    }

    boolean horizontalAllowed() {
        return canScrollHorizontal;
    }

    boolean verticalAllowed() {
        return canScrollVertical;
    }

    private static Direction directionOf(float dx, float dy) {
        if (Math.abs(dx) >= Math.abs(dy)) return dx < 0 ? Direction.Left : Direction.Right;
        return dy < 0 ? Direction.Top : Direction.Bottom;
    }

    private float ratioOf(float dx, float dy) {
        float horizontal = Math.abs(dx) / (getWidth() * SWIPE_THRESHOLD);
        float vertical = Math.abs(dy) / (getHeight() * SWIPE_THRESHOLD);
        return Math.min(1f, Math.max(horizontal, vertical));
    }

    void dragTop(float dx, float dy) {
        View top = topView();
        if (top == null || getWidth() == 0) return;
        top.setTranslationX(dx);
        top.setTranslationY(dy);
        top.setRotation(MAX_ROTATION * dx / getWidth());
        listener.onCardDragging(directionOf(dx, dy), ratioOf(dx, dy));
    }

    void releaseTop(float dx, float dy) {
        View top = topView();
        if (top == null || getWidth() == 0) return;
        if (ratioOf(dx, dy) >= 1f) {
            swipeOut(top, directionOf(dx, dy), Duration.Normal.duration, null);
        } else {
            animating = true;
            top.animate().translationX(0).translationY(0).rotation(0)
                    .setDuration(Duration.Normal.duration).setInterpolator(null)
                    .withEndAction(() -> {
                        animating = false;
                        listener.onCardCanceled();
                    }).start();
        }
    }

    void swipeTop() {
        View top = topView();
        if (top == null || animating) return;
        SwipeAnimationSetting setting = swipeAnimationSetting;
        swipeOut(top, setting.direction, setting.duration, setting);
    }

    private void swipeOut(View top, Direction direction, int duration, SwipeAnimationSetting setting) {
        animating = true;
        int swiped = topPosition;
        listener.onCardDisappeared(top, swiped);
        float x = direction == Direction.Left ? -2f * getWidth() : direction == Direction.Right ? 2f * getWidth() : top.getTranslationX();
        float y = direction == Direction.Top ? -2f * getHeight() : direction == Direction.Bottom ? 2f * getHeight() : top.getTranslationY();
        float rotation = direction == Direction.Left ? -MAX_ROTATION : direction == Direction.Right ? MAX_ROTATION : top.getRotation();
        top.animate().translationX(x).translationY(y).rotation(rotation)
                .setDuration(duration).setInterpolator(setting == null ? null : setting.interpolator)
                .withEndAction(() -> {
                    animating = false;
                    topPosition = swiped + 1;
                    top.setTranslationX(0);
                    top.setTranslationY(0);
                    top.setRotation(0);
                    listener.onCardSwiped(direction);
                    requestLayout();
                }).start();
    }
}
