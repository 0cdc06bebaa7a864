/*
 * A dialog with three seek bars for the header, bottom and bubble transparency values kept under
 * the record-video preference keys, each showing its value in a label. The constructor binds the
 * views, installs listeners, loads the saved values and shows itself. OK writes all three current
 * values back, while cancel dismisses without saving.
 */
package e.memeimessage.app.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import e.memeimessage.app.R;
import e.memeimessage.app.constants.SharedPreferences;

public class TransparencyPopup extends Dialog {

  @BindView(R.id.dialog_transparency_cancel)
  TextView mCancel;

  @BindView(R.id.dialog_transparency_ok)
  TextView mOk;

  @BindView(R.id.dialog_transparency_header)
  SeekBar mHeaderTransparency;

  @BindView(R.id.dialog_transparency_header_transparency_text)
  TextView mHeaderTransparencyText;

  @BindView(R.id.dialog_transparency_bottom)
  SeekBar mBottomTransparency;

  @BindView(R.id.dialog_transparency_bottom_transparency_text)
  TextView mBottomTransparencyText;

  @BindView(R.id.dialog_transparency_bubble)
  SeekBar mBubbleTransparency;

  @BindView(R.id.dialog_transparency_bubble_transparency_text)
  TextView mBubbleTransparencyText;

  public TransparencyPopup(Context context) {
    super(context);
    LayoutInflater mInflater = getLayoutInflater();
    View view = mInflater.inflate(R.layout.dialog_transparency_settings, null, false);
    setContentView(view);
    // Binding on the dialog searches its window, which finds the views only because setContentView
    // has already attached the inflated layout.
    ButterKnife.bind(this);

    // The label updates on every progress change, including the setProgress calls made by
    // populateInitialValues.
    mHeaderTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Joining with an empty string turns the int into text; passing the int alone to setText
        // would be read as a string resource id.
        mHeaderTransparencyText.setText("" + seekBar.getProgress());
      }

      // Touch start and stop are left empty because only progress changes matter here.
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    mBottomTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        mBottomTransparencyText.setText("" + seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    mBubbleTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        mBubbleTransparencyText.setText("" + seekBar.getProgress());
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    // Values are saved only here, so dragging and then cancelling leaves the preferences
    // unchanged.
    mOk.setOnClickListener((view1 -> {
      Prefs.putInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, mBottomTransparency.getProgress());
      Prefs.putInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, mHeaderTransparency.getProgress());
      Prefs.putInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, mBubbleTransparency.getProgress());
      dismiss();
    }));

    mCancel.setOnClickListener(view1 -> dismiss());
    // Runs after the listeners are set, so loading values also fires them when progress actually
    // changes.
    populateInitialValues();
    show();
  }

  public void populateInitialValues() {
    // Each value defaults to 0 when nothing has been saved yet.
    int headerTransValue = Prefs.getInt(SharedPreferences.RECORD_VIDEO_HEADER_TRANSPARENCY, 0);
    int bottomTransValue = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BOTTOM_TRANSPARENCY, 0);
    int bubbleTransValue = Prefs.getInt(SharedPreferences.RECORD_VIDEO_BUBBLE_TRANSPARENCY, 0);
    mHeaderTransparency.setProgress(headerTransValue);
    mBottomTransparency.setProgress(bottomTransValue);
    mBubbleTransparency.setProgress(bubbleTransValue);
    // Writing the labels directly keeps them right even when setProgress leaves the progress
    // unchanged (such as 0 onto 0) and no callback fires.
    mHeaderTransparencyText.setText("" + headerTransValue);
    mBottomTransparencyText.setText("" + bottomTransValue);
    mBubbleTransparencyText.setText("" + bubbleTransValue);
  }


}
