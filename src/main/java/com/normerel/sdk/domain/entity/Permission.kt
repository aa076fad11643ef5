/*
 * A privilege request or grant between a requestor and a grantor, with every field nullable and
 * defaulting to null. The raw privilege string is turned into a Privilege value. That value is
 * then turned into the SDK Entitlement in two ways: as a full Entitlement model or as the bare API
 * value. The companion maps back from the SDK value to Privilege.
 */
package com.normerel.sdk.domain.entity

data class Permission(
    val status: Status? = null,
    val requestorCid: String? = null,
    val grantorCid: String? = null,
    val privilege: String? = null,
    val uniqueRequestor: Boolean? = null,
    val uniqueGrantor: Boolean? = null,
    val onDupe: OnDupe? = null,
    val global: Boolean? = null,
    val requestId: String? = null,
    val timeCreated: Long? = null,
    val deviceGrantId: String? = null
) : JsonSerializable() {

    /**
     * Compares the raw string with each known type value; a null string or any unmatched one
     * yields UNKNOWN. For example, "remotecontrol" gives REMOTE_CONTROL.
     */
    val privilegeType: Privilege
        get() = when (privilege) {
            Privilege.LASER_POINTER.type -> {
                Privilege.LASER_POINTER
            }

            Privilege.REMOTE_CONTROL.type -> {
                Privilege.REMOTE_CONTROL
            }

            else -> {
                Privilege.UNKNOWN
            }
        }


    enum class Status {
        REQUESTED,
        OFFERED,
        GRANTED;
    }

    enum class OnDupe {
        REVOKE,
        REJECT;
    }

    enum class Privilege(
        val type: String
    ) {
        LASER_POINTER("laserpointer"),
        REMOTE_CONTROL("remotecontrol"),
        UNKNOWN("unknown");
    }

    fun entitlementModel(): Entitlement {
        // Unknown privileges fall back to the laser pointer entitlement
        val apiEntitlement = when (privilegeType) {
            Privilege.LASER_POINTER -> com.normerel.sdk.Entitlement.LASER_POINTER
            Privilege.REMOTE_CONTROL -> com.normerel.sdk.Entitlement.REMOTE_CONTROL
            else -> com.normerel.sdk.Entitlement.LASER_POINTER
        }
        // A missing requestor or grantor id becomes an empty string. The flag is true only for
        // GRANTED, so REQUESTED, OFFERED or a null status all give false.
        return Entitlement(
            requestorCid ?: "",
            grantorCid ?: "",
            Entitlement.Type.fromApiEntitlement(apiEntitlement),
            status == Status.GRANTED
        )
    }


    /**
     * Unlike entitlementModel, an UNKNOWN privilege returns null here rather than falling back to
     * the laser pointer.
     */
    fun toApiEntitlement(): com.normerel.sdk.Entitlement? {
        return when (privilegeType) {
            Privilege.LASER_POINTER -> {
                com.normerel.sdk.Entitlement.LASER_POINTER
            }

            Privilege.REMOTE_CONTROL -> {
                com.normerel.sdk.Entitlement.REMOTE_CONTROL
            }

            else -> null
        }
    }

    companion object {
        fun privilegeFromApiEntitlement(entitlement: com.normerel.sdk.Entitlement): Privilege {
            // The when has no else branch, so it must cover every Entitlement value and needs a
            // new branch if that type gains one.
            return when (entitlement) {
                com.normerel.sdk.Entitlement.LASER_POINTER -> Privilege.LASER_POINTER
                com.normerel.sdk.Entitlement.REMOTE_CONTROL -> Privilege.REMOTE_CONTROL
            }
        }
    }
}
