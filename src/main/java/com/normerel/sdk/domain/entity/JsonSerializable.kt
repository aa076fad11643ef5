/*
 * Converts SDK entities to and from JSON with kotlinx.serialization and bridges the results to
 * org.json types. Subclasses are registered in a polymorphic module, so encoding through the
 * abstract base type writes a "classDescription" discriminator, which toJson strips from the top
 * level before output. Decoding uses the same configuration, which ignores unknown keys and
 * accepts lenient input. copy round-trips an instance through toJson and a caller-supplied
 * strategy, giving a new object built from the encoded fields.
 */
package com.normerel.sdk.domain.entity

import com.normerel.sdk.data.network.socket.channels.impl.IdentityHolder
import com.normerel.sdk.data.network.socket.entity.JsonResponse
import com.normerel.sdk.data.network.socket.entity.dto.CallerStateDto
import com.normerel.sdk.data.network.socket.entity.dto.LaserPointerCommandDto
import com.normerel.sdk.data.network.socket.entity.dto.PermissionDto
import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto
import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.entity.mediasoup.ProducerInfo
import com.normerel.sdk.domain.entity.mediasoup.ResumeTrackData
import com.normerel.sdk.domain.usecase.session.model.HandshakeOptions
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.webrtc.model.PeerConfig
import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.TransportOptions
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.serializer
import org.json.JSONArray
import org.json.JSONObject

@Serializable
abstract class JsonSerializable {
    /**
     * Builds on toJson and reparses its text into an org.json JSONObject, so the result holds the
     * same keys without the discriminator.
     */
    fun toJSON(): JSONObject {
        return JSONObject(toJson().toString()).apply {
            remove("classDescription")
        }
    }

    fun toJson(): JsonElement {
        // Encoding with the static type JsonSerializable selects the polymorphic serializer, so
        // the runtime class must be registered in module() or a SerializationException is thrown;
        // the output then carries the discriminator key.
        val original = json().encodeToJsonElement<JsonSerializable>(this).jsonObject

        // Only the top-level key is removed; a nested property typed as a registered polymorphic
        // base keeps its own "classDescription".
        val filtered = original.filterNot { (key, _) ->
            key == "classDescription"
        }

        return JsonObject(filtered)
    }

    companion object {
        /**
         * Registers the polymorphic subclasses of [JsonSerializable].
         * Use it to ser/de Polymorphic generic objects.
         */
        private fun module(): SerializersModule = SerializersModule {
            // Any subclass passed to toJson or decoded as JsonSerializable needs an entry here,
            // including nested payload classes such as the PermissionDto and ConsumerInfo members.
            polymorphic(JsonSerializable::class) {
                subclass(JsonResponse::class, JsonResponse.serializer())
                subclass(IdentityInfo::class, IdentityInfo.serializer())
                subclass(HandshakeOptions::class, HandshakeOptions.serializer())
                subclass(IdentityHolder::class, IdentityHolder.serializer())
                subclass(RtcStateDto::class, RtcStateDto.serializer())
                subclass(PermissionDto::class, PermissionDto.serializer())
                subclass(PermissionDto.CommandPayload::class, PermissionDto.CommandPayload.serializer())
                subclass(PermissionDto.RevokeCommandPayload::class, PermissionDto.RevokeCommandPayload.serializer())
                subclass(CallerStateDto::class, CallerStateDto.serializer())
                subclass(LaserPointerCommandDto::class, LaserPointerCommandDto.serializer())
                subclass(VideoElementDto::class, VideoElementDto.serializer())
                subclass(VideoTrackDimensions::class, VideoTrackDimensions.serializer())
                subclass(ChatMessage::class, ChatMessage.serializer())
                subclass(EntitlementRequest::class, EntitlementRequest.serializer())
                subclass(Entitlement::class, Entitlement.serializer())

                subclass(SendTransportConnectionInfo::class, SendTransportConnectionInfo.serializer())
                subclass(ReceiveTransportConnectionInfo::class, ReceiveTransportConnectionInfo.serializer())
                subclass(ProducerInfo::class, ProducerInfo.serializer())
                subclass(ResumeTrackData::class, ResumeTrackData.serializer())
                subclass(PeerConfig::class, PeerConfig.serializer())
                subclass(LogEvent::class, LogEvent.serializer())
                subclass(ConsumerInfo::class, ConsumerInfo.serializer())
                subclass(ConsumerInfo.ConsumerParams::class, ConsumerInfo.ConsumerParams.serializer())
                subclass(ConsumerInfo.ProducerParams::class, ConsumerInfo.ProducerParams.serializer())
                subclass(ConsumerClose::class, ConsumerClose.serializer())

                subclass(TransportOptions.Inbound::class, TransportOptions.Inbound.serializer())
                subclass(TransportOptions.Outbound::class, TransportOptions.Outbound.serializer())
                subclass(TransportOptions.RouterRtpCapabilities::class, TransportOptions.RouterRtpCapabilities.serializer())
            }
        }

        /**
         * The reified T picks the serializer at the call site; when T is JsonSerializable itself,
         * the input must contain "classDescription" to choose the subclass.
         */
        inline fun<reified T> fromJSON(json: JSONObject): T {
            return json().decodeFromString<T>(json.toString())
        }

        inline fun<reified T> fromJson(json: String): T {
            return json().decodeFromString<T>(json)
        }

        /**
         * The element is turned back into text and decoded with the shared configuration, so the
         * strategy decides the target type.
         */
        fun<T> fromJson(deserializationStrategy: DeserializationStrategy<T>, json: JsonElement): T {
            return json().decodeFromString(deserializationStrategy, json.toString())
        }

        /**
         * A fresh Json and module are built on every call. encodeDefaults writes default-valued
         * properties, and explicitNulls = false omits null properties when encoding and lets
         * missing nullable fields decode as null.
         */
        fun json(): Json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
            explicitNulls = false
            classDiscriminator = "classDescription"
            serializersModule = module()
        }

        @Throws(SerializationException::class)
        fun toJsonElement(value: JSONObject): JsonElement {
            return toJsonElement(value.toString())
        }

        @Throws(SerializationException::class)
        fun toJsonElement(value: String): JsonElement {
            return json().parseToJsonElement(value)
        }

        @Throws(SerializationException::class)
        fun toJsonElement(values: JSONArray): JsonElement {
            // Each element is printed and parsed on its own, so nested objects and arrays become
            // JsonElements; a JSONObject.NULL element prints as "null" and becomes JsonNull.
            return buildJsonArray {
                (0 until values.length()).forEach { i ->
                    val value = values.get(i).toString()
                    add(toJsonElement(value))
                }
            }
        }
    }

    /**
     * toJson drops the discriminator, so the strategy should be a concrete class serializer; a
     * polymorphic strategy would find no "classDescription" to resolve the subclass.
     */
    open fun <T> copy(strategy: DeserializationStrategy<T>)= fromJson<T>(strategy, toJson())
}
