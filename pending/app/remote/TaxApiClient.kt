package app.remote

import app.analytics.ErrorReporter
import app.network.ApiClient
import app.network.ApiService2
import app.repository.AppRepository
import cj.e0_2
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.request.PerformOCRData
import com.fentafen.athome.api.model.request.SaveFeedBackData
import com.fentafen.athome.api.model.response.PerformOCRResponse
import com.fentafen.athome.data.OCRTCXResults
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import ne.b_2
import qk.j_2
import ud.i_2
import ud.l_2

object TaxApiClient {
    lateinit var apiInterface: ApiService2
    /**
     * Every outcome of createPeekToken and checkPeekToken (success, error and completion) pushes
     * true here, so a subscriber hears of the end of the call but not whether it worked.
     */
    var peekTokenSubject: b_2<Boolean> = ne.a_2.z()
        private set
    /**
     * Fetches a new peek token, stores it, then signals peekTokenSubject. Errors are reported, not
     * thrown.
     */
    fun createPeekToken() {
        // apiInterface is set again at the start of every method here, so no method reads the
        // lateinit before it is set.
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)
        apiInterface.createPeekToken().u(
            me.a_2.b()
        ).p(
            me.a_2.b()
        ).c(object : ke.a_2<String>() {
            override fun onError(e: Throwable) {
                ErrorReporter.report(e)
                peekTokenSubject.b(true)
            }

            override fun onComplete() {
                peekTokenSubject.b(true)
            }

            /**
             * takes response object and saves it to local
             *
             * @param token response object
             */
            override fun b(token: String) {
                AnalyticsHelper.log(
                    "HRBTaxPrep",
                    "CreatePeekToken received"
                )
                // The token is stored before the signal below, so a listener reacting to it can
                // already read the new token.
                AppPreferences.putString("peek-token", token)
                peekTokenSubject.b(true)
            }
        })
    }

    /**
     * Sends the stored peek token, or an empty string if none is stored.
     */
    fun checkPeekToken() {
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)
        apiInterface.checkPeekToken(
            AppPreferences.getString("peek-token", "")
        ).p(
            me.a_2.b()
        ).u(
            me.a_2.b()
        ).c(object : ke.a_2<String>() {
            override fun onError(e: Throwable) {
                ErrorReporter.report(e)
                peekTokenSubject.b(true)
            }

            override fun onComplete() {
                peekTokenSubject.b(true)
            }

            override fun b(result: String) {
                // Only a "true" reply, in any letter case, clears the stored token. Any other
                // reply leaves it in place.
                if (result.equals("true", ignoreCase = true)) {
                    AppPreferences.putString("peek-token", null)
                }
                peekTokenSubject.b(true)
            }
        })
    }

    fun performOCR(performOCRData: PerformOCRData): i_2<OCRTCXResults> {
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)

        return apiInterface.performOCR(performOCRData)
            .i { performOCRResponse: PerformOCRResponse ->
                toOcrResults(
                    performOCRResponse
                )
            }
            .g { throwable: Throwable -> logOcrError(throwable) }
    }

    private fun toOcrResults(performOCRResponse: PerformOCRResponse): l_2<OCRTCXResults> {
        val ocrResultData = OCRTCXResults()
        // The result starts as a success and is turned into a failure below only when no updated
        // tax data XML came back. smartImportSuccess is copied either way.
        ocrResultData.setPerformOcrResult(true)
        ocrResultData.setSmartImportSuccess(
            performOCRResponse.smartImportSuccess
        )
        if (performOCRResponse.updatedTaxDataXml == null) {
            ocrResultData.setReason(
                MobileApplication.getAppContext()
                    .getString(R.string.imported_form_not_returned)
            )
            ocrResultData.setPerformOcrResult(false)
        }
        return i_2.o(ocrResultData)
    }

    private fun logOcrError(throwable: Throwable) {
        AnalyticsHelper.log(
            "HRBTaxPrep",
            "PerformOCR error=$throwable"
        )
    }

    /**
     * The reply and any error are ignored.
     */
    fun saveFeedBack(saveFeedBackData: SaveFeedBackData) {
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)
        apiInterface.saveFeedBack(saveFeedBackData).u(me.a_2.a())
            .p(me.a_2.b()).c(object : ke.a_2<e0_2>() {
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                override fun b(responseBody: e0_2) {}
            })
    }

    fun checkSession() {
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)
        apiInterface.checkSession().p(
            me.a_2.a()
        ).u(
            me.a_2.b()
        ).c(object : ke.a_2<Void>() {
            override fun onError(e: Throwable) {
                // Only a j_2 error whose a() is 401 or 403 pushes true to the save subject. Every
                // other error is dropped without a trace.
                if (e is j_2) {
                    if (e.a() == 401 || e.a() == 403) {
                        AppRepository.getSaveSubject().b(true)
                    }
                }
            }

            override fun onComplete() {}
            override fun b(aVoid: Void) {}
        })
    }
}
