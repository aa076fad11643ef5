/*
 * Keeps app settings in two SharedPreferences stores: the default plain store for nearly every
 * flag, string and JSON blob, and an EncryptedSharedPreferences file for the user token and the
 * balance-due notification flag. Both stores are opened on first use and cached in the object,
 * using MobileApplication.getAppContext(). That context must therefore exist before anything here
 * is touched, including object initialisation, which already reads two pod lists from the plain
 * store. Typed helpers such as getStringValue and putStringValue do the reads and writes, the
 * named accessors fix a key and a default, and structured values are round-tripped as JSON with
 * Gson.
 */
package com.fentafen.athome.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.analytics.ErrorReporter
import app.dates.DateFormatter
import login.BiometricLoginManager as AutofillHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.response.efilestatus.EFileStatus
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

object AppPreferences {
    /**
     * Cached store handles, filled on the first call to secureStore or plainStore. They are
     * declared before the pod lists so their null initialisers run first; otherwise a null
     * assigned later would discard the plain store cached while the pods load.
     */
    private var secureInstance: SharedPreferences? = null
    private var plainInstance: SharedPreferences? = null
    /**
     * Loaded once when the object initialises and then kept in memory; the add methods append here
     * and rewrite the whole stored list from this copy.
     */
    private var deletedDynamicPods = loadDeletedDynamicPods()
    private var randomFirstDynamicPods = loadRandomFirstDynamicPods()
    /**
     * Spec for the key that encrypts the secure store: AES in GCM mode with no padding, at
     * MasterKey's default size and alias, usable to encrypt and decrypt.
     */
    private val masterKeySpec = KeyGenParameterSpec.Builder(
                                    MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                                    KeyProperties.PURPOSE_ENCRYPT or
                                            KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                    .setKeySize(MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE).build()
    /**
     * Built during object initialisation with the app context, with StrongBox backing requested.
     */
    private val masterKey = MasterKey.Builder(MobileApplication.getAppContext()).setKeyGenParameterSpec(masterKeySpec)
                                    .setRequestStrongBoxBacked(true).build()

    @SuppressLint("WrongConstant")
    private fun secureStore(context: Context): SharedPreferences {
        // Opens the encrypted file once, encrypting keys with AES256-SIV and values with
        // AES256-GCM under masterKey, then reuses the cached instance; the context argument only
        // matters on that first call.
        val getSecureInstance = secureInstance ?: EncryptedSharedPreferences.create(
            context,
            SECURE_SHARED_PREFS, masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        secureInstance = getSecureInstance
        return getSecureInstance
    }

    private fun plainStore(context: Context): SharedPreferences {
        // Same caching as secureStore: the default preferences for the first context passed are
        // kept for every later call.
        val getPlainInstance = plainInstance ?: PreferenceManager.getDefaultSharedPreferences(context)
        plainInstance = getPlainInstance
        return getPlainInstance
    }

    /** Java callers reach this object as `AppPreferences.instance`. */
    @JvmField
    val instance: AppPreferences = this

    // Plain-store accessors under the names most callers use.
    fun getString(key: String, defaultValue: String?): String = getStringValue(key, defaultValue)

    /**
     * A null value removes the key instead of storing null.
     */
    fun putString(key: String, value: String?) = putStringValue(key, value)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = getBooleanValue(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = putBooleanValue(key, value)

    fun getInt(key: String?, defaultValue: Int): Int = getIntValue(key, defaultValue)

    fun putInt(key: String, value: Int) = putIntValue(key, value)

    fun remove(key: String) {
        plainStore(MobileApplication.getAppContext()).edit().remove(key).apply()
    }

    /** A login URL set in the debug settings; "" when none is set. */
    fun getLoginUrl(): String = getStringValue("prefLoginUrl", "")

    /**
     * Percent-encodes in UTF-8 with a space written as "+"; null encodes as the empty string.
     */
    fun encodeForUrl(value: String?): String = java.net.URLEncoder.encode(value ?: "", "UTF-8")

    fun setShowLocatorHint(show: Boolean) {
        putBooleanValue("showLocatorHint", show)
    }

    fun setFileAnExtensionSelected(selected: Boolean) {
        putBooleanValue("isFileAnExtensionSelected", selected)
    }

    fun saveSelectedItem(item: String?) {
        putStringValue("selectedMenuItem", item)
    }

    /** Ids for local notifications: 1, 2, 3, … kept across restarts. */
    fun nextNotificationId(): String {
        // apply() updates the in-memory store at once, so a call made right after this one reads
        // the new count even before it reaches disk.
        val next = getIntValue("notificationIdCounter", 0) + 1
        putIntValue("notificationIdCounter", next)
        return next.toString()
    }

    /** Debug setting that keeps the session-timeout restart from happening. */
    fun isRestartDisabled(): Boolean = getBooleanValue("prefDisableRestart", false)

    /** Quick Look is on once a peek token has been created for this device. */
    fun isQuickLookEnabled(): Boolean = getStringValue("peek-token", "").isNotEmpty()

    fun getTpaNameSpace(): String = getStringValue("TPANameSpace", "")

    fun getTodayDate(): String = DateFormatter.currentDate()

    fun getHelpClicks(): Int = getIntValue("help_clicks", 0)

    /** Set when the user takes the rate-app sheet to the store. */
    fun hasRated(): Boolean = getBooleanValue("hasRated", false)

    /** Set when a feedback is sent. */
    fun hasSentFeedback(): Boolean = getBooleanValue("hasSentFeedback", false)

    /** The signed-in user's token, kept in the encrypted store; "" forgets it. */
    fun setUserToken(token: String) {
        putSecureString("userToken", token.ifEmpty { null })
    }

    fun setSessionActive(active: Boolean) {
        putBooleanValue("sessionActive", active)
    }

    /** Whether the onboarding page has been shown (the key OnBoardingFragment writes). */
    fun setOnboardingState(shown: Boolean) {
        putBooleanValue("on_boarding_fragment_displayed", shown)
    }

    /**
     * Each of these properties reads or writes its key on every access; nothing is cached in the
     * object.
     */
    var dismissedTemporarily: Boolean
        get() = getBooleanValue("dismissedTemporarily", false)
        set(dismissedTemporarily) {
            putBooleanValue("dismissedTemporarily", dismissedTemporarily)
        }
    var isRateAppPodDismissed: Boolean
        get() = getBooleanValue("isRateAppPodDismissed", false)
        set(isRateAppPodDismissed) {
            putBooleanValue("isRateAppPodDismissed", isRateAppPodDismissed)
        }
    val ratePodTitle: String
        get() = getStringValue("ratePodTitle", "rateEnjoy")

    /**
     * Stores the map as JSON with string keys, so {1=2} becomes {"1":2}; a null map removes the
     * entry.
     */
    fun setNewsFilterMap(newsFilterWidget: Map<Int, Int>?) {
        val jsonFilter = Gson().toJson(newsFilterWidget)
        val editor = plainStore(MobileApplication.getAppContext()).edit()
        if (newsFilterWidget != null) {
            editor.putString("newsFilterWidget", jsonFilter)
        } else {
            editor.remove("newsFilterWidget")
        }
        editor.apply()
    }

    /**
     * Parses the stored JSON back into a HashMap, with Gson turning the string keys back into Int;
     * a missing entry yields a new empty map.
     */
    val newsFilterMap: java.util.HashMap<Int, Int>
        get() {
            var newsArticleFilterFlagMap = java.util.HashMap<Int, Int>()
            val newsFilterMapSerialized =
                plainStore(MobileApplication.getAppContext()).getString("newsFilterWidget", null)
            val gson = Gson()
            if (newsFilterMapSerialized != null) {
                val type = object : TypeToken<HashMap<Int?, Int?>?>() {}.type
                newsArticleFilterFlagMap = gson.fromJson(newsFilterMapSerialized, type)
            }
            return newsArticleFilterFlagMap
        }

    /**
     * Writes back firstLaunch, which is the stored date if there is one and today's date
     * otherwise. The first call therefore fixes the date, and later calls rewrite the same value.
     */
    fun setFirstLaunch() {
        putStringValue("prefFirstLaunch", firstLaunch)
    }

    fun setPageNameSpace(pageNameSpace: String) {
        putStringValue("pagenamespace", pageNameSpace)
    }

    fun setQuickRestartEnabled(isQuickRestartEnabled: Boolean) {
        putBooleanValue("isQuickRestartEnabled", isQuickRestartEnabled)
    }

    val isQuickRestartEnabled: Boolean
        get() = getBooleanValue("isQuickRestartEnabled", false)

    fun setSubmenu(id: String) {
        putStringValue("submenu", id)
    }

    val submenu: String
        get() = getStringValue("submenu", "menu")

    val isFromFileAnAmendment: Boolean
        get() = getBooleanValue("isFromFileAnAmendment", false)

    fun setFromFileAnAmendment(isFromFileAnAmendment: Boolean) {
        putBooleanValue("isFromFileAnAmendment", isFromFileAnAmendment)
    }
    val isFromFileAnExtensionIntroScreen: Boolean
        get() = getBooleanValue("isFromFileAnExtensionIntroScreen", false)
    fun setFromFileAnExtensionIntroScreen(isFromFileAnExtensionIntroScreen: Boolean) {
        putBooleanValue("isFromFileAnExtensionIntroScreen", isFromFileAnExtensionIntroScreen)
    }

    fun setFromAccount(isFromAccount: Boolean) {
        putBooleanValue("isFromAccount", isFromAccount)
    }

    fun setToolBarOn(isToolBarOn: Boolean) {
        putBooleanValue("isToolBarOn", isToolBarOn)
    }

    val isPriorYearClient: Boolean
        get() {
            // Only the exact string "True" under PyClient counts. During soft launch the boolean
            // prefPrioryearClient can also make the result true. Example: PyClient "true" in lower
            // case with soft launch off gives false.
            val pyStatus = getStringValue("PyClient", "") == "True"
            return if (ErrorReporter.isSoftLaunch()) (pyStatus || getBooleanValue("prefPrioryearClient", false)) else pyStatus
        }

    fun setRatePodTitle(ratePodTitle: String?) {
        putStringValue("ratePodTitle", ratePodTitle)
    }

    /**
     * The setter stores the Gson JSON of the state, which puts quotes around the text. The getter
     * matches with contains, so the quoted form still maps back. An empty or unrecognised value
     * reads as NONE.
     */
    var biometricStatus: AutofillHelper.BiometricState
        get() {
            val bStatus = getStringValue("biometricStatus", "")
            if (bStatus == "") {
                return AutofillHelper.BiometricState.NONE
            } else if (bStatus.contains("ENABLED")) {
                return AutofillHelper.BiometricState.ENABLED
            } else if (bStatus.contains("SKIPPED")) {
                return AutofillHelper.BiometricState.SKIPPED
            } else if (bStatus.contains("DISABLED")) {
                return AutofillHelper.BiometricState.DISABLED
            } else if (bStatus.contains("NOTREGISTERED")) {
                return AutofillHelper.BiometricState.NOTREGISTERED
            }
            return AutofillHelper.BiometricState.NONE
        }
        set(bStatus) {
            val jsonValues = Gson().toJson(bStatus)
            putStringValue("biometricStatus", jsonValues)
        }

    /**
     * Null until setEFileStatus has stored a JSON copy. Each read parses a new EFileStatus object,
     * so changes to it are not saved until it is passed to setEFileStatus again.
     */
    val eFileStatus: EFileStatus?
        get() {
            val eFileStatusSerialized =
                plainStore(MobileApplication.getAppContext()).getString("eFileStatus", null)
            return if (eFileStatusSerialized != null) {
                val gson = Gson()
                gson.fromJson(
                    eFileStatusSerialized,
                    EFileStatus::class.java
                )
            } else {
                null
            }
        }

    fun setEFileStatus(eFileStatus: EFileStatus) {
        val eFileStatusSerialize = Gson().toJson(eFileStatus)
        putStringValue("eFileStatus", eFileStatusSerialize)
    }

    fun setEFileStatusCheck(checkAfterPayment: Boolean) {
        putBooleanValue("eFileStatusCheck", checkAfterPayment)
    }

    fun isEFileStatusCheck(): Boolean {
        return getBooleanValue("eFileStatusCheck", false)
    }

    fun setPopupCallUrl(url: String?) {
        putStringValue("popupCallUrl", url)
    }

    fun setPopupCallUrlEnabled(isPopupCallUrlEnabled: Boolean) {
        putBooleanValue("isPopupCallUrlEnabled", isPopupCallUrlEnabled)
    }
    /**
     * Returned as stored text, not a Boolean; "" when never set.
     */
    val isAppLinkEnabled: String
        get() = getStringValue("isAppLinkingEnabled", "" )

    /**
     * Upper-cases the state with the device locale and appends WizardId, so "ny" reads the key
     * "NYWizardId"; returns "" when that key is absent.
     */
    fun getWizardId(state: String): String {
        val st = state.uppercase(Locale.getDefault())
        return getStringValue("${st}WizardId", "")
    }

    /**
     * Passing null to putStringValue removes each of these keys, so after this call they read as
     * their getters' defaults.
     */
    fun clearFedValues() {
        putStringValue("FedInterviewStatus", null)
        putStringValue("FedInterviewProgress", null)
        putStringValue("FedEfileStatus", null)
        putStringValue("PyClient", null)
        putStringValue("TpFirstName", null)
        putStringValue("IsExtension", null)
        putStringValue("CanOfferAmend", null)
        putStringValue("PartnerImageUrl", null)
        putStringValue("LtStatus", null)
        putStringValue("FirstName", null)
    }

    /**
     * Until setFirstLaunch has run, this reports the current date, so the value changes from day
     * to day until it is stored.
     */
    val firstLaunch: String
        get() = getStringValue("prefFirstLaunch", DateFormatter.currentDate())
    val pageNameSpace: String
        get() = getStringValue("pagenamespace", "url")

    /**
     * Same null-removes rule as putStringValue, applied to the encrypted store.
     */
    fun putSecureString(key: String, value: String?) {
        val editor = secureStore(MobileApplication.getAppContext()).edit()
        if (value != null) {
            editor.putString(key, value)
        } else {
            editor.remove(key)
        }
        editor.apply()
    }

    /**
     * Returns "" instead of null when the key is missing and defaultValue is null.
     */
    fun getSecureString(key: String, defaultValue: String?): String {
        return secureStore(MobileApplication.getAppContext()).getString(key, defaultValue) ?: ""
    }

    /**
     * Gson writes this wrapper as {"pods":[...]}. The list accepts null entries, which
     * addDeletedDynamicPod can add.
     */
    class DeletedDynamicPods {
        val pods = ArrayList<String?>()
    }

    class RandomFirstDynamicPods {
        val pods = ArrayList<String>()
    }

    /**
     * Runs during object initialisation; a missing entry gives an empty list.
     */
    fun loadDeletedDynamicPods(): DeletedDynamicPods {
            val podsSerialized =
                plainStore(MobileApplication.getAppContext()).getString("prefDeletedDynamicPodID", null)
            return if (podsSerialized != null) Gson()
                    .fromJson(podsSerialized, DeletedDynamicPods::class.java) else DeletedDynamicPods()
        }

    /**
     * Appends without checking for duplicates, so an id added twice is stored twice. It then
     * rewrites the whole JSON list from the in-memory copy.
     */
    fun addDeletedDynamicPod(campaignId: String?) {
            deletedDynamicPods.pods.add(campaignId)
            val jsonPodList = Gson().toJson(deletedDynamicPods)
            val editor = plainStore(MobileApplication.getAppContext()).edit()
            editor.putString("prefDeletedDynamicPodID", jsonPodList)
            editor.apply()
        }

    /**
     * Stored as the text "true" or "false" in the encrypted store; the getter below treats a
     * missing entry as false.
     */
    fun setHasTriggeredNotificationForBalDue(hasTriggeredNotificationForBalDue: Boolean) {
            if (hasTriggeredNotificationForBalDue) {
                putSecureString("hasTriggeredNotificationForBalDue", "true")
            } else {
                putSecureString("hasTriggeredNotificationForBalDue", "false")
            }
        }

    val hasTriggeredNotificationForBalDue: Boolean
        get() = getSecureString("hasTriggeredNotificationForBalDue", "") == "true"

    /*randomFirstDynamicPods*/
    fun loadRandomFirstDynamicPods(): RandomFirstDynamicPods {
        val podsSerialized =
            plainStore(MobileApplication.getAppContext()).getString("prefRandomFirstDynamicPodID", null)
        return if (podsSerialized != null) Gson()
            .fromJson(podsSerialized, RandomFirstDynamicPods::class.java) else RandomFirstDynamicPods()
    }

    /**
     * Same append-and-rewrite as addDeletedDynamicPod, for non-null ids under their own key.
     */
    fun addRandomFirstDynamicPod(campaignId: String) {
        randomFirstDynamicPods.pods.add(campaignId)
        val jsonPodList = Gson().toJson(randomFirstDynamicPods)
        val editor = plainStore(MobileApplication.getAppContext()).edit()
        editor.putString("prefRandomFirstDynamicPodID", jsonPodList)
        editor.apply()
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key holds another type. That
     * exception is reported to ErrorReporter, and defaultValue is returned instead.
     */
    fun getIntValue(key: String?, defaultValue: Int): Int {
        val sharedPreferences = plainStore(MobileApplication.getAppContext())
        var value = defaultValue
        try {
            value = sharedPreferences.getInt(key, defaultValue)
        } catch (e: Exception) {
            ErrorReporter.logError(e)
        }
        return value
    }

    /**
     * A missing key with a null default gives "", so callers always get a non-null String.
     */
    fun getStringValue(key: String, defaultValue: String?): String {
        val sp = plainStore(MobileApplication.getAppContext())
        return sp.getString(key, defaultValue) ?: ""
    }

    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        val sp = plainStore(MobileApplication.getAppContext())
        return sp.getBoolean(key, defaultValue)
    }

    fun setHash(value: String?) {
        putStringValue("hash", value)
    }

    fun putIntValue(key: String, value: Int) {
        val editor = plainStore(MobileApplication.getAppContext()).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    /**
     * A null value removes the key rather than storing null, which is how clearFedValues erases
     * entries. apply() updates memory at once and writes to disk in the background.
     */
    fun putStringValue(key: String, value: String?) {
        val editor = plainStore(MobileApplication.getAppContext()).edit()
        if (value != null) {
            editor.putString(key, value)
        } else {
            editor.remove(key)
        }
        editor.apply()
    }

    fun putBooleanValue(key: String, value: Boolean) {
        val editor = plainStore(MobileApplication.getAppContext()).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * File name of the encrypted store opened by secureStore.
     */
    private const val SECURE_SHARED_PREFS = "secret_shared_prefs"
}
