/*
 * Wraps a mediasoup client Device with one send transport and one receive transport, and passes
 * the native mediasoup callbacks on to the SDK's SendTransportListener and
 * ReceiveTransportListener. Calls must come in order: loadRtpCapabilities creates and loads the
 * Device, then startSendTransport and startReceiveTransport build transports from the server's
 * options, and only after that can produceLocalMedia and consumeRemoteMedia create producers and
 * consumers. Transport callbacks turn native JSON strings into connection and producer info
 * objects, which the stored listeners forward. ICE restarts and ICE server updates act on
 * whichever transports exist, and dispose clears the Device and both transports so the sequence
 * can start again.
 */
package com.normerel.sdk.data.webrtc

import android.content.Context
import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.entity.mediasoup.ProducerInfo
import com.normerel.sdk.domain.repository.ReceiveTransportListener
import com.normerel.sdk.domain.repository.SendTransportListener
import com.normerel.sdk.domain.usecase.webrtc.model.PeerConfig
import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.RestartIceResponse
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.TransportOptions
import com.normerel.sdk.util.Logger
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import org.json.JSONArray
import org.json.JSONObject
import org.mediasoup.droid.Consumer
import org.mediasoup.droid.Device
import org.mediasoup.droid.MediasoupClient
import org.mediasoup.droid.MediasoupException
import org.mediasoup.droid.Producer
import org.mediasoup.droid.RecvTransport
import org.mediasoup.droid.SendTransport
import org.mediasoup.droid.Transport
import org.webrtc.MediaStreamTrack
import org.webrtc.RTCUtils
import org.webrtc.RtpParameters.Encoding

/**
 * The native mediasoup client is initialized in init, so constructing an instance needs an Android
 * Context. An instance holds at most one Device and one transport of each direction at a time.
 */
internal class MediaSoupManager(context: Context) {
    private var _mediaSoupDevice: Device? = null
    /**
     * Non-null view of the Device. Reading it before loadRtpCapabilities, or after dispose, throws
     * a NullPointerException from the !! in the getter.
     */
    private val mediaSoupDevice: Device
        get() = _mediaSoupDevice!!
    private var sendTransport: SendTransport? = null
    private var receiveTransport: RecvTransport? = null
    /**
     * Listeners are kept in fields and read through ?. inside the native callbacks, so each
     * callback forwards to the listener that was set last.
     */
    private var sendTransportListener: SendTransportListener? = null
    private var receiveTransportListener: ReceiveTransportListener? = null

    init {
        MediasoupClient.initialize(context)
    }

    fun loadRtpCapabilities(options: TransportOptions): JsonElement {
        // An existing Device is reused, so repeated calls load the same instance again instead of
        // creating a new one.
        if (_mediaSoupDevice == null) {
            _mediaSoupDevice = Device()
        }
        mediaSoupDevice.load(
            options.routerRtpCapabilities.toJson().toString(),
            null
        )
        // After load, the Device's own RTP capabilities, a JSON string, are returned as a
        // JsonElement so the caller can send them to the server.
        return JsonSerializable.toJsonElement(
            value = mediaSoupDevice.rtpCapabilities
        )
    }

    /**
     * Requires loadRtpCapabilities to have run first, because mediaSoupDevice throws otherwise.
     */
    fun startSendTransport(inboundOptions: TransportOptions.Inbound, listener: SendTransportListener) {
        sendTransportListener = listener
        // The options are serialized back to a JSON object so the ICE and DTLS fields can be
        // handed to the native layer as strings. A missing key becomes the text "null", because
        // Kotlin's toString on a null value gives that.
        val data = inboundOptions.toJson().jsonObject

        val sendTransport: SendTransport? = mediaSoupDevice.createSendTransport(object : SendTransport.Listener {
            override fun onConnect(
                transport: Transport,
                dtlsParameters: String,
            ) {
                // Runs when the native transport first needs to connect. The DTLS string is
                // wrapped as JSON and tagged "send" for the listener.
                val info = SendTransportConnectionInfo(
                    transportId = transport.id,
                    dtlsParameters = JsonSerializable.toJsonElement(dtlsParameters),
                    type = "send"
                )
                sendTransportListener?.onConnect(info)
            }

            override fun onConnectionStateChange(transport: Transport, connectionState: String) {
                sendTransportListener?.onConnectionStateChange(connectionState)
            }

            override fun onProduce(
                transport: Transport,
                kind: String,
                rtpParameters: String,
                appData: String,
            ): String {
                val updatedRtpParameters = checkOpusFormat(rtpParameters)
                // The appData string here is the one built in produceLocalMedia, decoded back into
                // a VideoElementDto.
                val info = ProducerInfo(
                    transportId = transport.id,
                    kind = kind,
                    rtpParameters = JsonSerializable.toJsonElement(updatedRtpParameters),
                    paused = false,
                    appData = JsonSerializable.json().decodeFromString<VideoElementDto>(appData)
                )
                sendTransportListener?.onProduce(info)
                // The string returned to the native library is used as the producer id. Here it is
                // the transport id, returned after the listener has been called.
                return transport.id
            }

            override fun onProduceData(
                transport: Transport,
                sctpStreamParameters: String,
                label: String,
                protocol: String,
                appData: String,
            ): String {
                Logger.i("MediaSoupManager produced data $label")
                return ""
            }
        },
            inboundOptions.id,
            data["iceParameters"].toString(),
            data["iceCandidates"].toString(),
            data["dtlsParameters"].toString()
        )

        // A null transport is turned into an exception. A failed ICE server update is only logged,
        // and the transport is kept.
        if (sendTransport != null) {
            this.sendTransport = sendTransport
            try {
                sendTransport.updateIceServers(inboundOptions.iceServers.toString())
            } catch (e: MediasoupException) {
                Logger.w("updateIceServers send exception ${e.localizedMessage}")
            }
        } else
            throw kotlin.IllegalStateException("Can not create SendTransport: MediaDevice wasn't created")
    }

