/*
 * Builds per-screen form analytics by scanning the current activity's view tree for form widgets,
 * naming each widget, attaching interaction listeners, and recording submissions and errors.
 * startTracking sets which screens qualify. trackForm then scans on the UI dispatcher and creates
 * one FormMeta and one FormView per screen, plus one FieldView per widget, all keyed by screen
 * name. sendFormError and sendFormSubmission find the current screen through screenInfoDataSource
 * and update those same maps, and a submission hands persistence to an IO coroutine. unTrackForm
 * detaches the listeners and drops every map entry for a screen, and every public entry point
 * except startTracking returns early unless both the customer and the screen consent checks pass.
 */
package com.zalbetia.dxa.core.features

import android.content.res.Resources
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.SeekBar
import android.widget.CompoundButton
import androidx.core.view.descendants
import com.zalbetia.dxa.common.enums.FormElementType
import com.zalbetia.dxa.common.enums.FormTrackingType
import com.zalbetia.dxa.common.extensions.hasFormElementType
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.customerconsent.ValidateCustomerConsents
import com.zalbetia.dxa.core.data.models.FieldView
import com.zalbetia.dxa.core.data.models.FieldViewError
import com.zalbetia.dxa.core.data.models.FormElement
import com.zalbetia.dxa.core.data.models.FormMeta
import com.zalbetia.dxa.core.data.models.FormView
import com.zalbetia.dxa.core.data.models.FormViewError
import com.zalbetia.dxa.core.form.BaseFormElement
import com.zalbetia.dxa.core.form.FormCheckboxElement
import com.zalbetia.dxa.core.form.FormEditTextElement
import com.zalbetia.dxa.core.form.FormRadioButtonElement
import com.zalbetia.dxa.core.form.FormSeekBarElement
import com.zalbetia.dxa.core.form.FormSwitchElement
import com.zalbetia.dxa.core.screen.ValidateScreenConsents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * The screen name is the identity of a form throughout. The same name must reach trackForm and
 * unTrackForm, and it must match ScreenInfo.name for errors and submissions to find the form.
 */
