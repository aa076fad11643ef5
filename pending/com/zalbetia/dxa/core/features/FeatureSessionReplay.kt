package com.zalbetia.dxa.core.features

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * These are process-wide flows with default start values; the pixel ratio starts at 1.
 */
private val _originalBitmapFlow = MutableStateFlow(OriginalBitmap())
private val _scaledBitmapFlow = MutableStateFlow(ScaledBitmap())
private val _devicePixelRatio = MutableStateFlow(1f)

/**
 * Read-only views, so only this file can emit.
 */
val originalBitmapFlow: StateFlow<OriginalBitmap> = _originalBitmapFlow
val scaledBitmapFlow: StateFlow<ScaledBitmap> = _scaledBitmapFlow
val devicePixelRatio: StateFlow<Float> = _devicePixelRatio
