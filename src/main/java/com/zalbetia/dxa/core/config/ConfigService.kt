/*
 * Defines the SDK configuration contract: a flow and snapshot of the current config, a refresh
 * that returns its Job, setup from account, property and consent, and setters for image quality,
 * masking color and consents.
 */
package com.zalbetia.dxa.core.config

import com.zalbetia.dxa.common.enums.CustomerConsentType
import com.zalbetia.dxa.common.internal.models.ImageQualityLevel
import com.zalbetia.dxa.common.internal.models.SdkConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

interface ConfigService {
    val configFlow: Flow<SdkConfig>

    val currentConfig: SdkConfig

    fun refreshConfig(): Job

    suspend fun initialize(accountId: Long, propertyId: Long, customerConsentType: CustomerConsentType): SdkConfig

    fun setImageQuality(imageQualityLevel: ImageQualityLevel)

    fun setMaskingColor(hexadecimalColor: String)

    fun setUserConsents(consentType: CustomerConsentType)
}