internal class FeatureFormAnalytics(
    internal val coreSdk: DXASdkCore,
    private val sdkSession: CoroutineScope,
    internal val screenInfoDataSource: ScreenInfoDataSource,
    private val validateCustomerConsents: ValidateCustomerConsents,
    private val validateScreenConsents: ValidateScreenConsents,
) {
    /**
     * Only startTracking sets this. With NONE and an empty trackedForms list, trackForm and
     * unTrackForm do nothing beyond their consent checks and logging.
     */
    private var trackingType: FormTrackingType = FormTrackingType.NONE
    /**
     * These screen names are tracked one by one when trackingType is not ALL, and they are matched
     * exactly with contains.
     */
    private var trackedForms: List<String> = emptyList()

    // Data Model
    internal val formMetaMap = mutableMapOf<String, FormMeta>()
    /**
     * Holds one FormView per screen, created alongside the FormMeta on the first scan. submitForm
     * sets its su and igEr flags to 1.
     */
    internal val formViewMap = mutableMapOf<String, FormView>()
    /**
     * Holds, per screen, one FieldView per registered widget in scan order. Its view reference is
     * how sendFormError and removeFieldViewListeners find a field.
     */
    internal val fieldViewMap = mutableMapOf<String, MutableList<FieldView>>()
    /**
     * Holds at most one entry per screen, created by the first error reported on that screen.
     */
    internal val formViewErrorMap = mutableMapOf<String, FormViewError>()
    /**
     * Holds, per screen, every reported field error in report order, with repeats for the same
     * field kept as separate entries.
     */
    internal val fieldViewErrorMap = mutableMapOf<String, MutableList<FieldViewError>>()

    /**
     * Holds text-field watchers keyed by the field's selector s. The map is passed to
     * FormEditTextElement, and removeFieldViewListeners reads the watcher back by selector to
     * detach that exact instance.
     */
    private val textWatcherMap = mutableMapOf<String, TextWatcher>()

    /**
     * Counts, per screen, how many widgets have received each base name; the count becomes the
     * name's suffix, so views that share an id still get distinct selectors. The inner map must
     * exist before findFormElements runs, because that method reads it with !!.
     */
    private val resourceCounts = mutableMapOf<String, MutableMap<String, Int>>()

    /**
     * Holds every registered view across all screens. Later scans skip any view in this list, and
     * sendFormError accepts only views that are in it.
     */
    private val trackedViews = mutableListOf<View>()

    /**
     * Consent is checked at once, with timestamp used as the screen key, but the tracking filter
     * is checked later inside the coroutine, so a startTracking call made before the coroutine
     * runs still applies. The scan runs on the UI dispatcher because the view tree belongs to the
     * main thread.
     */
    fun trackForm(timestamp: Long, screenName: String) {
        if (
            !validateCustomerConsents.canCollectExperienceData() ||
            !validateScreenConsents.acceptAnalyticsForScreen(timestamp)
        ) {
            return
        }

        sdkSession.launch {
            withContext(coreSdk.dispatchers.ui) {
                // ALL tracks every screen, and any other type tracks only the screens listed in
                // trackedForms.
                if (trackingType == FormTrackingType.ALL || trackedForms.contains(screenName)) {
                    coreSdk.logger.log(formatMessageWithDefaults("trackForm"))
                    coreSdk.logger.log(formatMessageWithDefaults("trackForm", mapOf("currentScreen" to screenName)))
                    addForm(screenName)
                }
            }
        }
    }

    /**
     * The first call for a screen builds its FormMeta, resource counters and FormView and then
     * scans. Later calls reuse the stored FormMeta and only rescan, which picks up widgets that
     * were not registered before.
     */
    private fun addForm(currentScreen: String) {
        coreSdk.logger.log(formatMessageWithDefaults("addForm"))
        if (!formMetaMap.containsKey(currentScreen)) {
            val formMeta = FormMeta()
            formMeta.s = "form-for-$currentScreen"
            formMeta.n = "form-for-$currentScreen"
            formMeta.e = mutableListOf()
            formMeta.ht = 1
            formMeta.h = currentScreen
            formMetaMap[currentScreen] = formMeta
            // This must be set before findFormElements, which dereferences
            // resourceCounts[currentScreen] with !!.
            resourceCounts[currentScreen] = mutableMapOf()
            val formView = FormView()
            formView.h = currentScreen
            formViewMap[currentScreen] = formView
            findFormElements(currentScreen, formMeta)
        } else {
            coreSdk.logger.log(formatMessageWithDefaults("addForm scroll"))
            formMetaMap[currentScreen]?.let {
                findFormElements(currentScreen, it)
            }
        }

        coreSdk.logger.log(
            formatMessageWithDefaults(
                "Form views",
                mapOf("count" to trackedViews.size, "views" to trackedViews.toString()),
            ),
        )
    }

    /**
     * Walks the whole window rather than a subtree, so every visible form widget of the current
     * activity is attributed to screenName, and nothing happens when there is no current activity.
     * Each new widget first gets a FormElement in the meta and then a FieldView with listeners.
     */
    private fun findFormElements(screenName: String, formMeta: FormMeta) {
        coreSdk.logger.log(formatMessageWithDefaults("findFormElements"))
        coreSdk.logger.log(
            formatMessageWithDefaults(
                "findFormElements",
                mapOf("screenName" to screenName, "formMeta" to formMeta),
            ),
        )
        // The list is created only once, so rescans append to it instead of replacing it.
        if (!fieldViewMap.containsKey(screenName)) {
            fieldViewMap[screenName] = mutableListOf()
        }
        val activity = ActivityProvider.currentActivity
        activity?.let {
            // All descendants of the decor root are examined. Views
            // of type OTHER or not VISIBLE are skipped without being added to trackedViews, so a
            // later scan can pick them up once they are shown.
            val views: MutableList<View> =
                (it.window.decorView.rootView as ViewGroup)
                    .descendants
                    .toList()
                    .filter { view -> view.hasFormElementType() != FormElementType.OTHER.value }
                    .filter { view -> view.visibility == View.VISIBLE }
                    .toMutableList()
            coreSdk.logger.log(formatMessageWithDefaults("COUNT VISIBLE FORM ELEMENTS -> ${views.size}"))
            for ((index, view) in views.withIndex()) {
                coreSdk.logger.log(formatMessageWithDefaults("WIDGET CLASS -> ${view::class.simpleName} | ${view::class.qualifiedName}"))
                // Avoid redundant processes
                if (trackedViews.contains(view)) continue
                trackedViews.add(view)

                val formType = view.hasFormElementType()
                coreSdk.logger.log(
                    formatMessageWithDefaults(
                        "findFormElements",
                        mapOf(
                            "activity" to it.javaClass.simpleName,
                            "formElementType" to formType,
                            "view" to view.toString(),
                            "index" to index,
                        ),
                    ),
                )
                val element = FormElement()
                element.t = formType

                coreSdk.logger.log(formatMessageWithDefaults("getResourceName", mapOf("form type" to formType)))
                // The name has the form "<resource type>_<entry name><count>". For example, views
                // whose id resolves to type "id" and entry "email" become "id_email1" for the
                // first on the screen and "id_email2" for a second with the same id.
                val formResourceName =
                    try {
                        val resourceName =
                            "${view.resources.getResourceTypeName(view.id)}_${view.resources.getResourceEntryName(view.id)}"
                        val count =
                            if (resourceCounts[screenName]!!.containsKey(resourceName)) {
                                resourceCounts[screenName]!![resourceName]!!
                            } else {
                                0
                            }
                        resourceCounts[screenName]!![resourceName] = count + 1
                        "$resourceName${resourceCounts[screenName]?.get(resourceName)}"
                    } catch (e: Resources.NotFoundException) {
                        coreSdk.logger.log(formatMessageWithDefaults("getResourceName RESOURCE NOT FOUND!!!!"))

                        val count =
                            if (resourceCounts[screenName]!!.containsKey(formType)) {
                                resourceCounts[screenName]!![formType]!!
                            } else {
                                0
                            }
                        resourceCounts[screenName]!![formType] = count + 1
                        "${formType}_${resourceCounts[screenName]?.get(formType)}"
                    }
                coreSdk.logger.log(
                    formatMessageWithDefaults(
                        "getResourceName",
                        mapOf("resourceName" to formResourceName, "formResourcesNames" to resourceCounts.toString()),
                    ),
                )
                // The selector s is the key used later for submission lookup, text watcher removal
                // and field errors, and ti receives the same value.
                element.s = formResourceName
                element.ti = element.s

                coreSdk.logger.log(formatMessageWithDefaults("findFormElements", mapOf("formElement" to element.toString())))
                addElementToMeta(screenName, element)
                addFieldView(screenName, formMeta, view, element)

                formMetaMap[screenName]?.h = screenName
            }
        }
    }

    /**
     * Replaces e with a new list that holds the old elements plus this one, treating a null e as
     * empty. It does nothing when the screen has no FormMeta.
     */
    private fun addElementToMeta(
        screenName: String,
        element: FormElement,
    ) {
        formMetaMap[screenName]?.let {
            it.e = (formMetaMap[screenName]?.e ?: emptyList()) + element
        }
    }

    /**
     * st is the field's start time in epoch milliseconds, and sendFormError measures its error
     * offsets from it. fh copies the form's h, which addForm sets to the screen name.
     */
    private fun addFieldView(
        screenName: String,
        formMeta: FormMeta,
        view: View,
        element: FormElement,
    ) {
        val fView = FieldView()
        fView.fh = formMeta.h
        fView.s = element.s
        fView.view = view
        fView.st = Date().time
        coreSdk.logger.log(formatMessageWithDefaults("findFormElements", mapOf("fView" to fView.toString())))
        // Rebuilds the list as a new mutable list rather than adding in place, and treats a
        // missing entry as empty.
        fieldViewMap[screenName] =
            (
                (
                    fieldViewMap[screenName] ?: emptyList()
                ) + fView
            ).toMutableList()
        enableFieldViewListeners(view, fView)
    }

    /**
     * Dispatches on the element type string. TEXT gets the shared textWatcherMap so that its
     * watcher can be removed later, and any type without its own branch, including BUTTON, gets
     * only a focus-change listener from BaseFormElement.
     */
    private fun enableFieldViewListeners(view: View, fieldView: FieldView) {
        coreSdk.logger.log(formatMessageWithDefaults("enableFieldViewListeners", mapOf("fieldView" to fieldView.toString(), "type" to view.hasFormElementType())))
        when (view.hasFormElementType()) {
            FormElementType.TEXT.value -> {
                FormEditTextElement(view, fieldView, textWatcherMap, coreSdk.logger).enableListeners()
            }

            FormElementType.CHECKBOX.value -> {
                FormCheckboxElement(view, fieldView, coreSdk.logger).enableListeners()
            }

            FormElementType.SWITCH.value -> {
                FormSwitchElement(view, fieldView, coreSdk.logger).enableListeners()
            }

            FormElementType.SEEK_BAR.value -> {
                FormSeekBarElement(view, fieldView, coreSdk.logger).enableListeners()
            }

            FormElementType.RADIO_BUTTON.value -> {
                FormRadioButtonElement(view, fieldView, coreSdk.logger).enableListeners()
            }

            else -> {
                BaseFormElement<String>(view, fieldView, coreSdk.logger).enableFocusChangeListener()
            }
        }
    }

    /**
     * For the consent check the screen id falls back to 0L when there is no screen info, while the
     * screen name lookup returns early instead. A view that no scan has registered produces only a
     * log line.
     */
    fun sendFormError(
        errorMessage: String,
        selector: View,
    ) {
        val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
        if (
            !validateCustomerConsents.canCollectExperienceData() ||
            !validateScreenConsents.acceptAnalyticsForScreen(screenId)
        ) {
            return
        }

        coreSdk.logger.log(formatMessageWithDefaults("sendFormError"))
        val currentScreen = screenInfoDataSource.get().values.firstOrNull()?.name ?: return
        if (trackedViews.contains(selector)) {
            val fView = fieldViewMap[currentScreen]?.single { it.view == selector }
            val viewType = fView?.view?.hasFormElementType()
            coreSdk.logger.log(
                formatMessageWithDefaults(
                    "sendFormError -> Specified view found in the form",
                    mapOf("view" to fView.toString(), "view type" to viewType.toString()),
                ),
            )
            // The form-level error is created only when the screen has none yet, so
            // only the first reported error on a screen sets it, and er stays 1 afterwards.
            if (!formViewErrorMap.containsKey(currentScreen)) {
                val formViewError = FormViewError()
                formViewError.h = currentScreen
                formViewError.er = 1
                // The offset is the time in milliseconds from the field's registration to this
                // error. For example, a field registered 1500 ms earlier gives an offset of 1500.
                formViewError.offset = (Date().time - fView!!.st).toInt()
                formViewErrorMap[currentScreen] = formViewError
            }
            val formMeta = formMetaMap[currentScreen]
            // A field error is appended on every call, so reporting the same field twice yields
            // two entries, each with its own offset.
            val fieldViewError = FieldViewError()
            fieldViewError.fh = formMeta?.h
            fieldViewError.s = fView?.s
            fieldViewError.erStr = errorMessage
            fieldViewError.er = 1
            fieldViewError.offset = (Date().time - fView!!.st).toInt()
            fieldViewErrorMap[currentScreen] =
                (
                    (
                        fieldViewErrorMap[currentScreen] ?: emptyList()
                    ) + fieldViewError
                ).toMutableList()
            coreSdk.logger.log(formatMessageWithDefaults("sendFormError", mapOf("formViewErrorMap" to formViewErrorMap.toString())))
            coreSdk.logger.log(formatMessageWithDefaults("sendFormError", mapOf("fieldViewErrorMap" to fieldViewErrorMap.toString())))
        } else {
            coreSdk.logger.log(formatMessageWithDefaults("sendFormError -> \uD83D\uDD3AERROR\uD83D\uDD3B: Specified view not found in the form!!!"))
        }
    }

    /**
     * Without a trigger, every field of the current screen is marked as part of the submission.
     */
    fun sendFormSubmission() {
        val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
        if (
            !validateCustomerConsents.canCollectExperienceData() ||
            !validateScreenConsents.acceptAnalyticsForScreen(screenId)
        ) {
            return
        }

        coreSdk.logger.log(formatMessageWithDefaults("sendFormSubmission"))
        val currentScreen = screenInfoDataSource.get().values.firstOrNull()?.name ?: return
        submitForm(currentScreen, null)
    }

    /**
     * Marks only the field whose selector equals triggerElementSelector, in the form
     * findFormElements produces, such as "id_email1". An unknown selector still marks the form as
     * submitted.
     */
    fun sendFormSubmission(triggerElementSelector: String) {
        val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
        if (
            !validateCustomerConsents.canCollectExperienceData() ||
            !validateScreenConsents.acceptAnalyticsForScreen(screenId)
        ) {
            return
        }

        coreSdk.logger.log(formatMessageWithDefaults("sendFormSubmission"))
        val currentScreen = screenInfoDataSource.get().values.firstOrNull()?.name ?: return
        submitForm(currentScreen, triggerElementSelector)
    }

    /**
     * su and igEr are set whether or not any field matches. For a screen that was never tracked or
     * has been untracked, both the FormView and the field list are absent, so nothing changes
     * apart from the save being launched.
     */
    private fun submitForm(
        currentScreen: String,
        triggerElementSelector: String?,
    ) {
        coreSdk.logger.log(formatMessageWithDefaults("submitForm"))
        formViewMap[currentScreen]?.su = 1
        formViewMap[currentScreen]?.igEr = 1
        if (triggerElementSelector != null) {
            coreSdk.logger.log(formatMessageWithDefaults("getView"))
            coreSdk.logger.log(
                formatMessageWithDefaults(
                    "getView",
                    mapOf("selector" to triggerElementSelector, "screen" to currentScreen),
                    "Form, looking for",
                ),
            )
            // The per-screen counters make selectors unique within a screen, so at most one field
            // can match.
            val fieldView = fieldViewMap[currentScreen]?.firstOrNull { it.s == triggerElementSelector }
            fieldView?.let {
                // Each submission adds 1 to in, so two submissions give 2, while co stays at 1.
                it.`in` += 1
                it.co = 1
            }
        } else {
            fieldViewMap[currentScreen]?.forEach {
                it.`in` += 1
                it.co = 1
            }
        }
        coreSdk.logger.log(formatMessageWithDefaults("saveFormInformation"))
        // The save runs on the IO dispatcher in sdkSession and is not awaited, so the logging
        // below can run before or during the save.
        sdkSession.launch(coreSdk.dispatchers.io) {
            saveFormInformation(currentScreen)
        }

        coreSdk.logger.log(formatMessageWithDefaults("trackFormInformation", mapOf("formMetaMap" to formMetaMap.toString())))
        coreSdk.logger.log(formatMessageWithDefaults("trackFormInformation", mapOf("formViewMap" to formViewMap.toString())))
        coreSdk.logger.log(formatMessageWithDefaults("trackFormInformation", mapOf("fieldViewMap" to fieldViewMap.toString())))
    }

    /**
     * Only stores the settings. It does not scan or drop forms that are already tracked, and it
     * affects only later trackForm and unTrackForm calls.
     */
    fun startTracking(
        type: FormTrackingType,
        forms: List<String>,
    ) {
        coreSdk.logger.log(
            formatMessageWithDefaults(
                "startTracking",
                mapOf("type" to type.toString(), "forms" to forms.toString()),
                "form tracking",
            ),
        )
        trackingType = type
        trackedForms = forms
    }

    /**
     * Unlike trackForm, this applies the tracking filter synchronously on the caller's thread. A
     * screen outside the filter keeps all of its data.
     */
    fun unTrackForm(
        timestamp: Long,
        screenName: String,
    ) {
        if (
            !validateCustomerConsents.canCollectExperienceData() ||
            !validateScreenConsents.acceptAnalyticsForScreen(timestamp)
        ) {
            return
        }
        coreSdk.logger.log(formatMessageWithDefaults("unTrackForm", mapOf("screenName" to screenName)))
        if (trackingType == FormTrackingType.ALL || trackedForms.contains(screenName)) {
            formMetaMap.remove(screenName)
            formViewMap.remove(screenName)
            // Dropping the counters restarts naming, so a screen tracked again gets selectors
            // ending in 1 once more.
            resourceCounts.remove(screenName)
            // Clears only the tracked views of this screen, so they are treated as new on its
            // next scan.
            fieldViewMap[screenName]?.forEach { fieldView -> fieldView.view?.let { trackedViews.remove(it) } }

            // This must run before fieldViewMap.remove, because it finds the views to detach by
            // iterating that screen's FieldView list.
            removeFieldViewListeners(screenName)
            fieldViewMap.remove(screenName)
            formViewErrorMap.remove(screenName)
            fieldViewErrorMap.remove(screenName)
        }
    }

    /**
     * Undoes the listeners field by field according to each view's element type. The label z lets
     * a branch skip to the next field in the same way as continue.
     */
    private fun removeFieldViewListeners(currentScreen: String) {
        coreSdk.logger.log(formatMessageWithDefaults("removeFieldViewListeners"))
        fieldViewMap[currentScreen]?.forEach z@{ fieldView ->
            when (fieldView.view?.hasFormElementType()) {
                FormElementType.TEXT.value -> {
                    if (fieldView.view?.onFocusChangeListener != null) {
                        coreSdk.logger.log(
                            formatMessageWithDefaults(
                                "removeFieldViewListeners",
                                mapOf("type" to fieldView.view?.hasFormElementType().toString()),
                                "remove onFocusChangeListener",
                            ),
                        )
                        fieldView.view?.onFocusChangeListener = null
                    }

                    // The watcher was stored under the field's selector, so it can be removed only
                    // while s is unchanged.
                    if (textWatcherMap.containsKey(fieldView.s)) {
                        coreSdk.logger.log(
                            formatMessageWithDefaults(
                                "removeFieldViewListeners",
                                mapOf("type" to fieldView.view?.hasFormElementType().toString()),
                                "remove AfterTextChangedListener",
                            ),
                        )
                        (fieldView.view as EditText).removeTextChangedListener(textWatcherMap[fieldView.s])
                        // Dropping the entry means textWatcherMap no longer holds the detached
                        // watcher.
                        textWatcherMap.remove(fieldView.s)
                    }
                }

                FormElementType.CHECKBOX.value -> {
                    coreSdk.logger.log(
                        formatMessageWithDefaults(
                            "removeFieldViewListeners",
                            mapOf("type" to fieldView.view?.hasFormElementType().toString()),
                            "remove OnCheckedChangeListener",
                        ),
                    )
                    (fieldView.view as CheckBox).setOnCheckedChangeListener(null)
                }

                FormElementType.SWITCH.value -> {
                    coreSdk.logger.log(
                        formatMessageWithDefaults(
                            "removeFieldViewListeners",
                            mapOf("type" to fieldView.view?.hasFormElementType().toString()),
                            "remove OnCheckedChangeListener",
                        ),
                    )
                    (fieldView.view as? CompoundButton)?.setOnCheckedChangeListener(null)
                }

                FormElementType.SEEK_BAR.value -> {
                    coreSdk.logger.log(
                        formatMessageWithDefaults(
                            "removeFieldViewListeners",
                            mapOf("type" to fieldView.view?.hasFormElementType().toString()),
                            "remove OnSeekBarChangeListener",
                        ),
                    )
                    (fieldView.view as SeekBar).setOnSeekBarChangeListener(null)
                }

                FormElementType.BUTTON.value,
                FormElementType.RADIO_BUTTON.value,
                -> {
                    // A view without click listeners is skipped through return@z, which ends only
                    // this field's lambda and not the whole loop.
                    if (fieldView.view?.hasOnClickListeners() != true) return@z
                    coreSdk.logger.log(
                        formatMessageWithDefaults(
                            "removeFieldViewListeners",
                            mapOf("type" to fieldView.view?.hasFormElementType().toString()),
                            "remove OnClickListeners",
                        ),
                    )
                    fieldView.view?.setOnClickListener(null)
                }

                else -> {
                    // The remaining types received only a focus-change listener, so clearing that
                    // listener is all that is undone.
                    fieldView.view?.onFocusChangeListener = null
                }
            }
        }
    }

    protected companion object {
        /**
         * Fills in an empty map and an empty prefix so that callers can pass only a function name.
         */
        private fun formatMessageWithDefaults(
            funName: String,
            messageMap: Map<String, Any?> = mutableMapOf(),
            prependMessage: String = "",
        ) = formatMessage(funName, messageMap, prependMessage)

        /**
         * With an empty map, the message is the fixed prefix followed by
         * "FeatureFormAnalytics::<funName> method called". For example, a map of count to 2 with
         * an empty prefix appends " ->  count: 2 | ", with two spaces and a trailing separator.
         */
        private fun formatMessage(
            funName: String,
            messageMap: Map<String, Any?>,
            prependMessage: String,
        ): String {
            var message = "\uD83D\uDCCB FeatureFormAnalytics::$funName method called"
            if (messageMap.isNotEmpty()) {
                message += " -> $prependMessage "
                for ((key, value) in messageMap) {
                    message += "$key: $value | "
                }
            }

            return message
        }
    }
}
