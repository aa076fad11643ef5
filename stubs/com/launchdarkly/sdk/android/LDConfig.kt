// Stand-in for LaunchDarkly's LDConfig, which is not served here: holds the mobile keys only.
package com.launchdarkly.sdk.android

class LDConfig private constructor(
    val mobileKey: String?,
    val secondaryMobileKeys: Map<String, String>
) {
    class Builder(val autoEnvAttributes: AutoEnvAttributes) {
        private var mobileKey: String? = null
        private var secondary: Map<String, String> = emptyMap()

        fun mobileKey(key: String): Builder = apply { mobileKey = key }

        fun secondaryMobileKeys(keys: Map<String, String>): Builder = apply { secondary = keys }

        fun build(): LDConfig = LDConfig(mobileKey, secondary)

        enum class AutoEnvAttributes { Enabled, Disabled }
    }
}
