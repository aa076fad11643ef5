package app.dates

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date text helpers for the notification, news and preference code. */
object DateFormatter {
    /** Today as yyyy-MM-dd. */
    @JvmStatic
    fun currentDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Re-formats [date] from [inFormat] to [outFormat]. Only the leading part that matches the
     * input pattern is read, so "2024-01-31T10:00:00" parses with "yyyy-MM-dd". Unparseable or
     * null input gives "".
     */
    @JvmStatic
    fun formatDate(date: String?, inFormat: String, outFormat: String): String {
        if (date.isNullOrEmpty()) return ""
        return try {
            val parsed = SimpleDateFormat(inFormat, Locale.US).parse(date) ?: return ""
            SimpleDateFormat(outFormat, Locale.US).format(parsed)
        } catch (e: Exception) {
            ""
        }
    }
}
