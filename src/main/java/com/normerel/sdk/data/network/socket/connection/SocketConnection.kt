/*
 * Owns the socket.io connection for one namespace and runs the session handshake on it. After the
 * server's ready event it sends child-connect, and the acknowledgement decides success, a knock
 * wait with a five-minute timeout, or failure. Connection outcomes go once to the caller's
 * CompletionHandler and afterwards to SocketTransport as reconnect or dropping events. Incoming
 * pub, dm and removed events are parsed into a channel name, payload and metadata and routed to
 * the channel registered under that name on the transport. Outgoing command, set, remove and
 * subscription requests carry the channel name as their first element.
 */
package com.normerel.sdk.data.network.socket.connection

import com.normerel.sdk.CompletionError
import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.entity.ChildConnectResponse
import com.normerel.sdk.data.network.socket.entity.CommandResponse
import com.normerel.sdk.data.network.socket.entity.CommandResponseSurrogate
import com.normerel.sdk.data.network.socket.entity.SubscribeResponse
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.JsonSerializable.Companion.toJsonElement
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.session.model.SocketRequest
import com.normerel.sdk.util.Logger

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket

import java.net.URI
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import org.json.JSONArray
import org.json.JSONObject

/**
 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
 */
const val SOCKET_COMMAND_TIMEOUT = 1000L * 60 * 5

/**
 * Same text as the literals matched in the error and connect-error handlers below.
 */
const val NAMESPACE_ERROR = "Invalid namespace"

const val ROOM_ERROR = "Error creating room"

fun Array<Any?>.firstAsStringOrBlank(): String {
    // Gives an empty string when the array is empty or its first element is not a String.
    return firstOrNull() as? String ?: "" // Handles null case
}

fun Array<Any?>.tryReadMessageOrBlank(): String {
    // Empty when the first element is missing or not a JSONObject; org.json getString throws
    // JSONException if the object has no message key.
    return (firstOrNull() as? JSONObject)?.getString("message") ?: ""
}

internal class SocketConnection(private val transport: SocketTransport) {

    companion object {
        private const val EVENT_PUB = "pub"
        const val EVENT_DROPPING = "dropping"
        const val EVENT_RENEGOTIATE = "renegotiate"
        private const val EVENT_REMOVED = "removed"
        private const val EVENT_READY = "ready"
        private const val EVENT_CHILD_CONNECT = "child-connect"
        private const val REQUEST_COMMAND = "command"
        private const val REQUEST_CHILD_SUBSCRIBE = "child-subscribe"
        private const val REQUEST_CHILD_UNSUBSCRIBE = "child-unsubscribe"
        private const val REQUEST_SET = "request-set"
        private const val REQUEST_REMOVE = "request-remove"
        private const val REQUEST_LOG = "logevent"
        private const val REQUEST_DIRECT_MESSAGE = "dm"
    }

    /**
     * Socket id up to the first '#', set on each connect event; empty until the first connect.
     */
    var id: String = ""
    private var socket: Socket? = null
    /**
     * Pending result handler of connect. It is cleared after success or a terminal failure, and
     * while it is null, results go to the transport as events instead.
     */
    private var connectionCallback: CompletionHandler? = null
    private var knockTimeout: TimerTask? = null
    private var knockTimer: Timer? = null
    /**
     * Every id this client has connected with, so the transport can recognise its own earlier ids;
     * cleared when the room or namespace is reported gone.
     */
    val idHistory = mutableSetOf<String>()