    fun startReceiveTransport(outboundOptions: TransportOptions.Outbound, listener: ReceiveTransportListener) {
        receiveTransportListener = listener

        val data = outboundOptions.toJson().jsonObject
        // Unlike the send side, the connect info also carries the Device's RTP capabilities, or an
        // empty string if the Device reports none.
        val receiveTransport: RecvTransport? = mediaSoupDevice.createRecvTransport(object : RecvTransport.Listener {
            override fun onConnect(transport: Transport, dtlsParameters: String) {
                val rtpCapabilities = mediaSoupDevice.rtpCapabilities ?: ""
                val info = ReceiveTransportConnectionInfo(
                    transportId = transport.id,
                    dtlsParameters = JsonSerializable.toJsonElement(dtlsParameters),
                    rtpCapabilities = JsonSerializable.toJsonElement(rtpCapabilities),
                    type = "recv"
                )
                receiveTransportListener?.onConnect(info)
            }

            override fun onConnectionStateChange(transport: Transport, connectionState: String) {
                receiveTransportListener?.onConnectionStateChange(connectionState)
            }
        },
            outboundOptions.id,
            data["iceParameters"].toString(),
            data["iceCandidates"].toString(),
            data["dtlsParameters"].toString(),
            JSONObject().apply {
                put("port", 5000)
                put("OS", 1024)
                put("MIS", 1024)
                put("maxMessageSize", 2097152)
            }.toString(),
            null,
            data["appData"].toString(),
        )
        if (receiveTransport != null) {
            this.receiveTransport = receiveTransport
            try {
                receiveTransport.updateIceServers(outboundOptions.iceServers.toString())
            } catch (e: MediasoupException) {
                Logger.w("updateIceServers receive exception ${e.localizedMessage}")
            }
        } else
            throw kotlin.IllegalStateException("Can not create SendTransport: MediaDevice wasn't created")
    }

    // Adds a stereo channel count to Opus codecs that don't declare one
    private fun checkOpusFormat(rtpParams: String): String {
        val rtpParamsJson = JSONObject(rtpParams)
        // getJSONArray throws a JSONException if the parameters have no codecs array.
        val codecs: JSONArray = rtpParamsJson.getJSONArray("codecs")
        for (i in 0 until codecs.length()) {
            val codec = codecs.getJSONObject(i)
            val mimeType = codec?.optString("mimeType", "")
            if (mimeType == "audio/opus") {
                // Reaching an Opus codec that already has a channel count ends the loop, so codecs
                // after it are left as they are. For example, [opus without channels, VP8] becomes
                // [opus with channels 2, VP8].
                if (codec.has("channels")) {
                    break
                }
                codec.put("channels", 2)
            }
        }
        return rtpParamsJson.toString()
    }

