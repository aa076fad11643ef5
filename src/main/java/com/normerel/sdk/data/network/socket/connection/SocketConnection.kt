package com.normerel.sdk.data.network.socket.connection

import org.json.JSONObject

/**
 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
 */
const val SOCKET_COMMAND_TIMEOUT = 1000L * 60 * 5

const val NAMESPACE_ERROR = "Invalid namespace"

const val ROOM_ERROR = "Error creating room"

fun Array<Any?>.firstAsStringOrBlank(): String {
    return firstOrNull() as? String ?: "" // Handles null case
}

/**
 * Yields "" when the first element is missing or not a JSONObject.
 */
fun Array<Any?>.tryReadMessageOrBlank(): String {
    return (firstOrNull() as? JSONObject)?.getString("message") ?: ""
}
