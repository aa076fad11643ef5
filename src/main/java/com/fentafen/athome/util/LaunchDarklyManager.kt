/*
 * Wraps LaunchDarkly feature flags in a process-wide singleton. initLaunchDarkly must run first:
 * it picks prod or non-prod keys, builds the user context and creates ldClient. Until then,
 * getters that read ldClient return their fallbacks. Most getters evaluate the primary environment
 * through ldClient. The block-assistant and chat-icon checks instead look up the secondary "TXO"
 * environment through LDClient.getForMobileKey. updateUserProduct re-identifies the user with a
 * product attribute so later evaluations target that product. String flags are mapped onto
 * ChatMode and CobrowseMode by matching each enum's flag text exactly.
 */
package com.fentafen.athome.util

import android.app.Application
import app.analytics.ErrorReporter
import com.fentafen.athome.MobileApplication
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import com.launchdarkly.sdk.android.LaunchDarklyException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LaunchDarklyManager {
    /** Java callers reach this object as `LaunchDarklyManager.instance`. */
    @JvmField
    val instance: LaunchDarklyManager = this

    /**
     * Null until initLaunchDarkly assigns it. Every `ldClient?.` read short-circuits to its
     * fallback while it is null.
     */
    private var ldClient: LDClient? = null
    private var currentContext: LDContext? = null
    private var clientConfig: LDConfig? = null

    /**
     * Returns null when the client is not initialised. Callers treat that the same as an
     * unrecognised value.
     */
    private fun getFlagValue(key: String): String? {
        return ldClient?.stringVariation(key, "")
    }

    @Throws(LaunchDarklyException::class)
    fun isBlockAssistantEnabled():Boolean {
       // Reads the secondary "TXO" environment, not ldClient, so initLaunchDarkly must have
       // registered that key. Lookup failures surface as the declared LaunchDarklyException.
       var blockAssistFlag =  LDClient.getForMobileKey("TXO").boolVariation("EnableBlockAssistantMobileApp", false)
        return blockAssistFlag
    }

    @Throws(LaunchDarklyException::class)
    fun isChatAgentIconSupported():Boolean {
        return LDClient.getForMobileKey("TXO").boolVariation("ChatAgentIconSupportedProducts", false)
    }

    // release resources
    fun closeLaunchDarkly() {
        // Runs the close in a fire-and-forget IO coroutine so the caller is not blocked. Errors
        // are reported rather than thrown to the caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                ldClient?.close()
            } catch (e: java.lang.Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    fun getChatMode(): ChatMode {
        // Example: "Chat-off" gives CHAT_OFF, while "chat-off" or a null result from an
        // uninitialised client gives CHAT_WEB.
        val flag = getFlagValue("chatAndroid")
        // Any unrecognised value falls back to the web chat
        return when (flag) {
            ChatMode.CHAT_OFF.flag -> ChatMode.CHAT_OFF
            ChatMode.CHAT_SDK.flag -> ChatMode.CHAT_SDK
            ChatMode.CHAT_WEB.flag -> ChatMode.CHAT_WEB
            else -> ChatMode.CHAT_WEB
        }
    }

    fun getCobrowseMode(): CobrowseMode {
        val flag = getFlagValue("cobrowseAndroid")
        // Any unrecognised value falls back to the web cobrowse
        return when (flag) {
            CobrowseMode.COBROWSE_OFF.flag -> CobrowseMode.COBROWSE_OFF
            CobrowseMode.COBROWSE_SDK.flag -> CobrowseMode.COBROWSE_SDK
            CobrowseMode.COBROWSE_WEB.flag -> CobrowseMode.COBROWSE_WEB
            else -> CobrowseMode.COBROWSE_WEB
        }
    }

    fun getMinVersion(): String? {
        // Amazon devices and other Android devices read separate minimum-version flags. The result
        // is the raw string, or null before initialisation.
        return if (MobileApplication.isAmazonDevice()) {
            getFlagValue("MobileAmazonMinVersion")
        } else {
            getFlagValue("MobileAndroidMinVersion")
        }
    }

    fun getForceUpgradeMinOs(): String? {
        return getFlagValue("MinimumAndroidOSForForceUpgrade")
    }

    fun initLaunchDarkly(application: Application) {
        // Secondary keys are mapped by environment name; the same "TXO" name is later passed to
        // getForMobileKey.
        val MOBILE_CLIENT_ID_NON_PROD_MAP: Map<String, String> = HashMap<String, String>().apply {
            put("TXO", "YOUR_NON_PROD_TXO_MOBILE_KEY")
        }
        val MOBILE_CLIENT_ID_PROD_MAP: Map<String, String> = HashMap<String, String>().apply {
            put("TXO", "YOUR_PROD_TXO_MOBILE_KEY")
        }

        // Configure client
        clientConfig = if(MobileApplication.isProdBuild()) {
            LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled)
                .mobileKey("YOUR_PROD_MOBILE_KEY").secondaryMobileKeys(MOBILE_CLIENT_ID_PROD_MAP)
                .build()
        } else {
            LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled)
                .mobileKey("YOUR_NON_PROD_MOBILE_KEY").secondaryMobileKeys(MOBILE_CLIENT_ID_NON_PROD_MAP)
                .build()
        }
        // Build context
        val base: LDContext = LDContext.builder("HRB-Mobile-User2023").set("email", "HRBMobileUser").build()
        // Starts from the base context (key plus email attribute) and adds a display name.
        val context1: LDContext = LDContext.builderFromContext(base)
            .name  ("HRBMobileUser")
            .build()
        // Initialize
        currentContext = context1 // Update the field
        ldClient?.identify(currentContext)
         // The final argument is the number of seconds the SDK waits for initial flag values
         // before returning.
         ldClient = LDClient.init(
            application,
            clientConfig,
            context1,
            5
        )

        // This loop logs the secondary "TXO" environment's flags; the next loop logs the primary
        // client's flags.
        if (ldClient != null) {
            val allFlags = LDClient.getForMobileKey("TXO").allFlags()

            // log every flag
            for ((key, value) in allFlags) {
                AnalyticsHelper.log("LaunchDarkley", "Flag: $key, Value: $value")

            }
        }
        val client = ldClient
        if (client != null) {
            val allFlags = client.allFlags()

            // log every flag
            for ((key, value) in allFlags) {
                AnalyticsHelper.log("LaunchDarkleymobile", "Flag: $key, Value: $value")

            }
        }
    }

    fun isBiometricLoginEnabled(): Boolean {
        // `!= false` makes this default to true. A null client gives null != false, which is true,
        // and so does a missing flag, through the true default.
        return ldClient?.boolVariation("is-biometric-login-enabled-android", true) != false
    }

    fun resolveChatMode(): ChatMode {

        // A stored SDK preference overrides the remote flag and forces CHAT_SDK. Otherwise the
        // value from getChatMode is passed through unchanged.
        if (AppPreferences.getBoolean("prefHasSFSDKEnabled", false)) {
            return ChatMode.CHAT_SDK
        }
        else
        {
            return when (getChatMode()) {
                ChatMode.CHAT_OFF -> ChatMode.CHAT_OFF
                ChatMode.CHAT_SDK -> ChatMode.CHAT_SDK
                ChatMode.CHAT_WEB -> ChatMode.CHAT_WEB
            }
        }
    }

    fun shouldMigrateHrbxUrls(): Boolean {
        // `== true` makes these checks false whenever the client is null or the flag is missing.
        return ldClient?.boolVariation("should-migrate-hrbx-urls-android", false) == true
    }

    fun shouldShowOlApod(): Boolean {
        return ldClient?.boolVariation("ShowOLApodAndroid", false) == true
    }

    fun shouldShowLocalNotificationForUnregisteredUsers(): Boolean {
        return ldClient?.boolVariation("localNotificationForUnregisteredUsers", false) == true
    }

    fun shouldShowRateTheAppModal(): Boolean {
        return ldClient?.boolVariation("show-rate-the-app-modal-android", false) == true
    }

    fun shouldShowTaxNews(): Boolean {
        return ldClient?.boolVariation("show-tax-news-android", false) == true
    }

    fun isBranchSdkTrackingEnabled(): Boolean {
        return ldClient?.boolVariation("branchSdkTracking", false) == true
    }
    fun useTs23SfFeedbackSurveyUrl(): Boolean {
        return ldClient?.boolVariation("use-ts23-sf-feedback-survey-url-android", false) == true
    }

    fun updateUserProduct(product: String) {
        // Reuses the same context key as initLaunchDarkly, so identify updates the same user's
        // attributes and adds product_type for targeting.
        val userContext = LDContext.builder("HRB-Mobile-User2023")
        userContext.set("name", "HRBMobileUser")
        userContext.set("product_type", product)
        AnalyticsHelper.log("tester","test "+ product)

        try {
            val user = userContext.build()
            ldClient?.identify(user)
            if (ldClient != null) {
                // Both secondary-environment flags are read here only to log their values after
                // the identify call.
                val chatIconFlag =
                    LDClient.getForMobileKey("TXO").boolVariation("ChatAgentIconSupportedProducts", false)

                val blockAssistFlag =
                    LDClient.getForMobileKey("TXO")
                        .boolVariation("EnableBlockAssistantMobileApp", false)
                AnalyticsHelper.log("LaunchDarkleytst","chatIconFlag: " + chatIconFlag)
                AnalyticsHelper.log("LaunchDarkleytst","blockAssistFlag: " + blockAssistFlag)
            }

        } catch (e: Exception) {
            AnalyticsHelper.logError("LaunchDarkly","Exception: " + e)
        }
    }


    /**
     * The flag text must match the remote string value exactly, including case, for getChatMode to
     * select a constant.
     */
    enum class ChatMode(val flag: String) {
        CHAT_OFF("Chat-off"), CHAT_SDK("Chat-SFSDK"), CHAT_WEB("Chat-web")
    }

    /**
     * Matched exactly by getCobrowseMode; any other text falls back to COBROWSE_WEB.
     */
    enum class CobrowseMode(val flag: String) {
        COBROWSE_OFF("Cobrowse-off"), COBROWSE_SDK("Cobrowse-SDK"), COBROWSE_WEB("Cobrowse-web")
    }
}
