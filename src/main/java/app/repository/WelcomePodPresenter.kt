/*
 * Builds the greeting, description and call-to-action text for the home screen welcome pod from
 * app resources, stored preferences and the user's tax return status. The constructor fills the
 * three text fields with non-authenticated defaults. getSignedInState then overwrites those fields
 * step by step: first by first name, then by access count, then by the mapped return status, so
 * later steps win over earlier ones. Because the fields live on the instance, a second call starts
 * from whatever the previous call left behind. getDefaultState works on local copies instead, and
 * both public methods may mark a sign-in prompt as pending.
 */
package app.repository

import android.text.SpannableStringBuilder

import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.data.ApplicationSettings
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.SpannableTextBuilder

import app.model.EFileStatus2 as EFileStatus
import app.model.PodUiModel

import java.util.ArrayList
import java.util.Calendar

class WelcomePodPresenter {

    /**
     * Visibility flag handed to PodUiModel by getSignedInState; it starts false and the status
     * branches only ever assign false to it.
     */
    private var showPod = false
    private var greeting: SpannableStringBuilder
    private var description: String
    private var ctaText: String

    /**
     * These defaults match the starting values in getDefaultState, so an instance whose signed-in
     * pass takes no status branch still reports the non-authenticated welcome.
     */
    init {
        greeting = SpannableTextBuilder.buildWithHeader(
            getString(R.string.home_greetings_non_auth_welcome),
            getString(R.string.home_greetings_non_auth_welcome_content),
            getColor(R.color.black)
        )
        description = getString(R.string.home_page_welcome_pod_default_description)
        ctaText = getString(R.string.home_page_welcome_pod_default_cta_text)
    }

    private fun getColor(colorId: Int) = MobileApplication.getAppResources().getColor(colorId)

    // Description and call-to-action text for the stored PTSId status
    private fun getPtsPodText(ptsId: Int): Pair<String, String> {
        // Both start empty, so a PTSId outside the matched codes yields empty description and CTA
        // text, which applyPreFilingStatus copies over the fields.
        var description = ""
        var ctaText = ""
        when (ptsId) {
            Integer.parseInt("0") -> {
                description = nextRotatingDescription()
                ctaText = getString(R.string.continue_taxes_txt)
            }
            Integer.parseInt("1") -> {
                // Code 1 always shows the ready text; the CTA appears only when
                // UserDataManager.isReady() is true and otherwise stays empty.
                if (UserDataManager.isReady()) {
                    description = getString(R.string.efile_status_ready)
                    ctaText = getString(R.string.message_tax_pro)
                } else {
                    description = getString(R.string.efile_status_ready)
                    ctaText = ""
                }
            }
            // Codes 7 and 2 share one message, just as codes 6 and 4 do below.
            Integer.parseInt("7"), Integer.parseInt("2") -> {
                description = getString(R.string.tax_pro_working_on_your_return)
                ctaText = getString(R.string.message_tax_pro)
            }
            Integer.parseInt("3") -> {
                description = getString(R.string.return_ready_for_your_approval)
                ctaText = getString(R.string.efile_completed_accept_due_button)
            }
            Integer.parseInt("6"), Integer.parseInt("4") -> {
                description = getString(R.string.tax_pro_efiled_your_return)
                ctaText = getString(R.string.message_tax_pro)
            }
            // Code 5 reuses the working-on text but leaves ctaText empty, so no button text is
            // offered.
            Integer.parseInt("5") -> {
                description = getString(R.string.tax_pro_working_on_your_return)
            }
        }
        return Pair(description, ctaText)
    }

    // Moves on to the next of the four texts each time the rotation flag is set
    private fun nextRotatingDescription(): String {
        // The list is rebuilt on every call, and its order fixes which text each stored index 0 to
        // 3 selects.
        val list = ArrayList<String>()
        list.add(getString(R.string.home_greetings_S4_text1))
        list.add(getString(R.string.home_greetings_S4_text2))
        list.add(getString(R.string.home_greetings_S4_text3))
        list.add(getString(R.string.home_greetings_S4_text4))
        var textRotationIndex =
            AppPreferences.getInt("textRotationIndex_dov", 0)
        // The index moves only when the rotation flag is set, and the flag is cleared straight
        // after, so calls made between flag sets return the same text. Example: a stored index of
        // 1 with the flag true becomes 2, is saved, and text3 is returned; a stored index of 3
        // wraps to 0.
        if (AppPreferences.getBoolean("welcomepodrotationdata", false)) {
            if (textRotationIndex >= 3) {
                textRotationIndex = 0
            } else {
                textRotationIndex += 1
            }
            AppPreferences.putInt("textRotationIndex_dov", textRotationIndex)
            AppPreferences.putBoolean("welcomepodrotationdata", false)
        }

        return list[textRotationIndex]
    }

