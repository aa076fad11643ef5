/*
 * Turns a flow of weak view references into a nullable view flow, dereferencing each reference as
 * the source emits it.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.lang.ref.WeakReference

internal class ConfidentialViewRefMap(private val source: Flow<WeakReference<View>>) :
    Flow<View?> {

    override suspend fun collect(collector: FlowCollector<View?>) {
        source.collect(ConfidentialViewRefMapCollector(collector))
    }
}
