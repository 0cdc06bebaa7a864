/*
 * Text view for chat bubbles that appends fixed trailing characters to every text it shows and
 * shrinks its measured width to its widest wrapped line. setText adds the padding, and onMeasure
 * uses getMaxLineWidth to replace the default width whenever the parent does not fix it.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiTextView;

public class WhatsAppBubbleTextView extends EmojiTextView {

  char whitespacetry1 = '\u00A0';
  char whitespacetry = '\u2003';
  char whitespacetry2 = '\u2000';

  /**
   * Made of five characters taken from the fields above; whitespacetry1 is not part of it.
   */
  String whitespacePadding = Character.toString(whitespacetry) + Character.toString(whitespacetry) + Character.toString(whitespacetry) + Character.toString(whitespacetry2) + Character.toString(whitespacetry);

  private int paddingLeft;

  public WhatsAppBubbleTextView(Context context) {
    super(context);
  }

  public WhatsAppBubbleTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Every setText appends the padding, so getText returns the text plus five spaces. Null text
    // is treated as empty, and no padding is added before the padding field is initialized.
    CharSequence base = text == null ? "" : text;
    super.setText(whitespacePadding == null ? base : base + whitespacePadding, type);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // With an EXACTLY spec the parent dictates the width, so only AT_MOST or UNSPECIFIED widths
    // are tightened.
    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
      Layout layout = getLayout();
      if (layout != null) {
        // Example: a measured width of 300, a widest line of 200.4 and compound padding of 20 on
        // each side give ceil 201 + 40 = 241. That is under 300, so the view is measured again
        // with a cap of 241.
        int width = (int) Math.ceil(getMaxLineWidth(layout)) + getCompoundPaddingLeft() + getCompoundPaddingRight();
        paddingLeft = width - getMeasuredWidth();
        if (width < getMeasuredWidth()) {
          super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  /**
   * Returns the width of the longest laid-out line, or 0 when the layout has no lines.
   */
  private float getMaxLineWidth(Layout layout) {
    int lines = layout.getLineCount();
    float max = 0;
    for (int i = 0; i < lines; i++) {
      if (layout.getLineWidth(i) > max) {
        max = layout.getLineWidth(i);
      }
    }
    return max;
  }
}
