package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

/**
 * One performance sample of a screen: battery level, cpu usage (in cores), allocated and max jvm
 * memory (in megabytes) and the number of cpu cores.
 */
@Serializable
data class Performance(
    val battery: Float,
    val cpuUsage: Float,
    val allocatedMemory: Float,
    val cores: Int,
    val maxJvmMemory: Float
) : CollectionType()
