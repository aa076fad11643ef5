package app.repository

import android.os.Bundle
import app.network.ApiService2
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AnalyticsHelper
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

internal suspend fun sendTransactionTaskIdCoroutine(api: ApiService2, token: String, errorMessage: Ref.ObjectRef<String>) {
    val response = api.sendTransactionTaskId(token, true)
    AnalyticsHelper.info("Response: ", response.toString())
    val errorBody: String? = response.errorBody()?.string()
    AnalyticsHelper.info("Error Body: ", errorBody)

    // If the error body is not valid JSON, the message is left as is and navigation
    // still proceeds.
    if (!errorBody.isNullOrEmpty()) {
        try {
            val returnIdAsJson = JSONObject(errorBody)
            if (returnIdAsJson.has("m_FIErrorMessage")) {
                // Appends to the caller's message, e.g. "Failed" becomes "Failed: <server text>".
                errorMessage.element += ": ${returnIdAsJson.getString("m_FIErrorMessage")}"
            }
        } catch (e: JSONException) {
            AnalyticsHelper.warn("Atomic_SDK", "Error body is not JSON")
        }
    }

    // Both branches send a navigation script to pageScriptSubject; only failure also logs a
    // TTImportFailed analytics event carrying the message.
    if (response.isSuccessful) {
        AnalyticsHelper.info("Atomic_SDK", "Atomic Import: Success")
        AppRepository.getPageScriptSubject().onNext("javascript:PageActions.NavigateUrl('../FentaFen.TaxApplication.Presentation.Proforma/TTImportSuccess.hrbx');")
    } else {
        val bundle = Bundle()
        bundle.putString("failure_reason", errorMessage.element)
        val firebaseAnalytics = AppConfig.getFirebaseAnalytics()
        firebaseAnalytics.logEvent("TTImportFailed", bundle)
        AnalyticsHelper.warn("Atomic_SDK", "Atomic Import Error : ${errorMessage.element}")
        AppRepository.getPageScriptSubject().onNext("javascript:PageActions.NavigateUrl('../FentaFen.TaxApplication.Presentation.Proforma/TTFailureScreen.hrbx');")
    }
}
