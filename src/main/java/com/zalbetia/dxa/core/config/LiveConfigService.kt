/*
 * Declares a module-internal constant holding the "#" hexadecimal prefix.
 */
package com.zalbetia.dxa.core.config

internal const val HEXADECIMAL_PREFIX = "#"
