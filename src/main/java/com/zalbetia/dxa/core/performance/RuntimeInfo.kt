/*
 * Snapshots the runtime's core count and maximum heap size in mebibytes.
 */
package com.zalbetia.dxa.core.performance

class RuntimeInfo(runtime: Runtime) {
    val numberOfCores: Int = runtime.availableProcessors()
    val maxJvmMemory: Float = runtime.maxMemory() / (1024 * 1024F)
}
