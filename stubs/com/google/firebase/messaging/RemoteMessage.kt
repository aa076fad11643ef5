// Stand-in for Firebase Cloud Messaging's RemoteMessage, which is not served here. Holds a push's
// data map and optional notification part.
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)
}
