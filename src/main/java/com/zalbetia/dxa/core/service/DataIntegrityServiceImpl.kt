/*
 * Deletes entries in the recordings folder whose last-modified time plus the configured time to
 * live is already in the past. The folder is resolved once, under the app's files directory, using
 * the configured recordings path. Only direct children are checked, and the folder itself is never
 * removed. A child directory that has expired is deleted along with everything in it.
 */
package com.zalbetia.dxa.core.service

import android.content.Context
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.log.LogService
import java.io.File

/**
 * Class responsible to apply SDK data integrity policies (files time to live)
 */
internal class DataIntegrityServiceImpl(
    private val context: Context,
    private val configService: ConfigService,
    private val loggerService: LogService,
) : DataIntegrityService {

    /**
     * Computed on first access and then kept, so a later change to recordingsPath is not picked
     * up; it is null when filesDir gives null, and then cleanup does nothing.
     */
    private val recordingsDir by lazy {
        context.filesDir?.let {
            File(it, configService.currentConfig.recordingsPath)
        }
    }

    /**
     * Method in charge to delete recording files older than the configured time to live
     */
    override suspend fun cleanFilesByTTL() {
        recordingsDir?.let {
            val filesList =
                it.walk().maxDepth(MAX_FILES_WALK_DEPTH)
            filesList.forEach { file ->
                loggerService.logger.log("\uD83D\uDEE0Checking file: ${file.path}")
                val lastModified = file.lastModified()

                // With a TTL of 86,400,000 ms and a file modified at time T, the file is deleted
                // once the current time is past T + 86,400,000.
                if (((configService.currentConfig.maxFilesTimeToLiveMillis + lastModified) < System.currentTimeMillis()) && file.absolutePath != recordingsDir?.absolutePath) {
                    loggerService.logger.log("\uD83E\uDDF9-> deleted file")
                    file.deleteRecursively()
                }
            }
        }
    }

    companion object {
        private const val MAX_FILES_WALK_DEPTH = 1
    }
}
