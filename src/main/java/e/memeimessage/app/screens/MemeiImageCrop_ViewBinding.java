/*
 * Connects a MemeiImageCrop screen to its layout. The constructor looks up the crop view and
 * status bar into the screen's fields, then gives the back, remove-background, flip, rotate and
 * done buttons click handlers that call the matching screen methods. unbind reverses all of this
 * and may run only once per binding.
 */
package e.memeimessage.app.screens;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.theartofdev.edmodo.cropper.CropImageView;

import e.memeimessage.app.R;
import e.memeimessage.app.view.MemeiStatusBar;

public class MemeiImageCrop_ViewBinding implements Unbinder {
	private MemeiImageCrop target;

	/**
	 * Holds the back button so unbind can later detach its listener; the other four view fields
	 * below do the same for their buttons.
	 */
	private View view7f0a0061;

	private View view7f0a0065;

	private View view7f0a0064;

	private View view7f0a0066;

	private View view7f0a0063;

	/**
	 * Uses the window's decor view as the search root, so the screen's content view must already
	 * be set when this runs.
	 */
	public MemeiImageCrop_ViewBinding(MemeiImageCrop target) {
		this(target, target.getWindow().getDecorView());
	}

	public MemeiImageCrop_ViewBinding(final MemeiImageCrop target, View source) {
		this.target = target;

		View view;
		// Throws if the id is not found under source or the view is not a CropImageView, so a
		// broken layout fails at bind time.
		target.cropImageView = Utils.findRequiredViewAsType(source, R.id.advanced_cropper_crop_view, "field 'cropImageView'", CropImageView.class);
		target.statusBar = Utils.findRequiredViewAsType(source, R.id.advanced_cropper_status_bar, "field 'statusBar'", MemeiStatusBar.class);
		view = Utils.findRequiredView(source, R.id.advanced_cropper_back, "method 'onBack'");
		view7f0a0061 = view;
		// The debouncing listener drops a repeat tap that arrives before the current one is
		// handled, so a quick double tap calls onBack once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onBack();
			}
		});
		view = Utils.findRequiredView(source, R.id.advanced_cropper_remove_bg, "method 'onRemoveBG'");
		view7f0a0065 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRemoveBG();
			}
		});
		view = Utils.findRequiredView(source, R.id.advanced_cropper_flip_horizontally, "method 'onFlip'");
		view7f0a0064 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onFlip();
			}
		});
		view = Utils.findRequiredView(source, R.id.advanced_cropper_rotate, "method 'onRotate'");
		view7f0a0066 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onRotate();
			}
		});
		view = Utils.findRequiredView(source, R.id.advanced_cropper_done, "method 'onDone'");
		view7f0a0063 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onDone();
			}
		});
	}

	@Override
	public void unbind() {
		MemeiImageCrop target = this.target;
		// A second call fails here because the first call already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.cropImageView = null;
		target.statusBar = null;

		// Each anonymous listener captures target, so removing them stops the buttons from keeping
		// the screen reachable.
		view7f0a0061.setOnClickListener(null);
		view7f0a0061 = null;
		view7f0a0065.setOnClickListener(null);
		view7f0a0065 = null;
		view7f0a0064.setOnClickListener(null);
		view7f0a0064 = null;
		view7f0a0066.setOnClickListener(null);
		view7f0a0066 = null;
		view7f0a0063.setOnClickListener(null);
		view7f0a0063 = null;
	}
}
