/*
 * Supplies defaults and bounds for SDK configuration: screen duration, screenshot count, session
 * timeout, masking, logging, media quality, retries, resource limits, storage path, file lifetime.
 */
package com.zalbetia.dxa.common.constants

internal object SdkConfigConstants {
    /**
     * Screen duration has only a lower bound (1), with 5 as its default.
     */
    const val MIN_SCREEN_DURATION_IN_MINUTES = 1
    const val DEFAULT_SCREEN_MAX_DURATION_DEFAULT = 5

    const val MIN_ALLOWED_SCREENSHOT_COUNT = 100
    /**
     * The default of 500 lies between the bounds 100 and 5000.
     */
    const val MAX_ALLOWED_SCREENSHOT_COUNT = 5000
    const val DEFAULT_SCREENSHOT_MAX_COUNT = 500

    const val MIN_ALLOWED_SESSION_TIMEOUT_MINUTES = 10
    /**
     * The default of 30 lies inside 10 to 90.
     */
    const val MAX_ALLOWED_SESSION_TIMEOUT_MINUTES = 90
    const val DEFAULT_SESSION_TIMEOUT_MINUTES = 30

    const val DEFAULT_MASKING_COLOR = "#808080"
    const val DEFAULT_MASKING_PADDING = 0

    const val DEFAULT_OVERRIDE_USER_CONFIGS = false
    const val DEFAULT_LOG_LEVEL = 0

    const val DEFAULT_ENABLE_ANALYTICS = false
    const val DEFAULT_KEEP_VIDEO_DATA = false
    const val DEFAULT_VIDEO_QUALITY = 2
    const val DEFAULT_IMAGE_QUALITY = 2
    const val DEFAULT_RETRY_SERVER_CALLS_DELAY_SEC = 5
    const val DEFAULT_MAX_RETRIES_SERVER_CALLS = 5

    const val DEFAULT_MAX_CPU_USAGE = 70
    const val DEFAULT_MAX_MEMORY_USAGE = 50
    const val DEFAULT_PERFORMANCE_METRICS_DELAY = 5
    const val DEFAULT_RECORDINGS_PATH = "recordings"
    const val DEFAULT_SHOW_LOCAL_LOGS = false

    //Default 15 days in milliseconds
    const val DEFAULT_TTL_FOR_FILES_IN_MILLIS = 1_296_000_000L
    /**
     * 15 days × 86,400,000 ms per day gives the 1,296,000,000 above.
     */
    const val DEFAULT_ALLOW_LOGS = false
}
