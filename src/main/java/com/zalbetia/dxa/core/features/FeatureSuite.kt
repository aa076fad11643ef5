/*
 * Groups the lifecycle and screen feature objects into one value.
 */
package com.zalbetia.dxa.core.features

internal data class FeatureSuite(
  val featureLifecycle: FeatureLifecycle,
  val featureScreen: FeatureScreen,
)
