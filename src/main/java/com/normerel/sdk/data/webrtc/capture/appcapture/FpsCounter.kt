/*
 * Counts calls per wall-clock second and reports each count once, when the second changes.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import com.normerel.sdk.util.Logger

class FpsCounter(private val dumpThresholdSec: Int = 10) {
    private var frameCounter = 0
    private var secondsLast: Long = 0
    private var dumpCounter = 0

    /**
     * @return возвращает fps, либо -1 пока не приходит следующая секунда
     */
    fun countFps(): Int {
        // At each second boundary it returns the calls since the previous boundary, including this
        // one. The log line appears once more than dumpThresholdSec boundaries have passed, so
        // with the default of 10 that is every 11th boundary.
        frameCounter++
        val timestampSec = System.nanoTime() / 1000000000
        if (timestampSec != secondsLast) {
            dumpCounter++
            val currentFrameCounter = frameCounter
            secondsLast = timestampSec
            if (dumpCounter > dumpThresholdSec) {
                dumpCounter = 0
                Logger.v("Application capturing fps: $frameCounter")
            }
            frameCounter = 0
            return currentFrameCounter
        }

        return -1
    }
}
