/*
 * Sends device info and ignores the response body. When the headers hold "TCOAUTH=" followed later
 * by a ';', the text between them is saved as the session auth token in AccountConfig.
 */
package app.repository

import app.network.AccountConfig
import app.network.ApiService2
import com.fentafen.athome.api.model.request.StoreDeviceInfoData

internal suspend fun storeDeviceInfoCoroutine(api: ApiService2, data: StoreDeviceInfoData) {
    val response = api.storeDeviceInfo(data)
    val headers = response.headers().toString()
    var location = headers.indexOf("TCOAUTH=")
    if (location != -1) {
        location += 8
        val end = headers.indexOf(";", location)
        if (end != -1) {
            val authToken = headers.substring(location, end)
            AccountConfig.setSessionAuthToken(authToken)
        }
    }
}
