package app.repository

import app.observer.ResponseObserver

/**
 * Values, errors and completion are all discarded.
 */
class VoidObserver internal constructor() : ResponseObserver<Void>() {

    override fun onNext(ignored: Void) {}

    override fun onComplete() {}

    override fun onError(e: Throwable) {}
}
