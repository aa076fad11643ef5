/*
 * Decides which optional banners the file menu shows and returns them as a FileInfo holding an
 * extension banner and an amendment banner, each possibly null. Application settings are read only
 * for a logged-in user whose filing type is not TFM, and otherwise both banners are null. The
 * extension banner also requires that filing is not complete, and the amendment banner does not
 * depend on completion.
 */
package app.repository

import android.text.SpannableStringBuilder
import app.model.EFileStatus2
import app.model.FedInterviewProgress
import app.model.FileInfo
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.data.ApplicationSettings
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.util.ProductCode
import com.fentafen.athome.util.SpannableTextBuilder

object FileMenuBannerFactory {

    /**
     * Complete only when the federal interview is COMPLETED, the status count is not -1, and the
     * e-file status is ready, transmitted, accepted or rejected. Any other progress counts as
     * incomplete.
     */
    private val isFilingComplete: Boolean
        get() {
            val progress = UserDataManager.getFedInterviewProgress()
            val status = UserDataManager.getEFileStatus()

            return when (progress) {
                FedInterviewProgress.COMPLETED -> {
                    if (UserDataManager.getStatusCount() == -1) {
                        false
                    } else {
                        status == EFileStatus2.E_FILE_STATUS_READY ||
                                status == EFileStatus2.E_FILE_TRANSMITTED ||
                                status == EFileStatus2.E_FILE_ACCEPTED ||
                                status == EFileStatus2.E_FILE_REJECTED
                    }
                }
                else -> false
            }
        }

    private fun buildFileBanner(appSettings: ApplicationSettings): SpannableStringBuilder? {
        var text: SpannableStringBuilder? = null
        // The extension banner appears only when extensions are enabled, and only when no extension
        // is filed and the user is neither linked nor in the dov flow.
        if (appSettings.isExtensionEnabled) {
            if (!UserDataManager.isExtensionFiled() &&
                !UserDataManager.isLinked() &&
                !UserDataManager.isDovFlow()
            ) {
                text = SpannableTextBuilder.buildWithHeader("", getString(R.string.file_extension), getColor(R.color.black))
            }
        }
        return text
    }

    /**
     * Both helpers resolve ids against the application-wide resources rather than an activity
     * context.
     */
    private fun getColor(colorId: Int): Int {
        return MobileApplication.getResource().getColor(colorId)
    }

    private fun getString(stringId: Int): String {
        return MobileApplication.getResource().getString(stringId)
    }

    val banners: FileInfo
        get() {
            val complete = isFilingComplete

            val appSettings: ApplicationSettings? =
                if (FeatureFlags.isLoggedIn() && UserDataManager.getFilingType() !== ProductCode.TFM) {
                    TaxPrepMobileObjects.getInstance().getSettings()
                } else {
                    null
                }

            var extensionBanner: SpannableStringBuilder? = null
            var amendmentBanner: SpannableStringBuilder? = null

            if (appSettings != null) {
                if (!complete) {
                    extensionBanner = buildFileBanner(appSettings)
                }

                // Depends only on the settings flag and on the user not being in the dov flow.
                if (appSettings.isAmendmentAllowed && !UserDataManager.isDovFlow()) {
                    amendmentBanner = SpannableTextBuilder.buildWithHeader("", getString(R.string.file_amendment), getColor(R.color.black))
                }
            }

            return FileInfo(extensionBanner, amendmentBanner)
        }
}
