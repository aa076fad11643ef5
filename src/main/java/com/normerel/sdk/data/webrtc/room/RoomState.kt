/*
 * Keeps the session's media state: local audio and video producers sit in one LocalPeer, and
 * remote consumers are grouped into a Peer per cId in a map. Local operations are passed straight
 * to LocalPeer. Remote consumers arrive through joinTrack, which creates the Peer on its first
 * consumer. closeTrack finds a consumer by id across all peers and removes only that entry.
 * participantLeft and closeConsumers dispose whole peers and drop them from the map.
 */
package com.normerel.sdk.data.webrtc.room

import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.util.Logger
import org.mediasoup.droid.Producer
import org.webrtc.AudioTrack
import org.webrtc.VideoTrack

/**
 * Holds state of the session.
 *
 * Manages:
 * * Local media state (audio/video producers);
 * * Consumers.
 */
internal class RoomState {
    /**
     * Active local producers.
     */
    private val self = LocalPeer()

    /**
     * Active peers and their consumers.
     */
    private val peers = mutableMapOf<String, Peer>()

    fun attachAudioLocal(source: AudioProfile, track: AudioTrack, producer: Producer) {
        self.attachAudioLocal(source, track, producer)
    }

    fun attachVideoLocal(source: VideoProfile, track: VideoTrack, producer: Producer,
                         onSizeChanged: (size: VideoTrackDimensions) -> Unit) {
        self.attachVideoLocal(source, track, producer, onSizeChanged)
    }

    fun audioStateLocal(): Map<AudioProfile, AudioTrack> {
        return self.getAudioState()
    }

    fun videoStateLocal(): Map<VideoProfile, VideoTrack> {
        return self.getVideoState()
    }

    fun audioTracks(cId: String): Map<String, Peer.PeerConsumer> {
        // An unknown cId yields a new empty map, so callers never get null.
        return peers[cId]?.getConsumerAudio() ?: mutableMapOf()
    }

    fun videoTracks(cId: String): Map<String, Peer.PeerConsumer> {
        return peers[cId]?.getConsumerVideo() ?: mutableMapOf()
    }

    /**
     * Closes the local video producer and disposes its track.
     */
    fun closeVideoLocal(profile: VideoProfile?) {
        // The producer is closed before its track is disposed, with the same nullable profile
        // passed to both.
        self.closeVideoProducer(profile)
        self.disposeVideoTrack(profile)
    }

    fun closeAudioLocal(source: AudioProfile) {
        self.closeAudioProducer(source)
        self.disposeAudioTrack(source)
    }

    fun pauseAudioLocal(source: AudioProfile) {
        self.pauseAudioProducer(source)
    }

    fun resumeAudioLocal(source: AudioProfile) {
        self.resumeAudioProducer(source)
    }

    fun closeProducers() {
        self.closeProducers()
    }

    /**
     * Close consumers for every peer and clear states
     */
    fun closeConsumers() {
        // Every peer is disposed before the map is cleared, so no entry is left that points to
        // released media.
        peers.forEach { (_, peer) ->
            peer.dispose()
        }
        peers.clear()
    }

    fun disposeTracks() {
        self.dispose()
    }

    fun joinTrack(peerConsumer: Peer.PeerConsumer) {
        val cId = peerConsumer.cId
        // The first consumer for a cId creates and stores a Peer; later consumers with that cId
        // attach to the same Peer. A new Peer is still stored when the kind is unknown and nothing
        // gets attached.
        peers[cId]?.let { peer ->
            attachConsumer(peer, peerConsumer)
        } ?: run {
            Logger.i("Adding new peer for consumer")
            val peer = Peer()
            attachConsumer(peer, peerConsumer)
            peers[cId] = peer
        }

        Logger.i("Session peer joined. Total peers ${peers.size}")
    }

    /**
     * @return `true` if the peer was not found
     */
    fun closeParticipantMedia(cId: String, kind: String, producerKey: String): Boolean {

        // Returns true only when the peer is missing. An unknown kind logs an error but still
        // returns false.
        peers[cId]?.let {
            when (kind) {
                "audio" -> it.disableAudio(producerKey)
                "video" -> it.disableVideo(producerKey)
                else -> Logger.e("Failed to close participant media. Unknown kind: $kind")
            }
        } ?: run {
            Logger.w("Failed to set $kind media enabled: peer not found")
            return true
        }

        return false
    }

    fun closeTrack(closeCommand: ConsumerClose): Triple<String, String, String?>? {

        var result: Triple<String, String, String?>? = null
        var removeKey: String? = null

        // Video consumers of every peer are checked against the consumer id in the command, and
        // the last match is kept.
        peers.forEach { (cId, peer) ->
            peer.getConsumerVideo().forEach { (key, consumerWrapper) ->
                if (consumerWrapper.consumer.id == closeCommand.consumer) {
                    val producerType = consumerWrapper.info.producerParams?.sourceType
                    removeKey = key
                    result = Triple(cId, "video", producerType)
                }
            }
        }

        // The audio pass runs after the video pass, so if the same consumer id is also found among
        // audio consumers, that result and key replace the video ones.
        peers.forEach { (cId, peer) ->
            peer.getConsumerAudio().forEach { (key, consumerWrapper) ->
                if (consumerWrapper.consumer.id == closeCommand.consumer) {
                    val producerType = consumerWrapper.info.producerParams?.sourceType
                    removeKey = key
                    result = Triple(cId, "audio", producerType)
                }
            }
        }

        // With no match, nothing is removed. Otherwise only the consumer entry goes, and the Peer
        // stays in the map even if it becomes empty, so the logged peer count does not change.
        if (result == null) {
            return null
        } else {
            // The entry is removed under the key it was stored with, not the consumer id; the
            // returned triple is (peer id, kind, source type).
            val (cId, kind, _) = result!!
            if (kind == "video") {
                peers[cId]?.getConsumerVideo()?.remove(removeKey)
            } else if (kind == "audio") {
                peers[cId]?.getConsumerAudio()?.remove(removeKey)
            }
        }

        Logger.i("Session peer closed track. Total peers ${peers.size}")

        return result
    }

    fun participantLeft(cId: String) {
        // remove returns null for an unknown cId, so in that case nothing is disposed or logged.
        peers.remove(cId)?.let {
            it.dispose()
            Logger.i("Session peer left. Total peers ${peers.size}")
        }
    }

    private fun attachConsumer(peer: Peer, wrapper: Peer.PeerConsumer) {
        // Audio consumers are attached and then set to volume 8.0. The cast assumes that a
        // consumer of kind "audio" carries an AudioTrack.
        when (wrapper.kind) {
            "audio" -> {
                peer.attachMedia(wrapper)
                (wrapper.consumer.track as AudioTrack).setVolume(8.0)
            }
            "video" -> {
                peer.attachMedia(wrapper)
            }
            else -> Logger.e("Failed to store consumer. Unknown kind: ${wrapper.kind}")
        }
        Logger.i("New consumer attached ${peer}")
    }
}
