/*
 * Lets kotlinx.serialization read and write org.json JSONObject values by going through text.
 * Decoding reads a JsonElement and reparses its string form. Encoding parses the object's string
 * form into a JsonElement. It only works with Json-format encoders and decoders, because any other
 * kind fails the cast.
 */
package id

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

object JsonObjectSerializer : KSerializer<JSONObject> {
    /**
     * Reuses the descriptor of kotlinx JsonObject under the serial name "JSONObject", so the
     * schema matches a plain JSON object.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("JSONObject", JsonObject.serializer().descriptor)
    override fun deserialize(decoder: Decoder): JSONObject {
        val jsonDecoder = decoder as JsonDecoder
        return JSONObject(jsonDecoder.decodeJsonElement().toString())
    }

    override fun serialize(encoder: Encoder, value: JSONObject) {
        val jsonValue = Json.Default.parseToJsonElement(value.toString())
        val jsonEncoder = encoder as JsonEncoder
        jsonEncoder.encodeJsonElement(jsonValue)
    }
}
