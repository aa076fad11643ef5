/*
 * Builds a TenFortyModel from a resource string, styling one character range with a medium
 * typeface and dark green color through SpannableTextBuilder.
 */
package app.repository

import app.model.TenFortyModel
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.SpannableInfo
import com.fentafen.athome.util.SpannableTextBuilder

class TenFortyTextProvider {

    private fun getColor(colorId: Int): Int {
        return MobileApplication.getResource().getColor(colorId)
    }

    private fun getResourceString(stringId: Int): String {
        return MobileApplication.getResource().getString(stringId)
    }

    fun createSummary(): TenFortyModel {
        val spans = ArrayList<SpannableInfo>()
        // The range 5 to 13 is applied to whatever the string resource contains, so changing that
        // text can shift which words get styled.
        spans.add(SpannableInfo(5, 13, AppConfig.getTypeface(AppConfig.FontFamily.ROBOTO_MEDIUM), true, getColor(R.color.hrb_dark_green), -1))

        val text = getResourceString(R.string.view_ten_forty_pdf_text)
        val charSequence = SpannableTextBuilder.buildSpannable(text, spans)
        return TenFortyModel(charSequence)
    }
}
