package json.values

import json.support.printQuoted
import kotlinx.serialization.json.JsonPrimitive

class JsonLiteral(body: Any, private val isString: Boolean) : JsonPrimitive() {
    override val content = body.toString()

    /**
     * Whether this literal is printed as a quoted string.
     */
    val isQuoted: Boolean
        get() = isString

    /**
     * A quoted "1" and the bare number 1 have the same content but are not equal, because isString
     * is compared as well.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as JsonLiteral

        if (isString != other.isString) return false
        if (content != other.content) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal literals get equal hashes.
     */
    override fun hashCode(): Int {
        var result = isString.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    /**
     * String literals are printed in quotes, other literals as their raw content.
     */
    override fun toString(): String = if (isString) buildString {
        printQuoted(this, content)
    } else content
}
