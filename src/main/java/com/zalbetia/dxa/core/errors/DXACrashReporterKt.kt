@file:JvmName("DXACrashReporterKt")

package com.zalbetia.dxa.core.errors

/**
 * The unit is nanoseconds, to match System.nanoTime(): 1 * 1_000_000_000 = 1,000,000,000 ns.
 */
internal const val MIN_FOCUS_DURATION = 1 * 1_000_000_000L // 1 second in nanoseconds
