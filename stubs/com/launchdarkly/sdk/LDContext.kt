// Stand-in for LaunchDarkly's LDContext (com.launchdarkly:launchdarkly-android-client-sdk), which
// is not served here. Only the members the app calls: a key, a name and string attributes.
package com.launchdarkly.sdk

class LDContext private constructor(
    val key: String,
    val name: String?,
    val attributes: Map<String, String>
) {
    class ContextBuilder internal constructor(private val key: String) {
        private var name: String? = null
        private val attributes = LinkedHashMap<String, String>()

        fun name(name: String): ContextBuilder = apply { this.name = name }

        fun set(attribute: String, value: String): ContextBuilder = apply { attributes[attribute] = value }

        fun build(): LDContext = LDContext(key, name, LinkedHashMap(attributes))

        internal fun copyFrom(context: LDContext): ContextBuilder = apply {
            name = context.name
            attributes.putAll(context.attributes)
        }
    }

    companion object {
        @JvmStatic
        fun builder(key: String): ContextBuilder = ContextBuilder(key)

        @JvmStatic
        fun builderFromContext(context: LDContext): ContextBuilder = ContextBuilder(context.key).copyFrom(context)
    }
}
