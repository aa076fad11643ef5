/*
 * Extension checks that tell which uses a consent type allows, where ANALYTICS_AND_RECORDING
 * passes both checks.
 */
package com.zalbetia.dxa.common.extensions

import com.zalbetia.dxa.common.enums.CustomerConsentType

/**
 * Analytics is accepted with either ANALYTICS or ANALYTICS_AND_RECORDING.
 */
internal fun CustomerConsentType.acceptAnalytics(): Boolean =
    this == CustomerConsentType.ANALYTICS || this == CustomerConsentType.ANALYTICS_AND_RECORDING

/**
 * Only ANALYTICS_AND_RECORDING passes, so ANALYTICS alone accepts analytics but not recording.
 */
internal fun CustomerConsentType.acceptAnalyticsAndRecording(): Boolean =
    this == CustomerConsentType.ANALYTICS_AND_RECORDING