    /**
     * A screen share (isScreenFlow true) gets only the "h" encoding; other video gets three layers,
     * "l", "m" and "h", which differ only in the fifth argument (128_000, 1_000_000, 3_000_000) and
     * the ninth (4.0, 2.0, 1.0).
     */
    private fun simulcastEncoding(isScreenFlow: Boolean): List<Encoding> {
        // isScreenFlow only matters for video, because produceLocalMedia calls this only when
        // appData is non-null.
        return if (isScreenFlow) {
            val simulcastEncodingHigh: Encoding = RTCUtils.genRtpEncodingParameters(
                "h",
                true,
                1.0,
                1,
                3_000_000,
                0,
                30,
                0,
                1.0,
                0,
                false
            )
            return listOf(simulcastEncodingHigh)
        } else {
            val simulcastEncodingLow: Encoding = RTCUtils.genRtpEncodingParameters(
                "l",
                true,
                1.0,
                1,
                128_000,
                0,
                30,
                0,
                4.0,
                0,
                false
            )
            val simulcastEncodingMid: Encoding = RTCUtils.genRtpEncodingParameters(
                "m",
                true,
                1.0,
                1,
                1_000_000,
                0,
                30,
                0,
                2.0,
                0,
                false
            )
            val simulcastEncodingHigh: Encoding = RTCUtils.genRtpEncodingParameters(
                "h",
                true,
                1.0,
                1,
                3_000_000,
                0,
                30,
                0,
                1.0,
                0,
                false
            )
            listOf(simulcastEncodingLow, simulcastEncodingMid, simulcastEncodingHigh)
        }
    }

    @Throws(MediasoupException::class)
    fun produceLocalMedia(
        track: MediaStreamTrack,
        appData: VideoElementDto?,
        isScreenFlow: Boolean = false,
    ): Producer {
        // Audio or video is decided only by whether appData is present. Null appData means audio,
        // with no encodings list.
        val isVideo = (appData != null)
        val kind = if (isVideo) "video" else "audio"
        // These checks only log. Production still goes ahead after either message.
        if (!mediaSoupDevice.isLoaded) {
            Logger.e("Failed to start $kind Producer: device is not loaded")
        } else if (!mediaSoupDevice.canProduce(kind)) {
            Logger.e("Failed to start $kind Producer: Device can't produce")
        }
        // Video appData is copied with the current send transport id and serialized, while audio
        // sends "{}". This string comes back as appData in onProduce.
        val jsonString = appData?.copy(transportId = sendTransport?.id)?.toJson()?.toString() ?: "{}"

        // Requires startSendTransport first, since a null sendTransport throws a
        // NullPointerException here. Failures inside produce surface as the declared
        // MediasoupException.
        val producer = sendTransport!!.produce(
            { producer -> Logger.i("Send Transport closed: $kind producer") },
            track,
            if (isVideo) simulcastEncoding(isScreenFlow) else null,
            null,
            null,
            jsonString
        )

        return producer
    }

    /**
     * Builds a consumer on the receive transport from the server's consumer parameters. With no
     * receive transport, the ?. yields null and the call ends in an IllegalStateException.
     */
    fun consumeRemoteMedia(params: ConsumerInfo.ConsumerParams): Consumer {
        val consumer = receiveTransport?.consume(
            { consumer: Consumer -> Logger.w("Remote transport closed for consume") },
            params.id,
            params.producerId,
            params.kind,
            params.rtpParameters.toString(),
        )
        return consumer ?: throw IllegalStateException("Receive transport wasn't initialized")
    }

    fun restartSendIce(iceResponse: RestartIceResponse) {
        // Nothing happens when result is null or no send transport exists. Only the iceParameters
        // field is passed on, serialized as a string.
        iceResponse.result?.let { response ->
            response.jsonObject?.let { iceResponse ->
                sendTransport?.restartIce(iceResponse["iceParameters"].toString())
            }
        }
    }

    fun restartReceiveIce(iceResponse: RestartIceResponse) {
        // Does the same as restartSendIce, but for the receive transport.
        iceResponse.result?.let { response ->
            response.jsonObject?.let { iceResponse ->
                receiveTransport?.restartIce(iceResponse["iceParameters"].toString())
            }
        }
    }

    fun updateIceServersReceive(consumerInfo: ConsumerInfo) {
        try {
            // A null iceServers is passed as null rather than the text "null", unlike
            // updateIceServersSend, which always calls toString.
            receiveTransport?.updateIceServers(consumerInfo.iceServers?.toString())
        } catch (e: MediasoupException) {
            Logger.e("Failed to update update IceServers Receive: ${e.localizedMessage}")
        }
    }

    fun updateIceServersSend(peerConfig: PeerConfig) {
        try {
            sendTransport?.updateIceServers(peerConfig.iceServers.toString())
        } catch (e: MediasoupException) {
            Logger.e("Failed to update update IceServers Send: ${e.localizedMessage}")
        }
    }

    /**
     * Each transport is closed before it is disposed and its field is cleared, and the Device goes
     * last. A second call finds all fields null and does nothing. The listener fields are not
     * cleared.
     */
    fun dispose() {
        sendTransport?.close()
        sendTransport?.dispose()
        sendTransport = null
        receiveTransport?.close()
        receiveTransport?.dispose()
        receiveTransport = null
        if (_mediaSoupDevice != null) {
            mediaSoupDevice.dispose()
            _mediaSoupDevice = null
        }
    }
}
