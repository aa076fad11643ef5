// Stand-in for LaunchDarkly's LDClient, which is not served here. There is no flag service: the
// client holds no flags, so every variation returns the caller's default.
package com.launchdarkly.sdk.android

import android.app.Application
import com.launchdarkly.sdk.LDContext

class LDClient private constructor(val config: LDConfig, var context: LDContext) {
    private val flags = HashMap<String, Any>()

    fun boolVariation(flagKey: String, defaultValue: Boolean): Boolean =
        flags[flagKey] as? Boolean ?: defaultValue

    fun stringVariation(flagKey: String, defaultValue: String?): String? =
        flags[flagKey] as? String ?: defaultValue

    fun allFlags(): Map<String, Any> = HashMap(flags)

    fun close() {
        flags.clear()
    }

    fun identify(context: LDContext?) {
        if (context != null) this.context = context
    }

    companion object {
        private var primary: LDClient? = null
        private val secondary = HashMap<String, LDClient>()

        @JvmStatic
        fun init(application: Application, config: LDConfig?, context: LDContext, startWaitSeconds: Int): LDClient {
            val cfg = config ?: LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled).build()
            val client = LDClient(cfg, context)
            primary = client
            secondary.clear()
            for (name in cfg.secondaryMobileKeys.keys) secondary[name] = LDClient(cfg, context)
            return client
        }

        /** The client of a named environment; throws when init has not registered it. */
        @JvmStatic
        @Throws(LaunchDarklyException::class)
        fun getForMobileKey(name: String): LDClient =
            secondary[name] ?: throw LaunchDarklyException("LDClient for $name is not initialized")

        @JvmStatic
        @Throws(LaunchDarklyException::class)
        fun get(): LDClient = primary ?: throw LaunchDarklyException("LDClient is not initialized")
    }
}
