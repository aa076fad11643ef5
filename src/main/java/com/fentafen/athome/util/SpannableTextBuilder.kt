/*
 * Builds styled text from a plain string. buildSpannable stacks the colour, typeface, bold and
 * size spans described by SpannableInfo entries, and buildWithHeader puts a plain header before a
 * string coloured from start to end.
 */
package com.fentafen.athome.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

object SpannableTextBuilder {
    /**
     * Mutates and returns the same SpannableString; a color of 0 and a size of -1 each mean no
     * span. start and end must lie inside the string, or setSpan throws IndexOutOfBoundsException.
     * Size is in dp, because AbsoluteSizeSpan gets true for its dip flag.
     */
    private fun applySpans(spannableInfo: SpannableInfo, spannableString: SpannableString):SpannableString {

        if (spannableInfo.color() != 0) {
            spannableString.setSpan(ForegroundColorSpan(spannableInfo.color()), spannableInfo.start(), spannableInfo.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (spannableInfo.typeface() != null){
            spannableString.setSpan(spannableInfo.typeface()?.let { CustomTypefaceSpan("", it) },
                                      spannableInfo.start(), spannableInfo.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        if (spannableInfo.isBold()) {
            spannableString.setSpan(StyleSpan(Typeface.BOLD), spannableInfo.start(), spannableInfo.end(), 0)
        }

        if (spannableInfo.size() != -1) {
            spannableString.setSpan(AbsoluteSizeSpan(spannableInfo.size(), true), spannableInfo.start(),
                spannableInfo.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return spannableString
    }

    /**
     * A null string yields an empty builder and the info list is ignored; later entries add spans
     * on top of earlier ones.
     */
    fun buildSpannable(string: String?, spannableInfoList: List<SpannableInfo>):SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val spannableString = string?.let { SpannableString(it) }
        if(spannableString != null){
            for(spannableInfo in spannableInfoList){
                applySpans(spannableInfo, spannableString)
            }
        }
        return builder.append(spannableString ?: "")
    }

    /**
     * A null string leaves only the header in the result.
     */
    fun buildWithHeader(header: String, string: String?, color: Int):SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.append(header)
        val spannableString = string?.let { SpannableString(it) }
        spannableString?.setSpan(ForegroundColorSpan(color), 0, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder.append(spannableString ?: "")
    }
}
