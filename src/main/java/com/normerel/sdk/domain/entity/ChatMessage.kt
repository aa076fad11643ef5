/*
 * Chat message model that serializes to JSON, storing the sender's cId under the key "cid". The
 * fields isOwn and status are transient, so they are never written and take their defaults when
 * decoded. Equality matches messages whose id or transferId agrees, provided every other field is
 * equal.
 */
package com.normerel.sdk.domain.entity

import androidx.annotation.Keep

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Keep
@Serializable
data class ChatMessage(
    val id: String = "",
    val transferId: String = "",
    val message: String = "",
    val from: From = From(),
    val ts: Long = 0L,
    @Transient
    val isOwn: Boolean = false,
    @Transient
    val status: Status = Status.NEW
) : JsonSerializable() {

    @Keep
    @Serializable
    data class From(
        @SerialName("cid") val cId: String = "",
        val name: String = ""
    )

    enum class Status {
        NEW, IN_TRANSFER, DELIVERED, ERROR
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != this.javaClass) return false

        other as ChatMessage

        // A mismatch needs both ids to differ: for example, id "a" against "b" with the same
        // transferId still passes this check.
        if ((this.id != other.id && this.transferId != other.transferId)
            || this.message != other.message
            || this.from != other.from
            || this.ts != other.ts
            || this.isOwn != other.isOwn
            || this.status != other.status
        ) return false

        return true
    }

    override fun hashCode(): Int {
        // Only fields that equals always compares are hashed, since id or transferId alone may match.
        return java.util.Objects.hash(message, from, ts, isOwn, status)
    }
}
