/*
 * Emits the view each weak reference points to, or null if that view has already been garbage
 * collected.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import java.lang.ref.WeakReference

internal class ConfidentialViewRefMapCollector(private val downstream: FlowCollector<View?>) :
    FlowCollector<WeakReference<View>> {

    override suspend fun emit(value: WeakReference<View>) {
        downstream.emit(value.get())
    }
}
