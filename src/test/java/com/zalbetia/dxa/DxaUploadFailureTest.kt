/*
 * Starts the SDK through the shared test harness, makes the local collection service answer asset
 * uploads with 404 and later 503, and reads the screen-upload work from WorkManager by the
 * worker's class-name tag. The first screen's work must end SUCCEEDED after a single attempt
 * although its asset was refused. The second, under 503, must reach one attempt and be ENQUEUED
 * again. Video uploads are unaffected: one video arrives and no asset does.
 */
package com.zalbetia.dxa

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.core.workers.UploadScreenInfoWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.dxa.DxaCollectionService

/** A refused screen upload is dropped without retry; a server error is retried later. */
@RunWith(RobolectricTestRunner::class)
class DxaUploadFailureTest {
    private val server = DxaCollectionService()

    @After
    fun stop() = server.close()

    @Test
    fun refusedUploadIsDroppedAndServerErrorIsRetried() = with(DxaTestApp(server)) {
        start(DXAConfig(7L, 42L, manualTrackingEnabled = true))
        val screenUploads = { WorkManager.getInstance(app).getWorkInfosByTag(UploadScreenInfoWorker::class.java.name).get() }
        val activity = activity()
        server.failures["/asset/"] = 404
        dxa.startNewScreen("Taxes")
        draw(activity)
        dxa.startNewScreen("Refund")
        waitFor("the frames after the refused upload") { server.videos.isNotEmpty() }
        val refused = screenUploads().single()
        assertEquals(WorkInfo.State.SUCCEEDED, refused.state)
        assertEquals(1, refused.runAttemptCount)

        server.failures["/asset/"] = 503
        draw(activity)
        dxa.startNewScreen("Summary")
        waitFor("the retry") { screenUploads().any { it.id != refused.id && it.runAttemptCount == 1 && it.state == WorkInfo.State.ENQUEUED } }
        assertEquals(0, server.assets.size)
        assertEquals(1, server.videos.size)
    }
}
