/*
 * Reads and writes JsonObject as a map from String keys to JsonElement values, using the same
 * MapSerializer in both directions. Each direction first passes the decoder or encoder to the
 * require check and then delegates, and reading wraps the decoded map in a JsonObject. The
 * descriptor copies every property of the map's descriptor except serialName, which names
 * JsonObject. The shape therefore matches a map while the serial name stays distinct.
 */
package json.values

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@OptIn(ExperimentalSerializationApi::class)
object JsonObjectSerializer : KSerializer<JsonObject> {
    override fun deserialize(decoder: Decoder): JsonObject {
        // The check on the decoder comes before any map data is read.
        decoder.requireJsonDecoder()
        return JsonObject(MapSerializer(String.serializer(), JsonElement.serializer()).deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: JsonObject) {
        encoder.requireJsonEncoder()
        MapSerializer(String.serializer(), JsonElement.serializer()).serialize(encoder, value)
    }

    override val descriptor: SerialDescriptor = JsonObjectDescriptor

    @ExperimentalSerializationApi
    private object JsonObjectDescriptor : SerialDescriptor {
        /**
         * Every override below forwards here, so element names, element count, kind, nullability
         * and annotations all match a String-to-JsonElement map.
         */
        private val delegate = MapSerializer(String.serializer(), JsonElement.serializer()).descriptor
        private const val SERIAL_NAME = "kotlinx.serialization.json.JsonObject"

        /**
         * The only property that does not come from the delegate.
         */
        @ExperimentalSerializationApi
        override val serialName: String = SERIAL_NAME

        override fun getElementIndex(name: String) = delegate.getElementIndex(name)

        override val isNullable: Boolean
            get() = delegate.isNullable
        override val annotations: List<Annotation>
            get() = delegate.annotations
        override val elementsCount: Int
            get() = delegate.elementsCount
        @ExperimentalSerializationApi
        override val isInline: Boolean get() = delegate.isInline
        override val kind: SerialKind
            get() = delegate.kind

        override fun getElementAnnotations(index: Int) = delegate.getElementAnnotations(index)
        override fun getElementDescriptor(index: Int) = delegate.getElementDescriptor(index)
        override fun getElementName(index: Int) = delegate.getElementName(index)
        @ExperimentalSerializationApi
        override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)
    }
}
