/*
 * Forwards each Boolean it receives to AppRepository's file subject; errors and completion are
 * ignored, so the subject never sees them.
 */
package app.repository

import io.reactivex.observers.DisposableObserver

class BooleanFlagObserver internal constructor() : DisposableObserver<Boolean>() {

    override fun onNext(response: Boolean) {
        applyFlag(response)
    }

    fun applyFlag(flag: Boolean) {
        AppRepository.getFileSubject().onNext(flag)
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
