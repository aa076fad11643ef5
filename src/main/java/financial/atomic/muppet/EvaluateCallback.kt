/*
 * Turns the JSON-encoded result of WebView.evaluateJavascript into a resumed coroutine value: a
 * JSON string is unquoted, JSON null or a missing result becomes null, and any other JSON text
 * such as a number or object is passed back raw.
 */
package financial.atomic.muppet

import android.util.JsonReader
import android.util.JsonToken
import android.webkit.ValueCallback
import java.io.IOException
import java.io.StringReader
import kotlin.coroutines.Continuation

class EvaluateCallback(
    private val cont: Continuation<String?>
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        parseResult(value)
    }
    private fun parseResult(result: String?) {
        cont.resumeWith(result?.let {
            val reader = JsonReader(StringReader(it))
            // Lenient mode lets the reader peek at a bare top-level value. For example, "\"abc\""
            // resumes with abc and 42 resumes with "42". A read error resumes with null instead of
            // failing.
            reader.isLenient = true
            Result.success(try {
                if (reader.peek() == JsonToken.STRING) {
                    reader.nextString();
                } else {
                    if (reader.peek() == JsonToken.NULL) null else it
                }
            } catch (ex: IOException) {
                null
            } finally {
                try {
                    reader.close()
                } catch (ex: IOException) {
                    // NOP
                }
            })
        } ?: Result.success(null))
    }
}
