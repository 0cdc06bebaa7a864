/*
 * Connects a Messages screen to its layout. Twenty views are looked up straight into its fields.
 * Three tab-head images are also stored in fields and get click handlers that call
 * onNavigateToSMS, onNavigateToLocal and onNavigateToRemote. unbind nulls all twenty-three fields,
 * detaches the three listeners and throws if it runs a second time on the same binding.
 */
package e.memeimessage.app.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class Messages_ViewBinding implements Unbinder {
	private Messages target;

	/**
	 * These three fields keep the tab heads for unbind. The matching fields on target are nulled
	 * first, so these are the only references left for removing the listeners.
	 */
	private View view7f0a03d4;

	private View view7f0a03d1;

	private View view7f0a03d3;

	/**
	 * Searches the window's decor view, so the screen's content view must already be set.
	 */
	public Messages_ViewBinding(Messages target) {
		this(target, target.getWindow().getDecorView());
	}

	public Messages_ViewBinding(final Messages target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if the id is missing under source or the view has a different class.
		// The quoted string names the field so the error says which binding failed.
		target.messageEdit = Utils.findRequiredViewAsType(source, R.id.messages_edit, "field 'messageEdit'", ImageView.class);
		target.conversationEdit = Utils.findRequiredViewAsType(source, R.id.message_action_edit, "field 'conversationEdit'", TextView.class);
		target.delete = Utils.findRequiredViewAsType(source, R.id.messages_action_delete, "field 'delete'", ImageView.class);
		target.share = Utils.findRequiredViewAsType(source, R.id.messages_action_share, "field 'share'", ImageView.class);
		target.bottomActions = Utils.findRequiredViewAsType(source, R.id.messages_bottom_action_view, "field 'bottomActions'", RelativeLayout.class);
		target.memeiStatusBar = Utils.findRequiredViewAsType(source, R.id.messages_status, "field 'memeiStatusBar'", MemeiStatusBar.class);
		target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
		target.cancel = Utils.findRequiredViewAsType(source, R.id.messages_action_cancel, "field 'cancel'", TextView.class);
		target.selectAll = Utils.findRequiredViewAsType(source, R.id.messages_action_select_all, "field 'selectAll'", TextView.class);
		target.messagesViewPager = Utils.findRequiredViewAsType(source, R.id.messages_view_pager, "field 'messagesViewPager'", ViewPager2.class);
		target.fabTinder = Utils.findRequiredViewAsType(source, R.id.messages_fab_tinder, "field 'fabTinder'", FloatingActionButton.class);
		target.fabBot = Utils.findRequiredViewAsType(source, R.id.messages_fab_bot, "field 'fabBot'", FloatingActionButton.class);
		target.fabNewChat = Utils.findRequiredViewAsType(source, R.id.messages_fab_new_chat, "field 'fabNewChat'", FloatingActionButton.class);
		target.fabFakeMMS = Utils.findRequiredViewAsType(source, R.id.messages_fake_mms_group, "field 'fabFakeMMS'", FloatingActionButton.class);
		target.toolBarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolBarTitle'", TextView.class);
		target.toolBarIcon = Utils.findRequiredViewAsType(source, R.id.toolbar_icon, "field 'toolBarIcon'", ImageView.class);
		target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.messages_app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
		target.appBarHeader = Utils.findRequiredViewAsType(source, R.id.messages_app_bar_header, "field 'appBarHeader'", LinearLayout.class);
		target.toolBarHolder = Utils.findRequiredViewAsType(source, R.id.toolbar_holder, "field 'toolBarHolder'", LinearLayout.class);
		target.messageTabHeadsLayout = Utils.findRequiredViewAsType(source, R.id.messages_tab_heads, "field 'messageTabHeadsLayout'", LinearLayout.class);
		// A view that is both a field and a click target is found once untyped. castView then
		// checks its type for the field, and the same reference gets the listener, so one lookup
		// serves both uses.
		view = Utils.findRequiredView(source, R.id.messages_sms_tab_head, "field 'smsTabHead' and method 'onNavigateToSMS'");
		target.smsTabHead = Utils.castView(view, R.id.messages_sms_tab_head, "field 'smsTabHead'", ImageView.class);
		view7f0a03d4 = view;
		// Debouncing drops a second tap that arrives before the first is handled, so a double tap
		// switches tabs only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNavigateToSMS();
			}
		});
		view = Utils.findRequiredView(source, R.id.messages_local_tab_head, "field 'localTabHead' and method 'onNavigateToLocal'");
		target.localTabHead = Utils.castView(view, R.id.messages_local_tab_head, "field 'localTabHead'", ImageView.class);
		view7f0a03d1 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNavigateToLocal();
			}
		});
		view = Utils.findRequiredView(source, R.id.messages_remote_tab_head, "field 'remoteTabHead' and method 'onNavigateToRemote'");
		target.remoteTabHead = Utils.castView(view, R.id.messages_remote_tab_head, "field 'remoteTabHead'", ImageView.class);
		view7f0a03d3 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNavigateToRemote();
			}
		});
	}

	@Override
	public void unbind() {
		Messages target = this.target;
		// Fails on a repeat call because target has already been set to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Nulling the fields lets the views be collected even if the Messages object outlives its
		// layout.
		target.messageEdit = null;
		target.conversationEdit = null;
		target.delete = null;
		target.share = null;
		target.bottomActions = null;
		target.memeiStatusBar = null;
		target.collapsingToolbarLayout = null;
		target.cancel = null;
		target.selectAll = null;
		target.messagesViewPager = null;
		target.fabTinder = null;
		target.fabBot = null;
		target.fabNewChat = null;
		target.fabFakeMMS = null;
		target.toolBarTitle = null;
		target.toolBarIcon = null;
		target.appBarLayout = null;
		target.appBarHeader = null;
		target.toolBarHolder = null;
		target.messageTabHeadsLayout = null;
		target.smsTabHead = null;
		target.localTabHead = null;
		target.remoteTabHead = null;

		// Each listener captures target, so it is cleared before the view references themselves
		// are dropped.
		view7f0a03d4.setOnClickListener(null);
		view7f0a03d4 = null;
		view7f0a03d1.setOnClickListener(null);
		view7f0a03d1 = null;
		view7f0a03d3.setOnClickListener(null);
		view7f0a03d3 = null;
	}
}
