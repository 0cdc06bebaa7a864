/*
 * Assigns a StoryScroll's three view fields from a source view and clears them again in unbind,
 * which may run only once.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class StoryScroll_ViewBinding implements Unbinder {
  private StoryScroll target;

  public StoryScroll_ViewBinding(StoryScroll target) {
    // The view itself is the search root, since StoryScroll inflates its layout into itself.
    this(target, target);
  }

  public StoryScroll_ViewBinding(StoryScroll target, View source) {
    this.target = target;

    // The field up gets the view with the scroller_down id and down gets the one with the
    // scroller_up id, the same pairing StoryScroll's annotations declare.
    target.up = Utils.findRequiredViewAsType(source, R.id.component_story_scroller_down, "field 'up'", ImageView.class);
    target.down = Utils.findRequiredViewAsType(source, R.id.component_story_scroller_up, "field 'down'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.component_story_scroller_container, "field 'container'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    StoryScroll target = this.target;
    // Clearing target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.up = null;
    target.down = null;
    target.container = null;
  }
}
