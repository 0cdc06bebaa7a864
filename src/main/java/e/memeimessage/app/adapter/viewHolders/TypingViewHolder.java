/*
 * Shows the typing indicator by looping the animated drawable already set on the row's image view.
 * The animation starts once, in the constructor, not on each bind. Each time the drawable
 * finishes, its own end callback starts it again. Both the platform and support-library animated
 * vector types are handled. Any other drawable type is left as a still image.
 */
package e.memeimessage.app.adapter.viewHolders;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import e.memeimessage.app.R;

public class TypingViewHolder extends RecyclerView.ViewHolder {

    private AppCompatImageView typingView;
    private AnimationDrawable typingViewAnimation;

    public TypingViewHolder(View itemView) {
        super(itemView);
        typingView = itemView.findViewById(R.id.message_item_typing);
        // Starting here, not in a bind method, means the loop begins once for each holder and
        // keeps running while the holder is reused.
        animate(typingView);
    }

    public void animate(View view) {

        // The view must be an ImageView, or the cast fails.
        Drawable drawable = ((ImageView) view).getDrawable();

        if (drawable instanceof AnimatedVectorDrawable) { // for platform AnimatedVectorDrawable

            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;

            // Restarting from onAnimationEnd turns a single play of the drawable into an endless
            // loop.
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    avd.start();
                    super.onAnimationEnd(drawable);
                }
            });
            avd.start();
        } else

        if (drawable instanceof AnimatedVectorDrawableCompat) { // for VectorDrawableCompat

            AnimatedVectorDrawableCompat avd = (AnimatedVectorDrawableCompat) drawable;
            avd.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    avd.start();
                    super.onAnimationEnd(drawable);
                }
            });
            avd.start();
        }
    }
}
