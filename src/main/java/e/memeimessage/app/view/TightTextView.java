/*
 * A text view with emoji support that narrows its measured width to its widest laid-out line plus
 * compound padding, so wrapped text does not fill the whole available width.
 */
package e.memeimessage.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;

import com.vanniktech.emoji.EmojiTextView;

/**
 * An EmojiTextView which wraps the content as close as possible
 */
public class TightTextView extends EmojiTextView {

  private int paddingLeft;

  public TightTextView(Context context) {
    super(context);
  }

  public TightTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // It narrows only when the parent lets the view choose its width; an EXACTLY spec is kept as
    // given.
    if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
      Layout l = getLayout();
      if (l != null) {
        // Example: a widest line of 120.3 px with 8 px compound padding on each side gives
        // ceil(120.3) + 16 = 137; if the first pass measured 200, measurement runs again with an
        // AT_MOST 137 spec.
        int ljustWidth = (int) Math.ceil(getMaxLineWidth(l)) +
                  getCompoundPaddingLeft() +
                  getCompoundPaddingRight();
        paddingLeft = ljustWidth - getMeasuredWidth();

        if (ljustWidth < getMeasuredWidth()) {
          super.onMeasure(MeasureSpec.makeMeasureSpec(ljustWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  /**
   * Returns the width of the widest line, or 0 when the layout has no lines.
   */
  private float getMaxLineWidth(Layout layout) {
    float max_width = 0.0f;
    int lines = layout.getLineCount();
    for (int i = 0; i < lines; i++) {
      if (layout.getLineWidth(i) > max_width)
        max_width = layout.getLineWidth(i);
    }
    return max_width;
  }
}
