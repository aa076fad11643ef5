package com.normerel.sdk.data.webrtc.capture.appcapture

/**
 * Creates the [SurfaceProcessor] used by [ViewRootDrawer].
 */
private val ViewRootDrawerSurfaceProcessor: () -> SurfaceProcessor = { SurfaceProcessor() }
