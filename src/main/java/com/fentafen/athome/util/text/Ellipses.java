/*
 * Animates a three-dot "..." label by making one dot bold at a time and moving the bold dot along
 * in a loop. A runnable posted on the view's handler rebuilds the styled text on each tick,
 * advances the shared highlight index and posts itself again. Attaching to a window starts the
 * loop, and detaching cancels it.
 */
package com.fentafen.athome.util.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class Ellipses extends AppCompatTextView {
    private int highlightIndex;
    private long characterDelay = 500L;
    private final Handler handler = new Handler();
    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            SpannableStringBuilder builder = new SpannableStringBuilder("...");
            builder.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    highlightIndex,
                    highlightIndex + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            setText(builder);

            // With the three-character text, the index steps 0, 1, 2 and then wraps back to 0,
            // because 2 equals the length minus one.
            if (highlightIndex < builder.length() - 1) {
                highlightIndex++;
            } else {
                highlightIndex = 0;
            }
            // A delay changed through setCharacterDelay only takes effect from this post onward,
            // because the tick already queued keeps its old delay.
            handler.postDelayed(animationRunnable, characterDelay);
        }
    };

    public void setCharacterDelay(long characterDelay) {
        this.characterDelay = characterDelay;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing any queued tick first keeps a repeated attach from running two loops at once,
        // which would move the bold dot twice per delay.
        handler.removeCallbacks(animationRunnable);
        handler.post(animationRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationRunnable);
        super.onDetachedFromWindow();
    }

    public Ellipses(Context context) {
        super(context);

        // Make sure the text starts with "...", even if this view gets inflated from xml.
        setText("...");
    }

    public Ellipses(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Make sure the text starts with "...", even if this view gets inflated from xml.
        setText("...");
    }
}
