/*
 * Keeps this device's outgoing media, per audio or video profile: the mediasoup Producer that
 * sends it, the WebRTC track that feeds it, and for video a size observer attached as a track
 * sink. The attach methods register all of a profile's entries at once. Producers and tracks are
 * then released separately: the close methods close and drop producers, and the dispose methods
 * dispose and drop tracks, so a full teardown needs both closeProducers and dispose. Each per-kind
 * method acts on one profile when given one, or on every entry of that kind when passed null.
 */
package com.normerel.sdk.data.webrtc.room

import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.VideoProfile
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.mediasoup.droid.Producer
import org.webrtc.AudioTrack
import org.webrtc.MediaStreamTrack
import org.webrtc.VideoTrack

internal class LocalPeer {

    private val audioProducers = mutableMapOf<AudioProfile, Producer>()
    private val audioTracks = mutableMapOf<AudioProfile, AudioTrack>()
    private val videoProducers = mutableMapOf<VideoProfile, Producer>()
    private val videoTracks = mutableMapOf<VideoProfile, VideoTrack>()
    /**
     * Keyed like videoTracks; entries are added in attachVideoLocal and dropped alongside the
     * track in disposeVideoTrack.
     */
    private val trackSizeObservers = mutableMapOf<VideoProfile, TrackSizeObserver>()

    /**
     * Passing null pauses every audio producer; a profile with no producer is silently ignored
     * because of the safe call.
     */
    fun pauseAudioProducer(sourceType: AudioProfile? = null) {
        if (sourceType != null) {
            audioProducers[sourceType]?.pause()
        } else {
            audioProducers.forEach { it.value.pause() }
        }
    }

    fun resumeAudioProducer(sourceType: AudioProfile? = null) {
        if (sourceType != null) {
            audioProducers[sourceType]?.resume()
        } else {
            audioProducers.forEach { it.value.resume() }
        }
    }

    fun closeAudioProducer(sourceType: AudioProfile? = null) {
        if (sourceType != null) {
            audioProducers[sourceType]?.close()
            // Removing after close keeps the map limited to open producers; removing a missing key
            // does nothing.
            audioProducers.remove(sourceType)
        } else {
            audioProducers.forEach { it.value.close() }
            audioProducers.clear()
        }
    }

    fun closeVideoProducer(sourceType: VideoProfile? = null) {
        if (sourceType != null) {
            videoProducers[sourceType]?.close()
            videoProducers.remove(sourceType)
        } else {
            videoProducers.forEach { it.value.close() }
            videoProducers.clear()
        }
    }

    /**
     * Video producers are closed before audio ones; tracks stay alive, so dispose must also be
     * called to release them.
     */
    fun closeProducers() {
        closeVideoProducer()
        closeAudioProducer()
    }


    fun dispose() {
        disposeVideoTrack()
        disposeAudioTrack()
    }

    fun disposeAudioTrack(sourceType: AudioProfile? = null) {
        if (sourceType != null) {
            val oldTrack = audioTracks[sourceType]
            oldTrack?.dispose()
            audioTracks.remove(sourceType)
        } else {
            audioTracks.forEach { it.value.dispose() }
            audioTracks.clear()
        }
    }

    fun disposeVideoTrack(sourceType: VideoProfile? = null) {
        if(sourceType != null) {
            val oldTrack = videoTracks[sourceType]
            oldTrack?.dispose()
            videoTracks.remove(sourceType)
            // The observer entry goes with its track, so a later attach for the same profile
            // starts with a fresh observer.
            trackSizeObservers.remove(sourceType)
        } else {
            videoTracks.forEach { it.value.dispose() }
            videoTracks.clear()
            trackSizeObservers.clear()
        }
    }

    fun attachAudioLocal(source: AudioProfile, track: AudioTrack, producer: Producer) {
        this.audioTracks[source] = track
        this.audioProducers[source] = producer
    }

    /**
     * The observer, tagged with the profile name, is added as a sink so the track's frames reach
     * it and it reports dimensions through onSizeChanged. Attaching again for a profile overwrites
     * all three map entries without closing or disposing the earlier ones.
     */
    fun attachVideoLocal(source: VideoProfile, track: VideoTrack, producer: Producer, onSizeChanged: (VideoTrackDimensions) -> Unit) {
        val trackSizeObserver = TrackSizeObserver(source.name, onSizeChanged)
        track.addSink(trackSizeObserver)
        this.videoTracks[source] = track
        this.trackSizeObservers[source] = trackSizeObserver
        this.videoProducers[source] = producer
    }

    // Disposes the tracks after a delay of five seconds.
    private fun scheduledDispose(tracks: Map<VideoProfile, VideoTrack>) {
        GlobalScope.launch {
            delay(5000)
            tracks.forEach { it.value.dispose() }
        }
    }

    // Disposes the track after a delay of five seconds.
    private fun scheduledDispose(track: MediaStreamTrack?) {
        track ?: return
        GlobalScope.launch {
            delay(5000)
            track.dispose()
        }
    }

    /**
     * These return copies, so callers can iterate them while this peer's maps change.
     */
    fun getAudioState(): Map<AudioProfile, AudioTrack> = audioTracks.toMap()
    fun getVideoState(): Map<VideoProfile, VideoTrack> = videoTracks.toMap()
}
