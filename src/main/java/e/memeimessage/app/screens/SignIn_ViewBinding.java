/*
 * Connects a SignIn activity to its layout. The three provider buttons are stored in fields and
 * get click handlers that call initGoogleSign, initFacebookSign and initTwitter. The referrer and
 * terms text views are looked up into fields. unbind clears all of this and fails if it is called
 * twice.
 */
package e.memeimessage.app.screens;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import e.memeimessage.app.R;

public class SignIn_ViewBinding implements Unbinder {
	private SignIn target;

	/**
	 * Kept so unbind can detach the Google button's listener; the next two fields do the same for
	 * Facebook and Twitter.
	 */
	private View view7f0a04f1;

	private View view7f0a04f0;

	private View view7f0a04f3;

	/**
	 * Searches the decor view, so the content view must already be set, as SignIn.onCreate does
	 * before ButterKnife.bind.
	 */
	public SignIn_ViewBinding(SignIn target) {
		this(target, target.getWindow().getDecorView());
	}

	public SignIn_ViewBinding(final SignIn target, View source) {
		this.target = target;

		View view;
		// Found once and type-checked by castView for the field, then given the listener. It
		// throws if the id is missing.
		view = Utils.findRequiredView(source, R.id.sign_in_google_btn, "field 'googleBtn' and method 'initGoogleSign'");
		target.googleBtn = Utils.castView(view, R.id.sign_in_google_btn, "field 'googleBtn'", TextView.class);
		view7f0a04f1 = view;
		// Debouncing keeps a double tap from starting the Google flow twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.initGoogleSign();
			}
		});
		view = Utils.findRequiredView(source, R.id.sign_in_facebook_btn, "field 'facebookBtn' and method 'initFacebookSign'");
		target.facebookBtn = Utils.castView(view, R.id.sign_in_facebook_btn, "field 'facebookBtn'", TextView.class);
		view7f0a04f0 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.initFacebookSign();
			}
		});
		view = Utils.findRequiredView(source, R.id.sign_in_twitter_btn, "field 'twitterBtn' and method 'initTwitter'");
		target.twitterBtn = Utils.castView(view, R.id.sign_in_twitter_btn, "field 'twitterBtn'", TextView.class);
		view7f0a04f3 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.initTwitter();
			}
		});
		target.referrer = Utils.findRequiredViewAsType(source, R.id.sign_in_referrer, "field 'referrer'", TextView.class);
		target.checkBoxText = Utils.findRequiredViewAsType(source, R.id.termCheckBoxText, "field 'checkBoxText'", TextView.class);
	}

	@Override
	public void unbind() {
		SignIn target = this.target;
		// A repeat call fails because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.googleBtn = null;
		target.facebookBtn = null;
		target.twitterBtn = null;
		target.referrer = null;
		target.checkBoxText = null;

		// Each listener captures target, so removing them drops the buttons' hold on the activity.
		view7f0a04f1.setOnClickListener(null);
		view7f0a04f1 = null;
		view7f0a04f0.setOnClickListener(null);
		view7f0a04f0 = null;
		view7f0a04f3.setOnClickListener(null);
		view7f0a04f3 = null;
	}
}
