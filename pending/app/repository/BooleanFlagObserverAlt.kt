package app.repository

import app.observer.ResponseObserver

class BooleanFlagObserverAlt internal constructor() : ResponseObserver<Boolean>() {

    override fun onNext(response: Boolean) {
        applyFlag(response)
    }

    /**
     * Forwards every value to fileSubject; errors and completion never reach the subject.
     */
    fun applyFlag(flag: Boolean) {
        AppRepository.fileSubject.onNext(flag)
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
