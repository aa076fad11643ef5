// Stand-in for LaunchDarkly's LDClient, which is not served here. Each client asks the flag service
// named by the system property launchdarkly.flags.url (stubs/server/flags on this machine) for its
// environment's flags (its mobile key) on each read, as the real client keeps its flags current;
// when no service is set or it can't be reached, the client keeps the flags it last had (none at
// first), so a variation gives the caller's default.
package com.launchdarkly.sdk.android

import android.app.Application
import com.launchdarkly.sdk.LDContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class LDClient private constructor(val config: LDConfig, val mobileKey: String?, var context: LDContext) {
    private val flags = HashMap<String, Any>()

    /** Replaces the flags with those the service holds for this client's environment. */
    @Synchronized
    private fun refresh() {
        val service = System.getProperty(FLAGS_URL_PROPERTY) ?: return
        val key = mobileKey ?: return
        try {
            val connection = URL("$service/flags/" + URLEncoder.encode(key, "UTF-8")).openConnection() as HttpURLConnection
            connection.connectTimeout = 2000
            connection.readTimeout = 2000
            val json = JSONObject(connection.inputStream.use { String(it.readBytes()) })
            flags.clear()
            for (name in json.keys()) flags[name] = json.get(name)
        } catch (e: IOException) {
            // offline: the last flags stay
        }
    }

    @Synchronized
    fun boolVariation(flagKey: String, defaultValue: Boolean): Boolean {
        refresh()
        return flags[flagKey] as? Boolean ?: defaultValue
    }

    @Synchronized
    fun stringVariation(flagKey: String, defaultValue: String?): String? {
        refresh()
        return flags[flagKey] as? String ?: defaultValue
    }

    @Synchronized
    fun allFlags(): Map<String, Any> {
        refresh()
        return HashMap(flags)
    }

    @Synchronized
    fun close() {
        flags.clear()
    }

    fun identify(context: LDContext?) {
        if (context != null) this.context = context
    }

    companion object {
        const val FLAGS_URL_PROPERTY = "launchdarkly.flags.url"

        private var primary: LDClient? = null
        private val secondary = HashMap<String, LDClient>()

        @JvmStatic
        fun init(application: Application, config: LDConfig?, context: LDContext, startWaitSeconds: Int): LDClient {
            val cfg = config ?: LDConfig.Builder(LDConfig.Builder.AutoEnvAttributes.Enabled).build()
            val client = LDClient(cfg, cfg.mobileKey, context)
            primary = client
            secondary.clear()
            for ((name, key) in cfg.secondaryMobileKeys) secondary[name] = LDClient(cfg, key, context)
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
