package encoding

import android.util.Base64

private const val JWT_HEADER = """{"alg":"none","typ":"JWT"}"""

/**
 * Encodes this text (the JSON of a payload) as an unsecured JWT (RFC 7519, section 6): the
 * base64url header `{"alg":"none","typ":"JWT"}`, a dot, the base64url payload, a dot, and an
 * empty signature. Base64url is written without padding.
 */
fun String.encodeToJwt(): String = base64Url(JWT_HEADER) + "." + base64Url(this) + "."

private fun base64Url(text: String): String =
    Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
