package com.fentafen.athome

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.ServerConfig
import com.zalbetia.dxa.FakeAndroidKeyStore
import server.tax.TaxBackendService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command (`mvn test -Dtest=AppStart`): boots the application from the manifest, starts the
 * launcher (or the activity given by -Dstart.activity, with -Dstart.extras=key=value,...), follows the activities it
 * starts (and adds the fragment given by -Dstart.fragment), prints the visible texts of the last one and writes its screen to target/start-<Activity>.png. Robolectric's
 * native graphics exist for x86_64 Linux (and macOS, Windows), not for Arm Linux, so `mvn test` leaves this class out;
 * LauncherTest follows the same path without the picture.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val activity = start(System.getProperty("start.activity"), System.getProperty("start.extras"))
        picture(activity)
    }

    private fun picture(activity: Activity) {
        val root = activity.window.decorView
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start-${activity.javaClass.simpleName}.png")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${out.absolutePath}")
    }
}

/**
 * Starts [given] (a class name), or the launcher when it is empty, with [extras] (key=value,...), follows the
 * activities each one starts, and prints the visible texts of the last one, which it returns.
 */
fun start(given: String?, extras: String?): Activity {
    // Robolectric has no AndroidKeyStore, which the app's encrypted preferences need: an in-memory one stands in
    FakeAndroidKeyStore.install()
    // the tax backend's stand-in on this machine, unless one is already given
    if (System.getProperty(ServerConfig.SERVER_URL_PROPERTY) == null) {
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, TaxBackendService().url)
    }
    val app = RuntimeEnvironment.getApplication()
    startWorkManager()
    var intent = if (given.isNullOrEmpty()) {
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    } else {
        Intent().setClassName(app, given)
    }
    extras.orEmpty().split(',').filter { '=' in it }.forEach {
        intent.putExtra(it.substringBefore('='), it.substringAfter('='))
    }
    var activity: Activity
    var hops = 0
    while (true) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        activity = Robolectric.buildActivity(cls, intent).setup().get()
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(activity).nextStartedActivity ?: break
        if (next.component == null || ++hops > 5) break
        intent = next
    }
    // -Dstart.fragment: a screen that only the started activity (MainActivity) can host, added over it
    System.getProperty("start.fragment")?.let {
        (activity as com.fentafen.athome.util.AbsBaseActivity).addFragment(Class.forName(it).newInstance() as androidx.fragment.app.Fragment, it)
    }
    ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS)
    println("Screen: ${activity.javaClass.name}")
    visibleTexts(activity.window.decorView).forEach { println("  text: $it") }
    return activity
}

private fun visibleTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * On a device the manifest's androidx.startup provider starts WorkManager (the DXA SDK needs it) for the application;
 * Robolectric creates no such provider and keeps WorkManager's instance from test to test, so each start gives one to
 * the current application, with the configuration that provider uses.
 */
fun startWorkManager() {
    val configuration = androidx.work.Configuration.Builder().build()
    androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImpl(RuntimeEnvironment.getApplication(),
        configuration, androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(configuration.taskExecutor)))
}
