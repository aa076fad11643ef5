package com.zalbetia.dxa.core.features

import android.view.ViewTreeObserver
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * GlobalLayoutFlow listens for global layout changes of a view tree and forwards them to a
 * producer scope. While recording is allowed for the screen a signal is sent, otherwise a
 * placeholder is saved. The global layout listener is removed when the scope is closed.
 */
internal class GlobalLayoutFlow(
    private val observer: ViewTreeObserver,
    private val replay: FeatureSessionReplay,
    private val screenId: Long,
    private val screenName: String
) {
    private class Unregister(
        private val observer: ViewTreeObserver,
        private val listener: ViewTreeObserver.OnGlobalLayoutListener
    ) : () -> Unit {
        /**
         * Runs when the producer scope closes. A ViewTreeObserver that is no longer alive throws
         * on removal, so removal is skipped for it.
         */
        override fun invoke() {
            if (observer.isAlive) {
                observer.removeOnGlobalLayoutListener(listener)
            }
        }
    }

    suspend fun collectLayouts(scope: ProducerScope<Unit>) {
        val listener = onGlobalLayout(scope, replay, screenId, screenName)
        observer.addOnGlobalLayoutListener(listener)
        // Suspends until the scope is closed or cancelled, so the listener stays registered for
        // exactly that span.
        scope.awaitClose(Unregister(observer, listener))
    }

    internal companion object {
        private fun onGlobalLayout(
            scope: ProducerScope<Unit>,
            replay: FeatureSessionReplay,
            screenId: Long,
            screenName: String
        ): ViewTreeObserver.OnGlobalLayoutListener {
            return ViewTreeObserver.OnGlobalLayoutListener {
                // Layouts after the channel closes or while the core SDK is stopped are ignored:
                // no signal is sent and no placeholder is saved.
                if (!scope.isClosedForSend && replay.coreSdk.running) {
                    val validations =
                        replay.validateCustomerConsents.acceptAnalyticsAndRecording() &&
                                replay.validateScreenConsents.acceptRecordingForScreen(screenId) &&
                                replay.monitorAppPerformance.isDeviceUnderStress(screenId).not()
                    if (validations) {
                        // trySend never suspends the layout callback; if the send fails, this
                        // signal is dropped.
                        scope.trySend(Unit)
                    } else {
                        replay.savePlaceholder(screenId, screenName)
                    }
                }
            }
        }
    }
}
