package app.model

import android.text.SpannableStringBuilder

/**
 * The texts of the file card: the extension banner first, the amendment banner second. Either
 * may be null when that banner is not shown.
 */
class FileInfo(val primaryText: SpannableStringBuilder?, val secondaryText: SpannableStringBuilder?)
