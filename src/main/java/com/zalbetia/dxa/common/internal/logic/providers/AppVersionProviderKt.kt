/*
 * Version string reported when the real version name cannot be read.
 */
package com.zalbetia.dxa.common.internal.logic.providers

internal const val FALLBACK_APP_VERSION = "UNAVAILABLE_APP_VERSION"