    /**
     * Example: an access count of 1 gives the second-access text, 3 gives the third-or-later text,
     * and 0 gives an empty string, which callers read as "keep the current description".
     */
    private fun getReturningUserDescription():String{
        var desc = ""
        if (AppPreferences.getInt("app_access_count", 0) == 1) {
            desc = getString(R.string.home_page_welcome_pod_descr_second_access)
        }
        if (AppPreferences.getInt("app_access_count", 0) >= 2) {
            desc = getString(R.string.home_page_welcome_pod_descr_third_or_later_access)
        }
        return desc
    }

    private fun getString(stringId: Int): String =
        MobileApplication.getAppResources().getString(stringId)

    /**
     * Falls back to a fixed year string when TaxPrepMobileObjects has no settings; the result
     * fills the {PY} placeholders in the filing texts.
     */
    private fun getTaxYear(): String {
        val settings: ApplicationSettings? = TaxPrepMobileObjects.getInstance().settings
        return if (settings != null) settings.taxYear else "2023"
    }
    private fun getTimeOfDayGreeting(): String {
        // Uses device local time. Hours 6 to 11 give morning and 12 to 17 give afternoon; every
        // other hour (18 to 23 and 0 to 5) falls through to evening.
        val c = Calendar.getInstance()
        val timeOfDay = c.get(Calendar.HOUR_OF_DAY)
        return if (timeOfDay >= 6 && timeOfDay < 12) {
            getString(R.string.home_greetings_morning)
        } else if (timeOfDay in 12..17) {
            getString(R.string.home_greetings_afternoon)
        } else if (timeOfDay < 18 && timeOfDay < 0) {
            "Hi "
        } else getString(R.string.home_greetings_evening)
    }


    private fun applyPreFilingStatus(status: EFileStatus) {
        // -1 is the default for "not stored". Any stored PTSId takes over from the status and
        // hides the pod.
        val ptsId = AppPreferences.getInt("PTSId", -1)
        if (ptsId != -1) {
            showPod = false
            val pairDesciption = getPtsPodText(ptsId)
            description = pairDesciption.first
            ctaText = pairDesciption.second
        } else {
            var updatedPyDesc: String
            val taxYear = getTaxYear()
            // Only IN_PROGRESS and READY_TO_FILE are handled, matching the statuses
            // getSignedInState routes here; other values leave the fields untouched.
            when (status) {
                EFileStatus.IN_PROGRESS -> {
                    description = nextRotatingDescription()
                    ctaText = getString(R.string.continue_taxes_txt)
                }
                EFileStatus.READY_TO_FILE -> {
                    updatedPyDesc =
                        getString(R.string.home_page_welcome_pod_descr_taxes_started).replace(
                            "{PY}",
                            taxYear
                        )
                    description = updatedPyDesc
                    ctaText = getString(R.string.finish_now_txt)
                }

                else -> {}
            }
        }
    }

    /**
     * Handles the post-filing statuses; any other status leaves description and ctaText as they
     * were.
     */
    private fun applyFilingStatus(status: EFileStatus) {
        lateinit var updatedPyDesc: String
        val taxYear = getTaxYear()
        when (status) {
            EFileStatus.E_FILE_TRANSMITTED -> {
                updatedPyDesc =
                    getString(R.string.home_page_welcome_pod_descr_taxes_filed).replace(
                        "{PY}",
                        taxYear
                    )
                description = updatedPyDesc
                ctaText = getString(R.string.review_taxes_txts)
            }
            EFileStatus.E_FILE_ACCEPTED -> {
                updatedPyDesc =
                    getString(R.string.home_page_welcome_pod_descr_taxes_filed).replace(
                        "{PY}",
                        taxYear
                    )
                description = updatedPyDesc
                ctaText = getString(R.string.review_taxes_txt)
            }
            EFileStatus.E_FILE_REJECTED -> {
                updatedPyDesc =
                    getString(R.string.home_page_welcome_pod_descr_taxes_filed).replace(
                        "{PY}",
                        taxYear
                    )
                description = updatedPyDesc
                ctaText = getString(R.string.dashboard_efile_checkstatus)
                // In this method, a rejected return is the only status that hides the pod.
                showPod = false
            }
            EFileStatus.PRINTED_FOR_FILING -> {
                description = getString(R.string.home_page_welcome_pod_descr_printed_for_filing)
                ctaText = getString(R.string.review_taxes_txt)
            }

            else -> {}
        }
    }

