// Stand-in for LaunchDarkly's LaunchDarklyException, which is not served here.
package com.launchdarkly.sdk.android

class LaunchDarklyException(message: String) : Exception(message)
