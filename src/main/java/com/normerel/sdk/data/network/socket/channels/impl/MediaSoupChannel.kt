/*
 * Wraps media-server signalling requests over the socket as suspend functions. Each method builds
 * a request body and sends it with command under a fixed name. It then suspends until the response
 * callback resumes it with the success flag or a decoded result. Two responses also notify the
 * listener: stopping a producer reports the stopped key, and sending a track reports the returned
 * vidId.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.CommandResponse
import com.normerel.sdk.data.network.socket.entity.JsonResponse
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.mediasoup.ProducerInfo
import com.normerel.sdk.domain.entity.mediasoup.ResumeTrackData
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.RestartIceResponse
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.TransportOptions
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class MediaSoupChannel(
    transport: SocketTransport,
    val listener: SocketListener
) : JsonStateChannel(ChannelFactory.Subject.MEDIA_SOUP.id, transport) {

    override val serializer: KSerializer<JsonResponse>
        get() = JsonResponse.serializer()

    private suspend fun emitTransportInfo(obj: JSONObject): Boolean {
        // The caller stays suspended until the callback runs. A second resume of the same
        // continuation would throw IllegalStateException.
        return suspendCoroutine { cont ->
            command("connect-transport", obj) {
                cont.resume(it.success)
            }
        }
    }

    /**
     * This overload and the receive-side one both convert to JSONObject and share the
     * "connect-transport" request.
     */
    suspend fun emitTransportInfo(obj: SendTransportConnectionInfo): Boolean {
        return emitTransportInfo(obj.toJSON())
    }

    suspend fun emitTransportInfo(obj: ReceiveTransportConnectionInfo): Boolean {
        return emitTransportInfo(obj.toJSON())
    }

    suspend fun receiveTransport(track: JsonElement): Boolean {
        return suspendCoroutine { cont ->
            command("recv-all", track) {
                cont.resume(it.success)
            }
        }
    }

    fun videoStopped() {
        // Sent with an empty body and no callback, so nothing waits for a reply.
        command("video-stopped", "")
    }

    suspend fun emitRtpCapabilities(obj: JsonElement): Boolean {
        return suspendCoroutine { cont ->
            command("set-capabilities", obj) {
                cont.resume(it.success)
            }
        }
    }

    suspend fun restartIce(direction: String): RestartIceResponse? {
        return suspendCoroutine { cont ->
            val command = JSONObject()
                .put("transportType", direction)

            command("restart-ice", command) {
                if (it.success) {
                    // The result is decoded from its JSON text, and the raw element is kept on the
                    // response as well.
                    val response = JsonSerializable.json().decodeFromString<RestartIceResponse>(
                        it.result.toString()
                    )
                    response.result = it.result
                    cont.resume(response)
                } else {
                    // A failed restart returns null instead of throwing.
                    cont.resume(null)
                }
            }
        }
    }

    suspend fun setActiveView(target: String): Boolean {
        return suspendCoroutine { cont ->
            val command = JSONObject()
                .put("_target_cid", target)

            command("set-active-view", command) {
                cont.resume(it.success)
            }
        }
    }

    suspend fun requestTransportOptions(host: String): TransportOptions? {
        return suspendCoroutine { cont ->
            val data = JSONObject()
                .put("turnhostname", host)

            // The TURN hostname goes in the "peer" request, and the reply is decoded into
            // transport options. Failure gives null.
            command("peer", data) {
                if (it.success) {
                    val options = JsonSerializable.json().decodeFromString<TransportOptions>(
                        it.result.toString()
                    )
                    cont.resume(options)
                } else {
                    cont.resume(null)
                }
            }
        }
    }

    suspend fun stopProducer(producerKey: String): Boolean {
        return suspendCoroutine { cont ->
            val data = JSONObject()
                .put("producerKey", producerKey)

            command("stop-producer", data) {
                cont.resume(it.success)
                // This runs after resume and regardless of success, so the listener hears about
                // the stop even when the server reports failure.
                listener.onLocalTrackStopped(producerKey)
            }
        }
    }

    suspend fun resumeTrack(data: ResumeTrackData): Boolean {
        return suspendCoroutine { cont ->
            command("resume-track", data) {
                cont.resume(
                    it.success
                )
            }
        }
    }

    suspend fun emitProducer(info: ProducerInfo): Boolean {
        // The callback captures the full response here so that the result can be read once the
        // coroutine has resumed.
        var responseData: CommandResponse? = null
        return suspendCoroutine { cont ->
            command("send-track", info) {
                responseData = it
                cont.resume(it.success)
            }
        }.also {
            // The listener is called only when the result holds a non-null primitive vidId. For
            // example, {"vidId":"v1"} calls onLocalTrackCreated("v1"). A non-primitive vidId makes
            // jsonPrimitive throw.
            responseData?.result?.get("vidId")?.jsonPrimitive?.contentOrNull?.let {
                listener.onLocalTrackCreated(it)
            }
        }
    }
}
