/*
 * Binds nine views of the profile-editing screen into fields of its activity and clears them
 * again. The one-argument constructor searches the activity's window decor view, and the
 * two-argument one searches whatever root it is given. unbind nulls each field the constructor
 * set, and it works only once because it clears its own target reference first.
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
import e.memeimessage.app.view.MemeiStatusBar;

public class LocalChatProfileEdit_ViewBinding implements Unbinder {
  private LocalChatProfileEdit target;

  /**
   * Using the decor view means the activity must already have set its content view, or the
   * required lookups below find nothing and throw.
   */
  public LocalChatProfileEdit_ViewBinding(LocalChatProfileEdit target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalChatProfileEdit_ViewBinding(LocalChatProfileEdit target, View source) {
    this.target = target;

    // Each lookup is required: a missing id, or a view of another type under that id, raises an
    // exception whose message quotes the field description string, so the layout must contain all
    // nine ids.
    target.initial = Utils.findRequiredViewAsType(source, R.id.character_profile_initial, "field 'initial'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.character_profile_name, "field 'name'", EditText.class);
    target.bio = Utils.findRequiredViewAsType(source, R.id.character_profile_bio, "field 'bio'", EditText.class);
    target.roundedImageView = Utils.findRequiredViewAsType(source, R.id.character_profile_image, "field 'roundedImageView'", RoundedImageView.class);
    target.characterGallery = Utils.findRequiredViewAsType(source, R.id.character_profile_gallery, "field 'characterGallery'", RecyclerView.class);
    target.selectedOptionsLayout = Utils.findRequiredViewAsType(source, R.id.character_profile_selection_options, "field 'selectedOptionsLayout'", LinearLayout.class);
    target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.character_profile_options, "field 'optionsLayout'", LinearLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.character_profile_delete, "field 'deleteLayout'", LinearLayout.class);
    target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.character_profile_statusBar, "field 'memeiStatusBar'", MemeiStatusBar.class);
  }

  @Override
  public void unbind() {
    LocalChatProfileEdit target = this.target;
    // A second unbind finds the target already null and fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields so that any later call trips the guard above.
    this.target = null;

    target.initial = null;
    target.name = null;
    target.bio = null;
    target.roundedImageView = null;
    target.characterGallery = null;
    target.selectedOptionsLayout = null;
    target.optionsLayout = null;
    target.deleteLayout = null;
    target.memeiStatusBar = null;
  }
}
