/*
 * Binds the setup screen's progress bar, pager and tab strip into fields of its activity.
 * Construction resolves each id under the root view and assigns it; unbind, which can be called
 * once, clears the target and the three fields.
 */
package e.memeimessage.app.screens.matchingCharacter;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;

import e.memeimessage.app.R;

public class SetupMatchingCharacter_ViewBinding implements Unbinder {
  private SetupMatchingCharacter target;

  public SetupMatchingCharacter_ViewBinding(SetupMatchingCharacter target) {
    // Searching from the decor view requires setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  public SetupMatchingCharacter_ViewBinding(SetupMatchingCharacter target, View source) {
    this.target = target;

    target.savingLoader = Utils.findRequiredViewAsType(source, R.id.matching_character_edit_loader, "field 'savingLoader'", LinearProgressIndicator.class);
    target.setupMatchingViewPager = Utils.findRequiredViewAsType(source, R.id.match_character_setup_view_pager, "field 'setupMatchingViewPager'", ViewPager2.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.match_character_tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    SetupMatchingCharacter target = this.target;
    // Guards against a second unbind, which would find the target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.savingLoader = null;
    target.setupMatchingViewPager = null;
    target.tabLayout = null;
  }
}
