/*
 * Describes a participant's role, name, company and connection time, with a host check.
 */
package com.normerel.sdk

data class Identity(
    val role: Role,
    val name: String,
    val company: String,
    val connectedAt: Long,
) {
    enum class Role {
        HOST, GUEST
    }

    fun isHost(): Boolean {
        return role == Role.HOST
    }
}
