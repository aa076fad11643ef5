package app.remote

import app.network.ApiClient
import app.network.ApiService2
import cj.e0_2
import com.fentafen.athome.api.model.request.SetUserMesageReadData
import com.fentafen.athome.api.model.response.UserMessage
import com.fentafen.athome.data.NotificationCache
import com.fentafen.athome.data.NotificationItem

object NotificationApi {
    lateinit var apiInterface: ApiService2

    /**
     * Copies each received user message into the cache as a NotificationItem.
     */
    fun fetchNotifications(cache: NotificationCache) {
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)

        apiInterface.getUserMessages()
            .u(me.a_2.a())
            .p(wd.a_2.c())
            .v(object : ke.a_2<List<UserMessage>>() {
                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    // Publishing happens only on completion, so after an error the cache is never
                    // published.
                    NotificationCache.publish(cache)
                }

                override fun b(t: List<UserMessage>) {
                    for (userMessageItem in t) {
                        val item = NotificationItem()

                        item.messageId = userMessageItem.id
                        item.userKey = userMessageItem.systemEmailId
                        item.title = userMessageItem.subject
                        item.bodyHtml = userMessageItem.htmlContent

                        item.category = userMessageItem.createdOn
                        item.timestamp = userMessageItem.expireOn
                        item.isRead = userMessageItem.isRead
                        item.priority = userMessageItem.messageType

                        cache.addItem(item)
                        // Only unread messages with priority 2 get a toast id.
                        if (item.priority == 2 && !item.isRead) {
                            // The check keeps a message id from being queued twice when the same
                            // message arrives again.
                            if (!cache.hasToastId(item.messageId)) {
                                cache.addToastId(item.messageId)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Sends the read marker and ignores both the reply and any error.
     */
    fun markMessageRead(setUserMesageReadData: SetUserMesageReadData) {
        apiInterface = ApiClient.getTaxClient().c(ApiService2::class.java)
        apiInterface.setUserMessageRead(setUserMesageReadData)
            .u(me.a_2.a())
            .u(me.a_2.a())
            .p(me.a_2.b())
            .c(object : ke.a_2<e0_2>() {
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
                override fun b(responseBody: e0_2) {}
            })
    }
}
