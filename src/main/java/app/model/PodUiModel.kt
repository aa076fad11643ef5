package app.model

import android.text.SpannableStringBuilder

/**
 * The welcome pod: the styled body text, the heading, the action text, and whether the action is
 * shown in capitals.
 */
class PodUiModel(
    val body: SpannableStringBuilder,
    val heading: String,
    val action: String,
    val isActionAllCaps: Boolean
)
