package com.fentafen.athome

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.Request
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Runs the main looper until [value] gives something other than null or false (the app's and the stand-ins' calls
 * run on other threads); each round moves the looper's clock by [step], so the app's own delays pass with it.
 * Fails after 30 s.
 */
fun <T : Any> await(what: String = "the app", step: Duration = Duration.ZERO, value: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        value()?.takeIf { it != false }?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Robolectric's network has no internet capability until it is given one; validated, WorkManager's CONNECTED constraint is met. */
fun online(context: Context) {
    val cm = context.getSystemService(ConnectivityManager::class.java)
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

inline fun <reified T : View> View.find(): T? = find(T::class.java)

fun <T : View> View.find(type: Class<T>): T? = when {
    type.isInstance(this) -> type.cast(this)
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
    else -> null
}

/** The text view under [view] that reads [text], if there is one. */
fun findText(view: View, text: String): View? = when {
    view is TextView && view.text.toString() == text -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
    else -> null
}

/** The texts of the visible text views under [view], in order; what is typed in an edit field is not among them. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE || view is EditText -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Whether Glide put the picture it fetched into [view]; a failed fetch leaves the view's error drawable instead. */
fun pictureLoaded(view: ImageView): Boolean =
    (view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? Request)?.isComplete == true
