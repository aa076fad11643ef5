/*
 * Holds shared compile-time constants: a platform label, worker timing, a reachability host, touch
 * and performance thresholds, a log message, a screenshot limit and emoji tags. The listener for
 * live config prefixes its log lines with LIVECONFIG_ICON, and the other icon constants take the
 * same escape form.
 */
package com.zalbetia.dxa.common.constants

internal object Constants {

    const val ANDROID = "Android"

    /**
     * The flex value (25) is smaller than the repeat value (30), and neither carries a unit here.
     */
    const val WIFI_WORKER_REPEAT_INTERVAL = 30L
    const val WIFI_WORKER_FLEX_INTERVAL = 25L

    const val REACHABILITY_SERVER = "https://www.google.com"

    const val DXA_SDK = "\uD83D\uDD36MedalliaDxa\uD83D\uDD37 (\uD83C\uDF4C)"

    //Touch logic
    const val TOUCH_PIX_SHIFT = 5
    const val TOUCH_PRESS_SHIFT = 200

    //Performance logic
    const val PERFORMANCE_MIN_BATTERY_LEVEL = 20.0
    /**
     * The battery minimum is a Double (20.0), while the processor and memory minimums are Ints.
     */
    const val PERFORMANCE_MIN_PROCESSORS_COUNT = 4
    const val PERFORMANCE_MIN_MEMORY_MB = 128 //Megabytes


    //Logs
    const val NO_WIFI = "The type of internet connection is not WIFI"

    const val VIEW_MAX_SCREENSHOT_LIMIT = 10 // Maximum  Limit while taking screenshots

    /**
     * Icons are written as Unicode escapes, some as UTF-16 surrogate pairs, so one symbol may span
     * two chars.
     */
    const val LIVECONFIG_ICON = "\u2699\uFE0F"
    const val INTERNAL_LIFECYCLE_ICON = "\u267B\uFE0F"
    const val INTERNAL_PREVIOUS_ICON = "\u2B05\uFE0F"
    const val INTERNAL_WINDOW_ICON = "\uD83E\uDE9F"
    const val INTERNAL_WORKER_ICON = "\uD83D\uDC77"
    const val INTERNAL_DATABASE_ICON = "\uD83D\uDCBE"
    const val INTERNAL_ERROR_ICON = "\uD83D\uDEA8"

    const val FEATURE_ERROR_ANALYTICS_ICON = "\uD83D\uDC1E"
    const val FEATURE_HTTP_ERROR_ICON = "\uD83D\uDC1B"
    const val FEATURE_DIMENSION_ICON = "\uD83E\uDDCA"
    const val FEATURE_FORM_ANALYTICS_ICON = "\uD83D\uDCCB"
    const val FEATURE_GOAL_ICON = "\uD83C\uDFC6"
    const val FEATURE_TOUCH_ICON = "\uD83C\uDFAF"
    const val FEATURE_MASKING_ICON = "\uD83C\uDFAD"
    const val FEATURE_SESSION_REPLAY_ICON = "\uD83D\uDCF9"
    const val VIDEO_GENERATOR_ICON = "\uD83C\uDFAC"
    const val FEATURE_SCREEN_ICON = "\uD83D\uDDA5"
    const val DATAINTEGRITY_CHECK_ICON = "\uD83D\uDEE0"
    const val DATAINTEGRITY_REMOVE_ICON = "\uD83E\uDDF9"
}
