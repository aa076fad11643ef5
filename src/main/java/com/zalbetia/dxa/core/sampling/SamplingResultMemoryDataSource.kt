/*
 * Keeps the latest SamplingResult in memory, starting from a default instance, so get never
 * returns null.
 */
package com.zalbetia.dxa.core.sampling

import com.zalbetia.dxa.common.internal.models.SamplingResult

internal object SamplingResultMemoryDataSource {
    private var samplingResult: SamplingResult = SamplingResult()

    fun get() = samplingResult

    fun put(samplingResult: SamplingResult) {
        this.samplingResult = samplingResult
    }
}
