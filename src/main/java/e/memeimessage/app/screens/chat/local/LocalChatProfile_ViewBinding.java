/*
 * Binds the read-only profile screen's seven views into its activity's fields and clears them on
 * unbind. It uses the same ids as the editing screen's binding, but it has no delete layout and no
 * status bar. Lookups run against the window decor view unless a root view is passed in.
 */
package e.memeimessage.app.screens.chat.local;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import e.memeimessage.app.R;

public class LocalChatProfile_ViewBinding implements Unbinder {
  private LocalChatProfile target;

  /**
   * The activity's content view must already be inflated, because the lookups search its decor
   * view.
   */
  public LocalChatProfile_ViewBinding(LocalChatProfile target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalChatProfile_ViewBinding(LocalChatProfile target, View source) {
    this.target = target;

    // Every lookup is required, so a layout lacking any of these seven ids, or holding a different
    // view type under one, fails with an exception naming the field.
    target.initial = Utils.findRequiredViewAsType(source, R.id.character_profile_initial, "field 'initial'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.character_profile_name, "field 'name'", EditText.class);
    target.bio = Utils.findRequiredViewAsType(source, R.id.character_profile_bio, "field 'bio'", EditText.class);
    target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.character_profile_image, "field 'roundedImageView'", RoundedImageView.class);
    target.characterGallery = Utils.findRequiredViewAsType(source, R.id.character_profile_gallery, "field 'characterGallery'", RecyclerView.class);
    target.selectedOptionsLayout = Utils.findRequiredViewAsType(source, R.id.character_profile_selection_options, "field 'selectedOptionsLayout'", LinearLayout.class);
    target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.character_profile_options, "field 'optionsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LocalChatProfile target = this.target;
    // unbind can run once; a repeat finds the target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.initial = null;
    target.name = null;
    target.bio = null;
    target.roundedImageView = null;
    target.characterGallery = null;
    target.selectedOptionsLayout = null;
    target.optionsLayout = null;
  }
}
