/*
 * Replaces AppRepository's rules with those from each DynamicNotification. When the activity is a
 * MainActivity, its unread count is then refreshed from the new rules. Errors are ignored.
 */
package app.repository

import android.app.Activity
import io.reactivex.observers.DisposableObserver
import com.fentafen.athome.MainActivity
import com.fentafen.athome.api.model.response.DynamicNotification

class DynamicNotificationObserver internal constructor(private val activity: Activity?) : DisposableObserver<DynamicNotification>() {

    override fun onNext(response: DynamicNotification) {
        AppRepository.setRules(response.setRules())
        if (activity is MainActivity) {
            activity.setUnreadCount(AppRepository.countUnreadRules())
        }
    }

    override fun onError(e: Throwable) {}

    override fun onComplete() {}
}
