/*
 * Base for named socket channels that relay server events to local listeners through the socket.io
 * Emitter. The transport hands raw JSON to emitDirectMessage, emitPublication and emitRemove,
 * which decode it and re-emit it under the EVENT_ names. Subclasses supply the serializer and
 * mapper and override the state hooks to keep their own state. Commands, set and remove calls go
 * back out through the same transport, with this channel passed along.
 */
package com.normerel.sdk.data.network.socket.channels

import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.CommandResponse
import com.normerel.sdk.data.network.socket.entity.DirectMessage
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.util.Logger
import io.socket.client.Ack
import io.socket.emitter.Emitter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.json.JSONException

internal abstract class Channel<V : Any, T : JsonSerializable>(
    val name: String,
    protected val transport: SocketTransport,
    private val options: ChannelConfig = ChannelConfig(),
) :
    Emitter() {
    companion object {
        const val EVENT_PUB = "pub"
        const val EVENT_DIRECT_MESSAGE = "dm"
        const val EVENT_READY = "ready"
        const val EVENT_REMOVED = "removed"
        private const val EVENT_ADD = "add"
        private const val EVENT_CHANGE = "change"
        private const val EVENT_SET = "set"
    }

    protected abstract val serializer: KSerializer<T>
    protected abstract val mapper: Mapper<V, T>

    /**
     * These are the payloads the state hooks hand to EVENT_REMOVED and EVENT_PUB. value and
     * oldState are nullable for hooks that have no earlier value to report.
     */
    data class Removal<T>(val key: String, val value: T?)
    data class Publication<T>(val key: String, val newState: T, val oldState: T?)

    open fun restoreState(data: JsonElement) {}

    /**
     * Here options is the vararg, not the ChannelConfig field; with no arguments it sends a single
     * empty string. The callback receives the transport's first ack argument, cast to
     * CommandResponse.
     */
    protected fun command(
        commandName: String,
        vararg options: Any = arrayOf(""),
        callback: ((CommandResponse) -> Unit)? = null
    ) =
        transport.command(this, commandName, options) { os ->
            callback?.invoke(os[0] as CommandResponse)
        }

    protected fun registerTransport() = transport.register(this)

    protected fun unSubscribeTransport() = transport.unSubscribe(this)

    protected fun subscribeTransport() = transport.subscribe(this)

    /**
     * A payload that does not decode as a DirectMessage is logged and dropped. An exception thrown
     * by a listener inside emit is caught and logged the same way.
     */
    fun emitDirectMessage(dm: JsonElement) {
        try {
            emit(
                EVENT_DIRECT_MESSAGE,
                JsonSerializable.fromJson(DirectMessage.serializer(), dm)
            )
        } catch (e: Exception) {
            Logger.w("Failed to parse dm payload at channel $name")
        }
    }

    /**
     * A null result from the hook emits nothing. Any exception, from decoding, from the hook or
     * from a listener, is only logged, and the payload is dropped.
     */
    fun emitPublication(value: JsonElement, isInitial: Boolean) {
        try {
            applyPublicationToState(value, isInitial)?.let { emit(EVENT_PUB, it) }
        } catch (e: Exception) {
            Logger.w("Failed to parse pub payload at channel $name")
        }
    }

    fun emitRemove(element: JsonElement) {
        // Array keys go through the state hook as unquoted primitive content. Objects and
        // single primitives are emitted as raw JSON text and leave state
        // untouched. JsonNull emits "null".
        when (element) {
            is JsonArray -> element.forEach { key ->
                applyRemovalFromState((key as? JsonPrimitive)?.content ?: key.toString())?.let { emit(EVENT_REMOVED, it) }
            }
            is JsonObject -> emit(EVENT_REMOVED, element.toString())
            is JsonPrimitive -> emit(EVENT_REMOVED, element.toString())
        }
    }

    /**
     * The default returns null, so a channel that does not override the hooks emits no pub events,
     * and array removals emit nothing.
     */
    open fun applyPublicationToState(
        publicationJson: JsonElement,
        isInitial: Boolean
    ): Publication<T>? =
        null

    open fun applyRemovalFromState(key: String): Removal<T>? = null

    /**
     * Declares JSONException for Java callers; the values array and the optional ack are forwarded
     * to the transport.
     */
    @Throws(JSONException::class)
    fun set(vararg values: Any, callback: Ack? = null) = transport.set(this, values, callback)

    fun remove(key: String, callback: Ack?) = transport.remove(this, key, callback)
}
