/*
 * Converts raw Long codes into sampling enums, falling back to UNEXPECTED for any rejected code.
 */
@file:JvmName("SamplingKt")

package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingMethod

fun Long.toSamplingFlag(): SamplingFlag =
    this.toInt().let { flag ->
        val min = 0
        val max = SamplingFlag.values().size - 1

        // The truncated Int must be a valid index into values() and lie between SERVER_DECISION
        // and SERVER_OUT_OFF_SAMPLE.
        flag.takeIf { it in min..max }
            ?.takeIf { it in SamplingFlag.SERVER_DECISION.value..SamplingFlag.SERVER_OUT_OFF_SAMPLE.value }
            ?.let { SamplingFlag.values()[it] }
            ?: SamplingFlag.UNEXPECTED
    }

fun Long.toSamplingMethod(): SamplingMethod =
    this.toInt().let { method ->
        val min = 0
        val max = SamplingMethod.values().size - 1

        // The same two checks apply, bounded by RANDOM and PURPOSEFUL.
        method.takeIf { it in min..max }
            ?.takeIf { it in SamplingMethod.RANDOM.value..SamplingMethod.PURPOSEFUL.value }
            ?.let { SamplingMethod.values()[it] }
            ?: SamplingMethod.UNEXPECTED
    }
