/*
 * Turns a mobile-config response into a new ApplicationSettings and stores it in the shared ref
 * and in TaxPrepMobileObjects. It is then published on settingsSubject. Null string fields become
 * empty strings; the OA-upgrade flag is passed through unchanged.
 */
package app.repository

import com.fentafen.athome.api.model.response.GetMobileConfigResponse
import com.fentafen.athome.data.ApplicationSettings
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.util.AppConfig
import app.analytics.ErrorReporter
import io.reactivex.observers.DisposableObserver
import kotlin.jvm.internal.Ref

class GetMobileConfigObserver internal constructor(private val settingsRef: Ref.ObjectRef<ApplicationSettings?>) : DisposableObserver<GetMobileConfigResponse>() {
        override fun onNext(mobileConfigResponse: GetMobileConfigResponse) {
            // Each response replaces any earlier object in the ref, so a caller reading
            // settingsRef sees only the latest config.
            settingsRef.element = ApplicationSettings()

            settingsRef.element?.setMinAppVersion(mobileConfigResponse.mobileAndroidHybridMinVersion ?: "")
            settingsRef.element?.setTaxYear(mobileConfigResponse.taxYear ?: "")
            settingsRef.element?.setExtensionEnabled(mobileConfigResponse.extensionEnabled ?: "")
            settingsRef.element?.setAmendmentEnabled(mobileConfigResponse.amendmentEnabled ?: "")
            settingsRef.element?.setOffSeason(mobileConfigResponse.iPadOffSeasonFlag ?: "")
            settingsRef.element?.setOaUpgradeSupported(mobileConfigResponse.isOAUpgradeSupported)
            settingsRef.element?.setExtensionLastDay(mobileConfigResponse.awLastDay ?: "")
            // Ping is enabled only for the text "true" in any letter case, e.g. "TRUE"; "yes" or
            // "1" turn it off.
            AppConfig.setPingEnabled(mobileConfigResponse.isPingEnabled.equals("true", ignoreCase = true))

            TaxPrepMobileObjects.getInstance().setSettings(settingsRef.element)
            AppRepository.settingsSubject.onNext(settingsRef.element!!)
        }

        override fun onError(e: Throwable) {
            // On failure isLoading is set to true and the error is reported; settingsSubject
            // receives nothing.
            AppRepository.isLoading.value = true
            ErrorReporter.report(e)
        }

        override fun onComplete() {}
    }
