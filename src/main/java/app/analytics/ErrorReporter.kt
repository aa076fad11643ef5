package app.analytics

import com.fentafen.athome.MobileApplication
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.crashes.Crashes

/**
 * Reports handled exceptions to App Center Crashes (once App Center has been started) and answers
 * which kind of build is running.
 */
object ErrorReporter {
    @Volatile
    private var crashed = false

    init {
        // Remember an uncaught exception in this process, then let the previous handler run.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            crashed = true
            previous?.uncaughtException(thread, throwable)
        }
    }

    @JvmStatic
    fun report(t: Throwable?) {
        if (t == null) return
        if (AppCenter.isConfigured()) {
            Crashes.trackError(t)
        }
    }

    @JvmStatic
    fun logException(t: Throwable?) = report(t)

    @JvmStatic
    fun logError(t: Throwable?) = report(t)

    /** True once an uncaught exception has been seen in this process. */
    @JvmStatic
    fun hasCrashed(): Boolean = crashed

    @JvmStatic
    fun isDebugBuild(): Boolean = !MobileApplication.isProdBuild()

    @JvmStatic
    fun isDebugEnabled(): Boolean = isDebugBuild()

    /** Debug-only features (extra logging, debug preferences) are on in non-release builds. */
    @JvmStatic
    fun isEnabled(): Boolean = isDebugBuild()

    @JvmStatic
    fun isLoggingEnabled(): Boolean = isDebugBuild()

    /** A soft-launch build is a release build marked with the manifest meta-data "softLaunch". */
    @JvmStatic
    fun isSoftLaunch(): Boolean {
        val app = MobileApplication.getInstance() ?: return false
        return try {
            val info = app.packageManager.getApplicationInfo(app.packageName, android.content.pm.PackageManager.GET_META_DATA)
            info.metaData?.getBoolean("softLaunch", false) ?: false
        } catch (e: Exception) {
            false
        }
    }

    /** Staging: any build that does not talk to production (debug or soft launch). */
    @JvmStatic
    fun isStaging(): Boolean = isDebugBuild() || isSoftLaunch()
}
