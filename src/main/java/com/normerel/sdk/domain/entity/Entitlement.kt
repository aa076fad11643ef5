/*
 * Serializable record of one entitlement from a grantor to a requestor, with an enabled flag. Its
 * Type enum converts to and from the public API enum and the lowercase command strings; UNKNOWN
 * has no API counterpart.
 */
package com.normerel.sdk.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Entitlement(
  val requestorId: String,
  val grantorId: String,
  val type: Type,
  val enabled: Boolean,
) : JsonSerializable() {
  enum class Type {
    LASER_POINTER, REMOTE_CONTROL, UNKNOWN;

    /**
     * Returns null for UNKNOWN, since the API enum offers only the laser pointer and remote
     * control cases.
     */
    fun toApiEntitlement(): com.normerel.sdk.Entitlement? {
      return when (this) {
        LASER_POINTER -> com.normerel.sdk.Entitlement.LASER_POINTER
        REMOTE_CONTROL -> com.normerel.sdk.Entitlement.REMOTE_CONTROL
        else -> null
      }
    }

    fun toStringCommand(): String {
      return when (this) {
        LASER_POINTER -> "laserpointer"
        REMOTE_CONTROL -> "remotecontrol"
        UNKNOWN -> ""
      }
    }

    companion object {
      /**
       * The when must cover every API value, so adding one to the API enum forces a new branch
       * here.
       */
      fun fromApiEntitlement(entitlement: com.normerel.sdk.Entitlement): Type {
        return when (entitlement) {
          com.normerel.sdk.Entitlement.LASER_POINTER -> LASER_POINTER
          com.normerel.sdk.Entitlement.REMOTE_CONTROL -> REMOTE_CONTROL
        }
      }

      /**
       * Inverse of toStringCommand; matching is exact and case-sensitive, so "LaserPointer" maps
       * to UNKNOWN.
       */
      fun fromString(requestType: String): Type {
        return when (requestType) {
          "laserpointer" -> LASER_POINTER
          "remotecontrol" -> REMOTE_CONTROL
          else -> UNKNOWN
        }
      }
    }
  }
}
