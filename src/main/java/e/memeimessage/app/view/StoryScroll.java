/*
 * A layout holding two scroll buttons that move a conversation list by about one item per tap,
 * visible only when the story theme is on. The constructor inflates the layout and binds its
 * views. setRecycler must then be called with a list that uses a LinearLayoutManager before the
 * buttons do anything.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import e.memeimessage.app.R;
import e.memeimessage.app.util.ThemeUtils;

public class StoryScroll extends RelativeLayout {

    @BindView(R.id.component_story_scroller_down)
    ImageView up;

    @BindView(R.id.component_story_scroller_up)
    ImageView down;

    @BindView(R.id.component_story_scroller_container)
    ConstraintLayout container;

    public StoryScroll(Context context,
                       AttributeSet attributeSet) {
        super(context,
                attributeSet);
        init(context,
                attributeSet);
    }

    /**
     * The layout is inflated into this view before binding because the bound fields are looked up
     * among the children that this call adds.
     */
    private void init(Context context,
                      AttributeSet attributeSet) {
        inflate(context,
                R.layout.component_story_scrollers,
                this);
        ButterKnife.bind(this);
        initComponents();
    }

    private void initComponents() {
        container.setVisibility(ThemeUtils.isStoryTheme() ? View.VISIBLE : View.GONE);
    }

    public void setRecycler(final RecyclerView conversationList) {
        // The cast throws ClassCastException if the list uses another kind of layout manager.
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) conversationList.getLayoutManager());
        up.setOnClickListener(view -> {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.story_scroll_button));
            // Steps back one from the first visible item but never below position 0; for example,
            // first visible 5 scrolls to 4, and first visible 0 stays at 0.
            int val = linearLayoutManager.findFirstVisibleItemPosition();
            if (val != 0) {
                val -= 1;
            }
            conversationList.scrollToPosition(val);
        });
        down.setOnClickListener(view -> {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                    R.anim.story_scroll_button));
            // Adds one to the first visible position with no upper limit; for example, first
            // visible 5 requests position 6.
            int val = linearLayoutManager.findFirstVisibleItemPosition() + 1;
            conversationList.scrollToPosition(val);
        });
    }
}
