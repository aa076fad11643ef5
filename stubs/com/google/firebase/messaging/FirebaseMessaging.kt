// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which is not
// served here. Only the members the app calls; topic subscriptions are kept in memory.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = LinkedHashSet()

    fun subscribeToTopic(topic: String) {
        synchronized(topics) { topics.add(topic) }
    }

    fun unsubscribeFromTopic(topic: String) {
        synchronized(topics) { topics.remove(topic) }
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
