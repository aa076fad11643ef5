/*
 * Combines a participant's id, identity, media state and a flag marking the participant as self.
 */
package com.normerel.sdk

data class Participant(
    val id: String,
    val identity: Identity,
    val mediaState: MediaState,
    val isSelf: Boolean,
)
