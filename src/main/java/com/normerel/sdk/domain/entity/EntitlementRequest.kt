/*
 * Serializable request for one entitlement type from a grantor, which turns into a JSON command
 * carrying the privilege string and a client id.
 */
package com.normerel.sdk.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

import org.json.JSONObject

@Serializable
@Keep
data class EntitlementRequest(val type: Entitlement.Type, val grantorId: String, val requestorId: List<String>) :
  JsonSerializable() {

  fun asCommand(): JSONObject {
    val json = JSONObject()
    json.put("privilege", type.toStringCommand())
    // Only the first requestor id is sent, and first() throws NoSuchElementException when the list
    // is empty.
    json.put("client_id", requestorId.first())
    return json
  }
}
