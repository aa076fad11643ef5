/*
 * Maps the single microphone profile to and from its name string and NormeRel's audio source. Both
 * lookups return null for unmatched input, so callers must handle unsupported values.
 */
package com.normerel.sdk.domain.entity

import com.normerel.sdk.NormeRel



sealed class AudioProfile(val name: String) {

    object Micro : AudioProfile("microphone")

    companion object {
        /**
         * Only the exact string "microphone" matches; any other name, including a different case,
         * returns null.
         */
        fun fromString(name: String): Micro? = when (name) {
            Micro.name -> Micro
            else -> null
        }

        fun fromAudioSource(source: NormeRel.AudioSource?): Micro? = when (source) {
            NormeRel.AudioSource.Microphone -> Micro
            else -> null
        }
    }

    /**
     * This is the inverse of fromAudioSource. Any profile other than Micro throws
     * NoWhenBranchMatchedException.
     */
    fun toAudioSource() =
        when (this) {
            is Micro -> NormeRel.AudioSource.Microphone
            else -> throw NoWhenBranchMatchedException()
        }

}
