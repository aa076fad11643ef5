/*
 * Keeps live snapshots of the device's network state and screen geometry in two StateFlows, and
 * builds the identity record for the device. Both flows are filled at construction. After that, a
 * ComponentCallbacks refreshes the screen flow on configuration changes and a broadcast receiver
 * refreshes the network flow on connectivity broadcasts. On older Android versions the screen data
 * relies on the activity currently held by ContextWatcher, so its detail depends on one having
 * been resumed. Readers take value from the flows or call getScreenSize, which reads the screen
 * flow.
 */
package com.normerel.sdk.data.device

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.Display
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.normerel.sdk.Identity
import com.normerel.sdk.context.ContextWatcher
import com.normerel.sdk.domain.entity.NetworkConfig
import com.normerel.sdk.domain.entity.ScreenConfig
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class ConfigurationWatcher(private val contextWatcher: ContextWatcher) {

    /**
     * Read through the watcher on each access rather than stored, so it is usable inside property
     * initializers that run before init.
     */
    private val appContext get() = contextWatcher.appContext

    private val _networkConfig = MutableStateFlow(loadNetworkConfiguration(appContext))
    val networkConfig: StateFlow<NetworkConfig> = _networkConfig.asStateFlow()

    /**
     * Uses whatever activity the watcher holds at construction, which is null if none has been
     * resumed yet.
     */
    private val _screenConfig = MutableStateFlow(loadScreenConfiguration(appContext, contextWatcher.activity.value))
    val screenConfig: StateFlow<ScreenConfig> = _screenConfig.asStateFlow()

    /**
     * Must stay above the init block: property initializers run in textual order, so moving init
     * earlier would register a null callback.
     */
    private val componentCallback =  object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            // Read once per change, outside the retry loop, so every retry recomputes against the
            // same activity.
            val activity = contextWatcher.activity.value

            while (true) {
                val oldValue = _screenConfig.value
                val newValue = loadScreenConfiguration(appContext, activity)

                if (_screenConfig.compareAndSet(oldValue, newValue)) {
                    break
                }
            }
        }

        override fun onLowMemory() {
        }
    }

    /**
     * Reloads the whole network state on any connectivity broadcast; the intent contents are not
     * inspected.
     */
    private val networkChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            while (true) {
                val oldValue = _networkConfig.value
                val newValue = loadNetworkConfiguration(appContext)

                if (_networkConfig.compareAndSet(oldValue, newValue)) {
                    break
                }
            }
        }
    }

    init {
        appContext.registerComponentCallbacks(componentCallback)
        registerReceivers(appContext)
    }

    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    private fun getStatusBarHeightFromRes(context: Context): Int {
        var statusBarResourceHeight = 0
        // Check if has a permanent menu key (hardware, such as
        // capacitive buttons); in that case the status bar height
        // is not taken into account
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform dimension is missing (identifier 0) or when the device has a
        // permanent menu key.
        if (resourceId > 0 && !hasMenuKey) {
            statusBarResourceHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        return statusBarResourceHeight
    }

    private fun loadNetworkConfiguration(context: Context): NetworkConfig {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        // When nothing is connected, activeNetwork is null and the capabilities come back null,
        // leaving both flags false.
        val capabilities = cm.getNetworkCapabilities(network)

        var isWifi = false
        var isCellular = false

        if (capabilities != null) {
            val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)

            // A transport counts only when the network both offers internet and is validated; a
            // Wi-Fi network that is not validated yields DISCONNECTED for both.
            if (hasInternet && isValidated) {
                isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                isCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }

        // The first state comes from Wi-Fi and the second from cellular, so validated Wi-Fi gives
        // CONNECTED, DISCONNECTED.
        return NetworkConfig(
            if (isWifi) NetworkConfig.State.CONNECTED else NetworkConfig.State.DISCONNECTED,
            if (isCellular) NetworkConfig.State.CONNECTED else NetworkConfig.State.DISCONNECTED
        )
    }

    private fun loadScreenConfiguration(context: Context, activity: Activity?): ScreenConfig {
        val topInset: Int
        val bottomInset: Int
        val leftInset: Int
        val rightInset: Int
        val width: Int
        val height: Int

        // On API 30 and above the metrics come from the WindowManager of the given context, so the
        // activity argument is not used on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)!!
            val metrics = windowManager.currentWindowMetrics

            // Insets are read ignoring visibility, so a hidden status bar or navigation bar still
            // counts toward the values.
            topInset = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top

            val bottomNavigationInset = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom

            val bottomDisplayCutoutInset = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout()).bottom

            // For example, a 48 px navigation bar and no bottom cutout give a bottomInset of 48.
            bottomInset = bottomNavigationInset + bottomDisplayCutoutInset

            leftInset = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).left +
                metrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout()).left

            rightInset = metrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).right +
                metrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout()).right

            width = metrics.bounds.width()
            height = metrics.bounds.height()
        } else {
            val displayManager = ContextCompat.getSystemService(context, DisplayManager::class.java)!!
            // Older versions take the real size of the default display, which includes the system
            // bar areas.
            val display = displayManager.getDisplay(Display.DEFAULT_DISPLAY)
            val realScreenSize = Point()
            display.getRealSize(realScreenSize)

            if (activity != null) {
                // Stable insets report the system bar sizes whether or not the bars are currently
                // shown.
                val insets = activity.window.decorView.rootWindowInsets
                width = realScreenSize.x
                height = realScreenSize.y
                topInset = insets.stableInsetTop
                bottomInset = insets.stableInsetBottom
                leftInset = insets.stableInsetLeft
                rightInset = insets.stableInsetRight
            } else {
                // Without an activity only the status bar height is known; left and right insets keep their defaults
                val statusBarHeight = getStatusBarHeightFromRes(context)
                // Top and bottom both receive the status bar height, so a 63 px status bar yields
                // 63 for each.
                return ScreenConfig(
                    width = realScreenSize.x,
                    height = realScreenSize.y,
                    topInset = statusBarHeight,
                    bottomInset = statusBarHeight
                )
            }
        }

        return ScreenConfig(
            width = width,
            height = height,
            topInset = topInset,
            leftInset = leftInset,
            rightInset = rightInset,
            bottomInset = bottomInset
        )
    }

    private fun registerReceivers(context: Context) {
        // CONNECTIVITY_ACTION broadcasts drive networkChangeReceiver, which is registered on the
        // application context from init.
        val connectivityChangeIntentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkChangeReceiver, connectivityChangeIntentFilter)
    }

    fun gatherIdentityInfo(): IdentityInfo {
        val sharedPref = appContext.getSharedPreferences("PREFS", Context.MODE_PRIVATE)
        // Null and blank stored ids are both treated as absent and replaced with a fresh random
        // UUID.
        val deviceId = sharedPref.getString("id", "")
        val guid = if (deviceId.isNullOrBlank()) {
            val newId = UUID.randomUUID().toString()
            with(appContext.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()) {
                putString("id", newId)
                // apply writes to disk asynchronously, but later reads in this process already see
                // the new value, so repeated calls return the same id.
                apply()
            }
            newId
        } else {
            deviceId
        }

        // Manufacturer and model joined by a single space.
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

        return IdentityInfo(
            deviceId = guid,
            role = IdentityInfo.roleToNumber(Identity.Role.GUEST),
            clientApp = IdentityInfo.ClientApp(
                name = "android-sdk-live",
                type = "native",
                version = "3.0.7",
                model = deviceName,
                os = Build.VERSION.RELEASE
            )
        )
    }

    fun getScreenSize(): Pair<Int, Int> {
        // Reads the latest snapshot, so the pair is only as current as the last configuration
        // change seen.
        return screenConfig.value.run { width to height }
    }
}
