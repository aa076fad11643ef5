// Stand-in for the tax backend's OCR import (part of TaxBackendService, not the service). It reads
// no text from the picture: it decodes the uploaded file, tells its kind from its first bytes
// (JPEG, PNG, TIFF, PDF) and, for a document it can take, answers with updated tax data naming
// what it was sent (kind, size, capture location, engine hint); anything else (no file, unknown
// bytes) comes back without tax data, which the app treats as a failed import. Every import it
// was sent is kept in the document ocr-imports.
package server.tax

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64

private const val API = "/fentafen/api/v1"

internal fun TaxBackendService.registerOcr() {
    route("POST", "$API/OCR") { call, _ ->
        val request = runCatching { JsonParser.parseString(call.text).asJsonObject }.getOrNull()
            ?: return@route TaxBackendService.Answer(400, """{"Success":false,"Message":"No OCR request"}""")
        val bytes = runCatching { Base64.getMimeDecoder().decode(request.text("OcrImage")) }.getOrDefault(ByteArray(0))
        val kind = kindOf(bytes)
        val engine = engineHint(request.text("Notes"))
        val location = request.text("CaptureLocation")
        val import = JsonObject().apply {
            addProperty("Kind", kind ?: "unknown")
            addProperty("Bytes", bytes.size)
            addProperty("CaptureLocation", location)
            addProperty("ApplicationName", request.text("ApplicationName"))
            addProperty("Engine", engine)
        }
        synchronized(this) {
            val imports = document("ocr-imports")?.let { JsonParser.parseString(it).asJsonArray } ?: JsonArray()
            imports.add(import)
            store["ocr-imports"] = imports.toString()
        }
        val answer = JsonObject()
        if (kind == null) {
            answer.addProperty("SmartImportSuccess", false)
            answer.add("UpdatedTaxDataXml", null)
        } else {
            answer.addProperty("SmartImportSuccess", request.get("PerformSmartImport")?.asBoolean == true)
            answer.addProperty("UpdatedTaxDataXml",
                "<TaxData><W2 Source=\"$kind\" Bytes=\"${bytes.size}\" CaptureLocation=\"${xml(location)}\" Engine=\"${xml(engine)}\"/></TaxData>")
        }
        TaxBackendService.Answer(200, answer.toString())
    }
}

/** The kind of document the bytes hold, from their first bytes; null when none this service takes. */
private fun kindOf(b: ByteArray): String? = when {
    b.size >= 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() && b[2] == 0xFF.toByte() -> "image/jpeg"
    b.size >= 8 && b[0] == 0x89.toByte() && String(b, 1, 3) == "PNG" -> "image/png"
    b.size >= 4 && (String(b, 0, 2) == "II" && b[2] == 42.toByte() && b[3] == 0.toByte() ||
        String(b, 0, 2) == "MM" && b[2] == 0.toByte() && b[3] == 42.toByte()) -> "image/tiff"
    b.size >= 4 && String(b, 0, 4) == "%PDF" -> "application/pdf"
    else -> null
}

/** The engine the app asks for: its camera captures send "KOFAX" in Base64, its uploads a JSON hint. */
private fun engineHint(notes: String): String {
    val text = notes.trim()
    if (text.startsWith("{")) {
        return runCatching { JsonParser.parseString(text).asJsonObject.get("EngineToUse").asString }.getOrDefault("")
    }
    return runCatching { String(Base64.getMimeDecoder().decode(text)) }.getOrDefault("")
}

private fun JsonObject.text(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

private fun xml(text: String) = text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
