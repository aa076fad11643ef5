package com.zalbetia.dxa

import android.app.Activity
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.zalbetia.dxa.builder.prod.DXA
import com.zalbetia.dxa.buildercommon.ZalbetiaDXA
import com.zalbetia.dxa.common.internal.logic.providers.AppContextProvider
import com.zalbetia.dxa.common.internal.logic.providers.LastActivityProvider
import com.zalbetia.dxa.common.internal.models.DXAConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.dxa.DxaCollectionService
import java.io.File
import java.time.Duration

/** The app process of one test class (surefire runs each class in its own JVM): SDK, stand-in, an activity. */
class DxaTestApp(val server: DxaCollectionService) {
    class TaxesActivity : Activity() {
        lateinit var amount: TextView
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            amount = TextView(this).apply { text = "Refund 100" }
            setContentView(LinearLayout(this).apply { addView(amount) })
        }
    }

    val app = RuntimeEnvironment.getApplication()
    val recordings get() = File(app.filesDir, "recordings")
    lateinit var dxa: ZalbetiaDXA

    /** Starts the process as Android would (the manifest's providers), then the SDK as MobileApplication does. */
    fun start(config: DXAConfig) {
        FakeAndroidKeyStore.install()
        System.setProperty("dxa.collection.url", server.url)
        System.setProperty("dxa.video.url", server.url)
        // A validated network, so that WorkManager's CONNECTED constraint is met.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        AppContextProvider().attachInfo(app, ProviderInfo())
        LastActivityProvider().attachInfo(app, ProviderInfo())
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        dxa = DXA.getInstance(app)
        dxa.initialize(config)
        waitFor("the config request") { server.configRequests.isNotEmpty() }
    }

    fun activity(): TaxesActivity = Robolectric.buildActivity(TaxesActivity::class.java).setup().get()

    /** Has the activity drawn a frame, and runs the main looper until the SDK has handled it. */
    fun draw(activity: Activity) {
        activity.window.decorView.viewTreeObserver.dispatchOnDraw()
        idle(1000)
    }

    fun idle(millis: Long) {
        repeat((millis / 50).toInt()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** Runs the main looper with its clock, as a device would, until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            idle(50)
        }
    }
}
