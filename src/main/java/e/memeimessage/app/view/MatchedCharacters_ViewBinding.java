/*
 * ButterKnife binding for MatchedCharacters: the constructor fills the three annotated fields from
 * the given source view, and unbind clears them again. ButterKnife.bind(this) finds this class by
 * its name, so the ids and fields here must match the annotations.
 */
package e.memeimessage.app.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class MatchedCharacters_ViewBinding implements Unbinder {
  private MatchedCharacters target;

  @UiThread
  public MatchedCharacters_ViewBinding(MatchedCharacters target) {
    // The target itself serves as the view tree to search.
    this(target, target);
  }

  @UiThread
  public MatchedCharacters_ViewBinding(MatchedCharacters target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or has another type, and the quoted text
    // names the field in that error.
    target.charactersRecycler = Utils.findRequiredViewAsType(source, R.id.component_matched_characters_recycler, "field 'charactersRecycler'", RecyclerView.class);
    target.charactersLayout = Utils.findRequiredViewAsType(source, R.id.component_matched_characters_layout, "field 'charactersLayout'", LinearLayout.class);
    target.messagesTitle = Utils.findRequiredViewAsType(source, R.id.component_matched_characters_message_title, "field 'messagesTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchedCharacters target = this.target;
    // A second unbind call fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.charactersRecycler = null;
    target.charactersLayout = null;
    target.messagesTitle = null;
  }
}