    fun connect(
        socketRequest: SocketRequest,
        config: IO.Options,
        callback: CompletionHandler
    ) {
        this.connectionCallback = callback

        // The namespace id is appended to the server URL as its path.
        val e = IO.socket(
            URI("${socketRequest.url}/${socketRequest.nameSpaceId}"), config
        )
        socket = e ?: throw IllegalStateException("Socket initialization error")

        e.on(Socket.EVENT_CONNECT) {
            id = socket?.id()
                ?.substringBefore("#") ?: ""
            idHistory.add(id)

            Logger.v("Socket event: connected $id")
            transport.emit(Socket.EVENT_CONNECT, it)
        }.on(Socket.EVENT_CONNECT_ERROR) {
            val errorMessage = it.tryReadMessageOrBlank()
            Logger.e("Socket event: connection error $errorMessage")

            // A room creation failure is treated as the session having ended, so the transport
            // gets a dropping event instead of a connect error.
            if (errorMessage == "Error creating room") {
                idHistory.clear()
                transport.emit(EVENT_DROPPING, "Session closed")
            } else {
                transport.emit(Socket.EVENT_CONNECT_ERROR, errorMessage)
            }

        }.on(Socket.EVENT_DISCONNECT) {
            val reason = it.firstAsStringOrBlank()
            Logger.d("Socket event: disconnected: $reason")

            // A pending knock countdown is cancelled on disconnect, so its timeout cannot fire for
            // a dropped socket.
            knockTimeout?.cancel()
            transport.emit(Socket.EVENT_DISCONNECT, it.firstAsStringOrBlank())

        }.on("reconnect") {
            val reason = it.firstAsStringOrBlank()
            Logger.d("Socket event: reconnect $reason")

        }.on("reconnect_error") {
            val errorMessage = it.firstAsStringOrBlank()
            Logger.w("Socket event: reconnect error $errorMessage")
            transport.emit("reconnect_error", it)

        }.on("error") {
            val errorMessage = it.firstAsStringOrBlank()
            Logger.w("Socket event: $errorMessage")

            // Only an invalid namespace is acted on; other error messages are just logged.
            if (errorMessage == "Invalid namespace") {
                idHistory.clear()
                transport.emit(EVENT_DROPPING, "Session closed")
            }
        }

        // The handshake waits for ready; renegotiate repeats it on the same socket after
        // cancelling any knock countdown.
        e.on(EVENT_READY) {
            Logger.v("Socket event: $EVENT_READY")
            doChildConnect(socketRequest)
        }
            .on(EVENT_PUB) {
                Logger.v("Socket event: $EVENT_PUB")
                routeToChannel(EVENT_PUB, it)
            }
            .on(REQUEST_DIRECT_MESSAGE) {
                Logger.v("Socket event: $REQUEST_DIRECT_MESSAGE")
                routeToChannel(REQUEST_DIRECT_MESSAGE, it)
            }
            .on(EVENT_REMOVED) {
                Logger.v("Socket event: remove")
                routeToChannel(EVENT_REMOVED, it)
            }
            .on(EVENT_DROPPING) {
                Logger.v("Socket event: $EVENT_DROPPING")
                val s = it.firstAsStringOrBlank()
                handleDropping(s)
            }
            .on(EVENT_RENEGOTIATE) {
                Logger.v("Socket event: $EVENT_RENEGOTIATE")
                knockTimeout?.cancel()
                doChildConnect(socketRequest)
            }

        Logger.enableForSocketIfNeeded()
        e.connect()
    }

    private fun doChildConnect(request: SocketRequest) {
        // An unparseable acknowledgement is terminal: the pending handler fails and is cleared.
        val callback = Ack {
            val response = childConnectResponseFromArgs(it)
            if (response != null) {
                readChildConnectResponse(response)
            } else {
                Logger.e("Socket failed to parse $EVENT_CHILD_CONNECT payload")
                deliverConnectionResult(
                    null,
                    CompletionError.SocketError("Failed to parse child-connect payload"),
                    true
                )
            }
        }

        val identityInfo = request.identityInfo.toJSON()
        val options = request.handshakeOptions.toJSON()
        Logger.w("Socket emitting child connect $identityInfo with options $options")
        // Identity and handshake options go as two separate arguments, followed by the
        // acknowledgement.
        socket?.emit(EVENT_CHILD_CONNECT, identityInfo, options, callback)
    }

    private fun readChildConnectResponse(response: ChildConnectResponse) {
        if (response.success) {
            knockTimeout?.cancel()
            // The knock countdown is cancelled before success is delivered, so a late timeout
            // cannot fail a session that got in; shared data then restores the channel state.
            deliverConnectionResult(response.identityInfo)
            restoreState(response.sharedData)
        } else {
            val error = response.error
            Logger.e("Socket failed to complete $EVENT_CHILD_CONNECT: ${error?.description}")

            // The host has to let this participant in before the connection completes
            if (error?.code == 403_10) {
                launchKnockCountdown()
                deliverConnectionResult(
                    null,
                    CompletionError.WaitingForKnock("Waiting for knock permission"),
                    false
                )
            } else {
                deliverConnectionResult(
                    null,
                    CompletionError.SocketError(error?.description ?: ""),
                    true
                )
            }
        }
    }

    /**
     * Synchronized because results arrive both from socket callbacks and from the knock timer
     * thread. Example: during a knock the handler gets onFailure(WaitingForKnock) and is kept. If
     * the timer then fires with stopWaiting true, the handler gets onFailure(KnockTimeout) and is
     * cleared. Any later failure with stopWaiting true becomes a dropping event on the transport.
     */
    @Synchronized
    private fun deliverConnectionResult(
        info: IdentityInfo? = null,
        e: CompletionError? = null,
        stopWaiting: Boolean = false
    ) {
        if (info != null) {
            if (connectionCallback != null) {
                connectionCallback?.onSuccess()
                connectionCallback = null
            } else {
                // With no pending handler, a success comes from a repeated handshake and is
                // signalled to the transport as reconnect.
                transport.emit("reconnect")
            }
        }
        if (e != null) {
            if (connectionCallback != null) {
                connectionCallback?.onFailure(e)
                if (stopWaiting)
                    connectionCallback = null
            } else {
                if (stopWaiting)
                    transport.emit(EVENT_DROPPING, e.message)
            }
        }
    }

