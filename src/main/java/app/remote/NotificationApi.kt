/*
 * Fetches the user's messages from the remote service, turns each one into a NotificationItem
 * added to a cache the caller supplies, then publishes that cache; it also sends read-status
 * updates. The fetch runs on the io scheduler and delivers results on the Android main thread, so
 * the cache is changed and published there. Each method rebuilds apiInterface from ApiClient
 * before using it, so neither needs an earlier call to set it up. The cache is published whether
 * the request completes or fails, so listeners see whatever items were added before an error.
 */
package app.remote

import android.util.Log

import okhttp3.ResponseBody

import io.reactivex.observers.DisposableObserver

import io.reactivex.schedulers.Schedulers

import io.reactivex.android.schedulers.AndroidSchedulers

import app.network.ApiClient
import app.network.ApiService2
import com.fentafen.athome.api.model.request.SetUserMesageReadData
import com.fentafen.athome.api.model.response.UserMessage
import com.fentafen.athome.data.NotificationCache
import com.fentafen.athome.data.NotificationItem

object NotificationApi {
    /** Java callers reach this object as `NotificationApi.instance`. */
    @JvmField
    val instance: NotificationApi = this

    /**
     * Both methods reassign this on every call, so it holds only the most recently created service
     * proxy.
     */
    lateinit var apiInterface: ApiService2

    fun fetchNotifications(cache: NotificationCache) {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)

        apiInterface.getUserMessages()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<List<UserMessage>>() {
                override fun onError(e: Throwable) {
                    Log.e("NotificationApi", "Failed to fetch notifications", e)
                    // On failure the cache is still published, holding items from an earlier
                    // onNext or none at all.
                    NotificationCache.publish(cache)
                }

                override fun onComplete() {
                    // Publishing happens on completion; after an error, onError publishes the
                    // cache instead.
                    NotificationCache.publish(cache)
                }

                override fun onNext(t: List<UserMessage>) {
                    for (userMessageItem in t) {
                        val item = NotificationItem()

                        item.messageId = userMessageItem.id
                        item.userKey = userMessageItem.systemEmailId
                        item.title = userMessageItem.subject
                        item.bodyHtml = userMessageItem.htmlContent

                        // createdOn feeds setCategory and expireOn feeds setTimestamp; go by these
                        // setters rather than the field names.
                        item.setCategory(userMessageItem.createdOn)
                        item.setTimestamp(userMessageItem.expireOn)
                        item.isRead = userMessageItem.isRead
                        item.priority = userMessageItem.messageType

                        // Every message is added here, with no duplicate check at this level.
                        cache.addItem(item)
                        // Only an unread item with priority 2 registers its messageId as a toast
                        // id. The hasToastId check keeps the same id from being added twice when a
                        // message comes back in a later fetch.
                        if (item.priority == 2 && !item.isRead) {
                            if (!cache.hasToastId(item.messageId)) {
                                cache.addToastId(item.messageId)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The response, completion and any error are all ignored, so the caller gets no signal of
     * success or failure.
     */
    fun markMessageRead(setUserMesageReadData: SetUserMesageReadData) {
        apiInterface = ApiClient.getTaxClient().create(ApiService2::class.java)
        apiInterface.setUserMessageRead(setUserMesageReadData)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe(object : DisposableObserver<ResponseBody>() {
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                override fun onNext(responseBody: ResponseBody) {}
            })
    }
}
