// Stand-in for Realm's Kotlin extension io.realm.kotlin.executeTransactionAwait (Realm's native core
// can't load on this JVM): runs the transaction on the in-memory Realm from a coroutine.
package io.realm.kotlin

import io.realm.Realm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

suspend fun Realm.executeTransactionAwait(
    context: CoroutineContext = Dispatchers.IO,
    transaction: (realm: Realm) -> Unit
) {
    withContext(context) {
        executeTransaction { transaction(it) }
    }
}
