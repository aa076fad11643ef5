// Stand-in for Adobe Experience Platform Identity (com.adobe.marketing.mobile:identity), which is
// not served here. There is no visitor service, so URLs are handed back unchanged.
package com.adobe.marketing.mobile

object Identity {
    @JvmStatic
    fun extensionVersion(): String = "stand-in"

    @JvmStatic
    fun appendVisitorInfoForURL(baseURL: String, callback: AdobeCallback<String>) {
        callback.call(baseURL)
    }
}