    private fun handleDropping(reason: String) {
        knockTimeout?.cancel()

        // Only the exact reason "Removed by host" maps to KnockDenied; every other reason,
        // including a blank one, becomes a SocketError.
        val e = if (reason == "Removed by host")
            CompletionError.KnockDenied(reason)
        else CompletionError.SocketError(reason)

        deliverConnectionResult(
            null,
            e,
            true
        )
    }

    private fun launchKnockCountdown() {
        // Cancels any earlier timer so only one countdown runs; the new timer thread is a daemon
        // and does not keep the process alive.
        knockTimer?.cancel()
        val t = Timer("Knock timeout", true)
        knockTimer = t
        val task = object : TimerTask() {
            override fun run() {
                deliverConnectionResult(
                    null,
                    CompletionError.KnockTimeout("Session knock timeout expired"),
                    true
                )
            }
        }
        // Five minutes, the same span as SOCKET_COMMAND_TIMEOUT.
        t.schedule(task, TimeUnit.MINUTES.toMillis(5))
        knockTimeout = task
    }

    private fun restoreState(sharedData: JsonObject?) {
        if (sharedData == null) {
            Logger.w("failed to restore session state: empty sharedObject")
            return
        }
        // Channels without an entry, or whose entry has no data field, keep their current state.
        for ((key, channel) in transport.channels) {
            val channelInfo = sharedData[key]?.jsonObject
            val data = channelInfo?.get("data")
            if (data != null) {
                channel.restoreState(data)
            }
        }
    }

    fun destroy() {
        knockTimeout?.cancel()
        knockTimer?.cancel()
        // Removes every listener before closing. With socket set to null afterwards, all later
        // emits through the safe calls do nothing.
        socket?.off()
        socket?.close()
        socket = null
    }

    fun subscribe(
        channel: Channel<*, *>,
        callbackSuccess: Ack
    ) {
        // Only a successful SubscribeResponse reaches callbackSuccess. A failed response or an
        // unparseable acknowledgement is logged at most, and callbackSuccess is not called.
        val callback = Ack {
            val message = channelMessageFromArgs(it)
            if (message != null) {
                val json = message.payload
                val response = JsonSerializable.fromJson(SubscribeResponse.serializer(), json)
                if (response.success)
                    callbackSuccess.call(response)
                else
                    Logger.d("Can not subscribe to channel ${channel.name}: ${response.error}")
            }
        }
        socket?.emit(REQUEST_CHILD_SUBSCRIBE, channel.name, callback)
    }

    fun unsubscribe(channelName: String) {
        socket?.emit(REQUEST_CHILD_UNSUBSCRIBE, channelName)
    }

    fun isConnected(): Boolean =
        socket?.connected() ?: false

    fun command(channel: Channel<*, *>, commandName: String, values: Array<out Any>, callback: Ack?) {
        // An empty command name is rejected before anything is sent.
        if (commandName.isEmpty()) {
            throw IllegalArgumentException("Argument [commandName] can't be null or empty")
        }
        // Only the first value is sent; see wrap.
        val message = wrap(*values)

        Logger.v("Socket channel ${channel.name} emitting $REQUEST_COMMAND $message")

        // The acknowledgement is decoded as CommandResponse, then as CommandResponseSurrogate. If
        // both fail, the callback still receives CommandResponse(false), so the caller is answered
        // whenever the server acknowledges.
        val callbackWrapper  = Ack { data ->
            val obj = (data[0] as JSONObject)
            val response = try {
                JsonSerializable.json()
                    .decodeFromString(CommandResponse.serializer(), obj.toString())
            } catch (e: Throwable) {
                try {
                    JsonSerializable.json()
                        .decodeFromString(CommandResponseSurrogate.serializer(), obj.toString())
                        .toCommandResponse()
                } catch (e: Throwable) {
                    e.printStackTrace()
                    CommandResponse(false)
                }
            }
            callback?.call(response)
        }

        // The channel name, command name and message travel together as one array argument.
        socket?.emit(REQUEST_COMMAND, arrayOf(channel.name, commandName, message), callbackWrapper)
    }

    fun set(channel: Channel<*, *>, values: Array<out Any>, callback: Ack?) {
        val message = wrap(*values)
        val options = JSONObject().put("merge", true)
        Logger.v("Socket channel ${channel.name} emitting $message")
        socket?.emit(REQUEST_SET, arrayOf(channel.name, message, options), callback)
    }

