// Stand-in for the chat UI SDK's weak activity reference (a renamed copy of the Salesforce chat UI
// SDK's internals; the SDK is not served).
package app.util

import android.app.Activity
import java.lang.ref.WeakReference

class WeakActivityRef<T : Activity> private constructor(private val ref: WeakReference<T>?) {

    fun get(): T? = ref?.get()

    companion object {
        fun <T : Activity> empty(): WeakActivityRef<T> = WeakActivityRef(null)

        fun <T : Activity> of(activity: T): WeakActivityRef<T> = WeakActivityRef(WeakReference(activity))
    }
}
