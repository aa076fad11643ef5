/*
 * Wraps calls to the tax service: creating and checking a stored peek token, running OCR on a
 * submitted form, sending feedback and probing the session. The peek-token calls report through
 * peekTokenSubject, which gets true on every onNext, onComplete and onError, so one call can emit
 * more than once and only signals that it ended. performOCR alone returns an Observable, mapping
 * each response into an OCRTCXResults; the other methods subscribe themselves and return nothing.
 * checkSession forwards 401 and 403 responses to the repository's save subject. Each method
 * recreates apiInterface, so any of them may be called first.
 */
package app.remote

import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import io.reactivex.ObservableSource

import io.reactivex.observers.DisposableObserver

import io.reactivex.subjects.PublishSubject

import okhttp3.ResponseBody

import io.reactivex.Observable

import io.reactivex.subjects.Subject

import app.analytics.ErrorReporter
import app.network.ApiClient
import app.network.ApiService2
import app.repository.AppRepository
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.request.PerformOCRData
import com.fentafen.athome.api.model.request.SaveFeedBackData
import com.fentafen.athome.api.model.response.PerformOCRResponse
import com.fentafen.athome.data.OCRTCXResults
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences

object TaxApiClient {
    /** Java callers reach this object as `TaxApiClient.instance`. */
    @JvmField
    val instance: TaxApiClient = this

    lateinit var apiInterface: ApiService2
    /**
     * This is a PublishSubject, so a subscriber gets only emissions made after it subscribes and
     * must subscribe before calling createPeekToken or checkPeekToken. The private setter means
     * only this object replaces it.
     */
    var peekTokenSubject: Subject<Boolean> = PublishSubject.create()
        private set
    fun createPeekToken() {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)
        apiInterface.createPeekToken().subscribeOn(Schedulers.computation()
        ).observeOn(Schedulers.computation()
        ).subscribe(object : DisposableObserver<String>() {
            override fun onError(e: Throwable) {
                ErrorReporter.report(e)
                // An error is reported and still emits true, the same value as success, so a
                // listener cannot tell failure from success by the value.
                peekTokenSubject.onNext(true)
            }

            override fun onComplete() {
                peekTokenSubject.onNext(true)
            }

            /**
             * takes response object and saves it to local
             *
             * @param token response object
             */
            override fun onNext(token: String) {
                AnalyticsHelper.log(
                    "HRBTaxPrep",
                    "CreatePeekToken received"
                )
                // Saves the token under the key that checkPeekToken later reads.
                AppPreferences.putString("peek-token", token)
                peekTokenSubject.onNext(true)
            }
        })
    }

    fun checkPeekToken() {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)
        // Sends the token saved by createPeekToken; if none is stored, the default given to
        // getString is sent instead.
        apiInterface.checkPeekToken(
            AppPreferences.getString("peek-token", "")
        ).observeOn(Schedulers.computation()
        ).subscribeOn(Schedulers.computation()
        ).subscribe(object : DisposableObserver<String>() {
            override fun onError(e: Throwable) {
                ErrorReporter.report(e)
                peekTokenSubject.onNext(true)
            }

            override fun onComplete() {
                peekTokenSubject.onNext(true)
            }

            override fun onNext(result: String) {
                // A case-insensitive "true" reply, such as "TRUE" or "True", clears the stored
                // token by writing null. Any other reply leaves it in place.
                if (result.equals("true", ignoreCase = true)) {
                    AppPreferences.putString("peek-token", null)
                }
                peekTokenSubject.onNext(true)
            }
        })
    }

    fun performOCR(performOCRData: PerformOCRData): Observable<OCRTCXResults> {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)

        // flatMap wraps each response in a one-item Observable. A request error passes through
        // doOnError for logging and still reaches the subscriber. No schedulers are set here, so
        // the caller chooses them.
        return apiInterface.performOCR(performOCRData)
            .flatMap { performOCRResponse: PerformOCRResponse ->
                toOcrResults(
                    performOCRResponse
                )
            }
            .doOnError { throwable: Throwable -> logOcrError(throwable) }
    }

    /**
     * Starts with the OCR result set to true and copies smartImportSuccess. A null
     * updatedTaxDataXml flips the result to false and sets the localized
     * imported-form-not-returned reason. A response that has XML but a false smartImportSuccess
     * still yields a result of true.
     */
    private fun toOcrResults(performOCRResponse: PerformOCRResponse): ObservableSource<OCRTCXResults> {
        val ocrResultData = OCRTCXResults()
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
        return Observable.just(ocrResultData)
    }

    private fun logOcrError(throwable: Throwable) {
        AnalyticsHelper.log(
            "HRBTaxPrep",
            "PerformOCR error=$throwable"
        )
    }

    /**
     * The response and any error are discarded, so the caller learns nothing about the outcome.
     */
    fun saveFeedBack(saveFeedBackData: SaveFeedBackData) {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)
        apiInterface.saveFeedBack(saveFeedBackData).subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation()).subscribe(object : DisposableObserver<ResponseBody>() {
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                override fun onNext(responseBody: ResponseBody) {}
            })
    }

    /**
     * Only onError acts; a successful response or completion does nothing.
     */
    fun checkSession() {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)
        apiInterface.checkSession().observeOn(Schedulers.io()
        ).subscribeOn(Schedulers.computation()
        ).subscribe(object : DisposableObserver<Void>() {
            override fun onError(e: Throwable) {
                // Only a HttpException error whose a() is 401 or 403 pushes true to the save subject. Every
                // other error is dropped without a trace.
                if (e is HttpException) {
                    if (e.code() == 401 || e.code() == 403) {
                        AppRepository.getSaveSubject().onNext(true)
                    }
                }
            }

            override fun onComplete() {}
            override fun onNext(aVoid: Void) {}
        })
    }
}
