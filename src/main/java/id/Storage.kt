/*
 * Keeps string values in encrypted SharedPreferences. The preferences are created on an IO
 * coroutine in Transact's scope when the object is constructed. get and set suspend until that
 * creation has finished. Passing a null value to set removes the key instead of storing it.
 */
package id

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import financial.atomic.transact.Transact
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class Storage(val transact: Transact) {
    /**
     * Completed once by the init coroutine; if creation throws before complete is reached, callers
     * of get and set keep waiting.
     */
    private val preferencesDeferred = CompletableDeferred<SharedPreferences>()

    init {
        transact.getScope().launch(Dispatchers.IO) {
            val context = transact.getContext().applicationContext
            // The master key is looked up or created under this alias with the AES256-GCM scheme.
            val spec = MasterKey.Builder(
                context,
                "_financial_atomic_transact_storage_mk_",
            )
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            // Preference names are encrypted deterministically with AES256-SIV, so the same name
            // always maps to the same stored entry; values use AES256-GCM.
            val preferences = EncryptedSharedPreferences.create(
                context,
                "financial.atomic.transact.storage",
                spec,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )

            preferencesDeferred.complete(preferences)
        }
    }

    suspend fun get(name: String, defaultValue: String? = null): String? {
        val preferences = preferencesDeferred.await()
        return preferences.getString(name, defaultValue)
    }

    suspend fun set(
        name: String,
        value: String?,
    ) {
        val preferences = preferencesDeferred.await()

        // Edits from concurrent callers are serialized on the shared preferences instance, so each
        // put or remove is applied as its own edit.
        synchronized(preferences) {
            val editor = preferences.edit()
            if (value != null) {
                editor.putString(name, value)
            } else {
                editor.remove(name)
            }

            // apply updates the in-memory values at once and writes to disk asynchronously,
            // without reporting failure.
            editor.apply()
        }
    }
}
