package efile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.refund.RefundPodData
import app.repository.AppRepository
import app.repository.EFileStatusRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The view model bound into the e-file quick look layout as its presenter. It passes on the
 * refund lines the e-file status repository publishes.
 */
open class EfileStatusViewModel : ViewModel() {

    private val returns = MutableLiveData<RefundPodData>()

    private val subscription: Disposable = EFileStatusRepository.getRefundPodSubject()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ returns.value = it }, { })

    /** The latest refund lines; empty until a load publishes them. */
    fun returnsLiveData(): LiveData<RefundPodData> = returns

    /** Fetches the e-file status (signed in) or loads the cached one; the result arrives in returnsLiveData. */
    fun loadReturns() {
        EFileStatusRepository.refresh()
    }

    /** Fetches the application settings again. */
    fun refresh() {
        AppRepository.fetchApplicationSettings()
    }

    override fun onCleared() {
        subscription.dispose()
        super.onCleared()
    }
}
