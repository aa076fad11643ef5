package app.repository

import com.fentafen.athome.MobileApplication

object AppStoreLinks {

    fun getStoreUrl(): String {
        // Amazon devices open their own store with this app's package name.
        return if (MobileApplication.isAmazonDevice()) {
            "amzn://apps/android?p=" + MobileApplication.getAppContext().packageName
        } else {
            "market://details?id=com.fentafen.AtHome"
        }
    }
}
