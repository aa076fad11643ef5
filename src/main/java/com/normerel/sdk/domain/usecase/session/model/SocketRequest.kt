/*
 * Socket connection settings; the with-helpers return changed copies and leave the original
 * request as it was.
 */
package com.normerel.sdk.domain.usecase.session.model

data class SocketRequest(
    val url: String,
    val nameSpaceId: String,
    val turnUrl: String,
    val identityInfo: IdentityInfo = IdentityInfo(),
    val handshakeOptions: HandshakeOptions = HandshakeOptions()
) {

    fun withIdentity(identity: IdentityInfo) = copy(identityInfo = identity)
    /**
     * Copies through both nested levels so only the user's name changes and the other identity
     * fields are kept.
     */
    fun withLocalName(name: String) = copy(
        identityInfo = identityInfo.copy(
            user = identityInfo.user.copy(
                name = name
            )
        )
    )
}
