/*
 * Tracks the consumers receiving one remote participant's media, split into video and audio maps
 * keyed by the producer key from each consumer's info. attachMedia files each consumer by its
 * kind. closeMedia finds the entry whose consumer id matches a close command and sends its key to
 * disableVideo or disableAudio. Audio consumers are closed at once, while video entries leave the
 * map immediately but their consumers are only closed five seconds later in a GlobalScope
 * coroutine.
 */
package com.normerel.sdk.data.webrtc.room

import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.mediasoup.droid.Consumer

internal class Peer {
    private val consumerVideo: MutableMap<String, PeerConsumer> = mutableMapOf()
    private val consumerAudio: MutableMap<String, PeerConsumer> = mutableMapOf()
    data class PeerConsumer(val info: ConsumerInfo, val consumer: Consumer) {
        // This is producerCid, not the producerKey that attachMedia uses as the map key.
        val cId: String get() = info.producerCid
        val kind: String get() = consumer.kind

        companion object {
            const val KIND_VIDEO = "video"
            const val KIND_AUDIO = "audio"
        }
    }

    fun attachMedia(peerConsumer: PeerConsumer) {
        // Consumers with no producerParams or producerKey are dropped, and kinds other than video
        // and audio are ignored. A repeated key overwrites the old entry without closing it.
        val cId = peerConsumer.info.producerParams?.producerKey ?: return
        if (peerConsumer.kind == PeerConsumer.KIND_VIDEO) {
            consumerVideo[cId] = peerConsumer
        } else if (peerConsumer.kind == PeerConsumer.KIND_AUDIO) {
            consumerAudio[cId] = peerConsumer
        }
    }

    fun closeMedia(closeCommand: ConsumerClose) {
        // singleOrNull means nothing is disabled unless exactly one entry matches; for example,
        // two video entries sharing the consumer id leave both in place.
        consumerVideo
            .filter { it.value.consumer.id == closeCommand.consumer }
            .keys
            .singleOrNull()
            ?.let(::disableVideo)

        consumerAudio
            .filter { it.value.consumer.id == closeCommand.consumer }
            .keys
            .singleOrNull()
            ?.let(::disableAudio)
    }

    fun disableAudio(sourceType: String? = null) {
        if (sourceType != null) {
            consumerAudio[sourceType]?.consumer?.close()
            consumerAudio.remove(sourceType)
        } else {
            consumerAudio.forEach { it.value.consumer.close() }
            consumerAudio.clear()
        }
    }

    fun disableVideo(sourceType: String? = null) {
        if(sourceType != null) {
            // The entry leaves the map at once, so lookups stop finding it even though its
            // consumer is not closed for another five seconds.
            consumerVideo[sourceType]?.let { scheduledDispose(it) }
            consumerVideo.remove(sourceType)
        } else {
            // toList snapshots the values before clear, so the delayed coroutine still holds every
            // consumer to close.
            scheduledDispose(consumerVideo.values.toList())
            consumerVideo.clear()
        }
    }

    fun dispose() {
        disableAudio()
        disableVideo()
    }

    /**
     * These return the live mutable maps rather than copies, so a caller's changes alter this
     * peer's state.
     */
    fun getConsumerAudio() = consumerAudio
    fun getConsumerVideo() = consumerVideo


    // Closes the consumers after a delay of five seconds.
    private fun scheduledDispose(consumers: Collection<PeerConsumer>) {
        GlobalScope.launch {
            delay(5000)
            consumers.forEach {
                it.consumer.close()
            }
        }
    }

    // Closes the consumer after a delay of five seconds.
    private fun scheduledDispose(consumer: PeerConsumer) {
        GlobalScope.launch {
            delay(5000)
            consumer.consumer.close()
        }
    }
}
