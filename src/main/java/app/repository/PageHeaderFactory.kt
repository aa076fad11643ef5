package app.repository

import app.promo.PromoInfo
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication

/**
 * Factory for creating page header promo information.
 */
object PageHeaderFactory {

    /**
     * Creates a promo info object with the application's standard page header.
     *
     * @return PromoInfo with standard header text
     */
    fun createHeader(): PromoInfo {
        // A new PromoInfo is built on every call.
        val headerText = getStringResource(R.string.atp_text_header)
        return PromoInfo(headerText)
    }

    /**
     * Retrieves a string resource from the application resources.
     *
     * @param stringId The string resource ID
     * @return The string value
     */
    private fun getStringResource(stringId: Int): String {
        // Resources come from MobileApplication, so callers need no context of their own.
        return MobileApplication.getAppResources().getString(stringId)
    }
}
