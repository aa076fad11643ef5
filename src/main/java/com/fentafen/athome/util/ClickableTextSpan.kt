package com.fentafen.athome.util

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

/**
 * This span sends clicks to an optional listener and sets underlining. Color and size come from
 * separate spans added in applyClickableSpan.
 */
class ClickableTextSpan(underline: Boolean, listener: ClickListener?) : ClickableSpan() {
    interface ClickListener {
        fun onSpanClick()
    }

    companion object {
        /**
         * Makes the first occurrence of a string in a TextView clickable and underlined.
         *
         * @param anchorTextView The TextView containing the clickable string.
         * @param clickableText  The string that should be clickable.
         * @param textColor      The color of the clickable string.
         * @param textSize       The size of the clickable string, ignored if not positive.
         * @param listener       Click listener, its onSpanClick() is executed on click.
         */
        fun setClickableSpan(
            anchorTextView: TextView, clickableText: String, textColor: Int, textSize: Int, listener: ClickListener) {
            applyClickableSpan(anchorTextView, clickableText, textColor, textSize, true, listener)
        }

        /**
         * Makes the first occurrence of a string in a TextView clickable and underlined.
         *
         * @param anchorTextView The TextView containing the clickable string.
         * @param clickableText  The string that should be clickable.
         * @param textColor      The color of the clickable string.
         * @param listener       Click listener, its onSpanClick() is executed on click.
         */
        fun setClickableSpan(
            anchorTextView: TextView, clickableText: String, textColor: Int, listener: ClickListener) {
            // A textSize of 0 leaves the size unchanged.
            applyClickableSpan(anchorTextView, clickableText, textColor, 0, true, listener)
        }

        /**
         * Makes the first occurrence of a string in a TextView clickable.
         * Does nothing if the string is not found. Sets a LinkMovementMethod on the TextView if needed.
         *
         * @param anchorTextView The TextView containing the clickable string.
         * @param clickableText  The string that should be clickable.
         * @param textColor      The color of the clickable string.
         * @param textSize       The size of the clickable string, ignored if not positive.
         * @param withUnderline  Whether the clickable string is underlined.
         * @param listener       Click listener, its onSpanClick() is executed on click when not null.
         */
        fun applyClickableSpan(
            anchorTextView: TextView, clickableText: String, textColor: Int, textSize: Int,
            withUnderline: Boolean, listener: ClickListener?) {
            val textFromTextView = anchorTextView.text
            val completeText = textFromTextView.toString()
            val clickableTextSpan = ClickableTextSpan(withUnderline, listener)
            // Only the first case-sensitive match is used. An empty clickableText matches at 0 and
            // yields an empty span range.
            val startIndex = completeText.indexOf(clickableText)
            val endIndex = startIndex + clickableText.length
            if (startIndex == -1) return

            // make clickable
            if (textFromTextView is Spannable) {
                textFromTextView.setSpan(clickableTextSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textFromTextView.setSpan(
                    ForegroundColorSpan(textColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // change text size
                if (textSize > 0) {
                    // The second argument true makes the size density-independent pixels.
                    textFromTextView.setSpan(
                        AbsoluteSizeSpan(textSize, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else {
                val spanText = SpannableString.valueOf(textFromTextView)
                spanText.setSpan(clickableTextSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanText.setSpan(
                    ForegroundColorSpan(textColor), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // change text size
                if (textSize > 0) {
                    spanText.setSpan(AbsoluteSizeSpan(textSize, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                anchorTextView.text = spanText
            }
            // Without LinkMovementMethod, touches never reach onClick. The check avoids replacing
            // one that is already set.
            if (anchorTextView.movementMethod !is LinkMovementMethod) {
                anchorTextView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    override fun onClick(widget: View) {
        objectListener?.onSpanClick()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // This runs after super, so the underline setting overrides the default link underline.
        ds.isUnderlineText = objectHasUnderLine
    }

    private val objectHasUnderLine: Boolean
    private val objectListener: ClickListener?


    init {
        objectHasUnderLine = underline
        objectListener = listener
    }
}