    fun getSignedInState(): PodUiModel {
        // When the user is not signed in without a prompt, a prompt is flagged as pending before
        // any text is chosen.
        val isSignedIn = StateFlags.isSignedInWithoutPrompt
        if (!isSignedIn) {
            StateFlags.instance.setPromptPending(true)
        }

        var userFirstName = UserDataManager.getFirstName()
        // The time-of-day greeting with the first name and an exclamation mark replaces the
        // current greeting only when the name is non-empty.
        if (!userFirstName.isNullOrEmpty()) {
            greeting = SpannableTextBuilder.buildWithHeader(
                getTimeOfDayGreeting(), "$userFirstName!",
                getColor(R.color.black)
            )
        }

        // The returning-user text is set before the status branches run, so any status branch that
        // assigns a description overrides it.
        val returningUserDesc = getReturningUserDescription()
        if (returningUserDesc.isNotEmpty()) {
            description = returningUserDesc
        }

        // Runs after the name check, so it fires only for returning users (access count of 1 or
        // more) who have no first name, and swaps in the no-name returning greeting.
        if (AppPreferences.getInt("app_access_count",0) >= 1
            && userFirstName.isNullOrEmpty()) {
            greeting = SpannableTextBuilder.buildWithHeader(
                getString(R.string.dashboard_welcome_returning_user_second_time_noname),
                getString(R.string.home_greetings_non_auth_welcome_content),
                getColor(R.color.black)
            )
        }
        // The supported flow splits pre-filing statuses, which may defer to a stored PTSId, from
        // filing statuses. The other branch maps every status inline, with no PTSId lookup and
        // without hiding the pod on rejection.
        if (UserDataManager.isSupportedFlow()) {
            // -1 is passed when no status code is stored; the status it yields depends on
            // mapTaxReturnStatusCode.
            val status =
                UserDataManager.mapTaxReturnStatusCode(
                    AppPreferences.getInt(
                        "taxReturnStatusCode",
                        -1
                    )
                )
            if (status == EFileStatus.READY_TO_FILE || status == EFileStatus.IN_PROGRESS) {
                applyPreFilingStatus(status)
            } else {
                applyFilingStatus(status)
            }
        } else {
            var updatedPyDesc: String
            val taxYear = getTaxYear()
            val status =
                UserDataManager.mapTaxReturnStatusCode(
                    AppPreferences.getInt(
                        "taxReturnStatusCode",
                        -1
                    )
                )
            when (status) {
                EFileStatus.IN_PROGRESS -> {
                    description = nextRotatingDescription()
                    ctaText = getString(R.string.continue_taxes_txt)
                }
                EFileStatus.READY_TO_FILE -> {
                    updatedPyDesc =
                        getString(R.string.home_page_welcome_pod_descr_taxes_started).replace(
                            "{PY}",
                            taxYear
                        )
                    description = updatedPyDesc
                    ctaText = getString(R.string.finish_now_txt)
                }
                EFileStatus.E_FILE_TRANSMITTED -> {
                    updatedPyDesc =
                        getString(R.string.home_page_welcome_pod_descr_taxes_filed).replace(
                            "{PY}",
                            taxYear
                        )
                    description = updatedPyDesc
                    ctaText = getString(R.string.review_taxes_txt)
                }
                EFileStatus.E_FILE_ACCEPTED -> {
                    updatedPyDesc =
                        getString(R.string.home_page_welcome_pod_descr_taxes_filed).replace(
                            "{PY}",
                            taxYear
                        )
                    description = updatedPyDesc
                    ctaText = getString(R.string.review_taxes_txt)
                }
                EFileStatus.E_FILE_REJECTED -> {
                    updatedPyDesc =
                        getString(R.string.home_page_welcome_pod_descr_taxes_filed).replace(
                            "{PY}",
                            taxYear
                        )
                    description = updatedPyDesc
                    ctaText = getString(R.string.dashboard_efile_checkstatus)
                }
                EFileStatus.PRINTED_FOR_FILING -> {
                    description = getString(R.string.home_page_welcome_pod_descr_printed_for_filing)
                    ctaText = getString(R.string.review_taxes_txt)
                }

                else -> {}
            }
        }
        // Returns the fields as they now stand; the fields persist on the instance and become the
        // starting point of the next call.
        return PodUiModel(greeting, description, ctaText, showPod)
    }

    /**
     * Uses locals that shadow the fields, so it never changes the state getSignedInState builds
     * on, and it always reports the pod as hidden.
     */
    fun getDefaultState(): PodUiModel {
        var greeting = SpannableTextBuilder.buildWithHeader(
            getString(R.string.home_greetings_non_auth_welcome),
            getString(R.string.home_greetings_non_auth_welcome_content),
            getColor(R.color.black)
        )
        var description = getString(R.string.home_page_welcome_pod_default_description)
        var ctaText = getString(R.string.home_page_welcome_pod_default_cta_text)
        val isSignedIn = StateFlags.isSignedInWithoutPrompt
        if (!isSignedIn) {
            StateFlags.instance.setPromptPending(true)
        }
        // The name is read only to decide on the no-name returning greeting; this method never
        // shows it.
        var userFirstName = UserDataManager.getFirstName()

        val returningUserDesc = getReturningUserDescription()
        if (returningUserDesc.isNotEmpty()) {
            description = returningUserDesc
        }

        if (AppPreferences.getInt("app_access_count",0) >= 1
            && userFirstName.isNullOrEmpty()) {
             greeting = SpannableTextBuilder.buildWithHeader(
                getString(R.string.dashboard_welcome_returning_user_second_time_noname),
                getString(R.string.home_greetings_non_auth_welcome_content),
                getColor(R.color.black)
            )
        }

        return PodUiModel(greeting, description, ctaText, false)
    }
}