    fun remove(channel: Channel<*, *>, key: String, callback: Ack?) {
        socket?.emit(REQUEST_REMOVE, arrayOf(channel.name, key), callback)
    }

    /**
     * Reads a positional payload: index 0 is the channel name, index 1 the data and index 3
     * optional metadata; index 2 is not read. At least two elements are expected. A JSONArray data
     * element stays an array, and anything other than an object or array becomes an empty object.
     * Example: ["rtc", {"a":1}] yields channel rtc, payload {"a":1} and default metadata. Cast and
     * serialization failures return null; other exceptions propagate.
     */
    private fun channelMessageFromArgs(payload: Array<Any>): SocketMessage? {
        var message: SocketMessage? = null
        try {
            var jsonObjectPayload: JSONObject? = null
            var jsonArrayPayload: JSONArray? = null
            var jsonObjectMetadata: JSONObject? = null
            var channelName = ""
            payload.forEachIndexed { index, any ->
                when (index) {
                    0 -> {
                        channelName = any as String
                    }
                    1 -> {
                        when (any) {
                            is JSONObject -> {
                                jsonObjectPayload = any
                            }
                            is JSONArray -> {
                                jsonArrayPayload = any
                            }
                            else -> {
                                jsonObjectPayload = JSONObject()
                            }
                        }
                    }
                    3 -> {
                        if (any is JSONObject) {
                            jsonObjectMetadata = any
                        }
                    }
                }
            }
            val json = if (jsonArrayPayload != null) {
                toJsonElement(jsonArrayPayload!!)
            } else {
                toJsonElement(jsonObjectPayload!!)
            }

            val metadata =
                jsonObjectMetadata?.let {
                    JsonSerializable.json()
                        .decodeFromString(
                            SocketMessage.Metadata.serializer(),
                            it.toString()
                        )
                } ?: SocketMessage.Metadata()

            message = SocketMessage(channelName, json, metadata)

        } catch (e: Exception) {
            when (e) {
                is SerializationException,
                is ClassCastException -> {
                    Logger.w("Socket failed to parse payload ${e.localizedMessage}")
                }
                else -> throw e
            }
        }
        return message
    }

    /**
     * Converts the first value into something the socket can send. JsonSerializable goes through
     * toJSON, and a kotlinx JsonObject is re-parsed as an org.json JSONObject. JSONObject, String,
     * Int and Long pass unchanged; anything else, such as a Boolean or JSONArray, becomes an empty
     * JSONObject. An empty argument list throws ArrayIndexOutOfBoundsException.
     */
    private fun wrap(vararg values: Any): Any {
        var obj: Any = values[0]
        if (obj is JsonSerializable) {
            obj = obj.toJSON()
        }  else if (obj is JsonObject) {
            obj = JSONObject(obj.toString())
        } else if (obj !is JSONObject && obj !is String && obj !is Int && obj !is Long) {
            obj = JSONObject()
        }
        return obj
    }

    private fun childConnectResponseFromArgs(payload: Array<Any>): ChildConnectResponse? {
        // Null for an empty payload, for a first element that is not a JSONObject, or for JSON
        // that does not decode.
        if (payload.isEmpty()) {
            return null
        }
        val obj = payload[0]
        if (obj is JSONObject) {
            return try {
                JsonSerializable.json()
                    .decodeFromString(ChildConnectResponse.serializer(), obj.toString())
            } catch (e: SerializationException) {
                null
            }
        }
        return null
    }

    /**
     * pub passes the metadata merge flag along. Events for channels not registered with the
     * transport are logged and dropped.
     */
    private fun routeToChannel(eventName: String, payload: Array<Any>) {
        if (payload.isEmpty()) {
            Logger.w("Socket emitted $eventName with empty payload")
            return
        }

        val message = channelMessageFromArgs(payload)

        if (message != null) {
            val channel = transport.getChannel(message.channelName)
            if (channel != null) {
                Logger.v("event $eventName on channel ${message.channelName}")
                when (eventName) {
                    EVENT_PUB -> channel.emitPublication(message.payload, message.metadata.merge)
                    EVENT_REMOVED -> channel.emitRemove(message.payload)
                    REQUEST_DIRECT_MESSAGE -> channel.emitDirectMessage(message.payload)
                }
            } else {
                Logger.w("Socket failed to resolve channel ${message.channelName} to deliver $eventName payload")
            }
        }
    }

    private data class SocketMessage(
        val channelName: String,
        val payload: JsonElement,
        val metadata: Metadata
    ) {
        /**
         * Defaults apply to any field the metadata JSON leaves out, and to messages with no
         * metadata at all.
         */
        @kotlinx.serialization.Serializable
        internal data class Metadata(
            val merge: Boolean = false,
            val source: String = "",
            val remote: Boolean = false,
        ): JsonSerializable()
    }
}
