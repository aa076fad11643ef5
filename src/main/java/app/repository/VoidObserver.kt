/*
 * Subscribes to a Void stream and ignores every item, error and completion.
 */
package app.repository

import io.reactivex.observers.DisposableObserver

class VoidObserver internal constructor() : DisposableObserver<Void>() {

    override fun onNext(ignored: Void) {}

    override fun onComplete() {}

    override fun onError(e: Throwable) {}
}
