/*
 * Returns the key for getRealmKey from the given preferences, creating one on first use. If a
 * Base64 string is stored under REALM_KEY, it is decoded and returned. Otherwise 64 bytes from a
 * strong SecureRandom are saved Base64-encoded under that name and returned at once.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.content.SharedPreferences
import android.util.Base64
import com.zalbetia.dxa.common.internal.models.KeyProvider
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

class RealmKeyProvider(private val encryptedPrefs: SharedPreferences) : KeyProvider {
    @Throws(NoSuchAlgorithmException::class)
    override fun getRealmKey() : ByteArray =
            encryptedPrefs.getString("REALM_KEY", null)?.let {
                Base64.decode(it, Base64.NO_WRAP)
            } ?: SecureRandom.getInstanceStrong().run {
                val newKey = ByteArray(64)
                nextBytes(newKey)
                // Because apply writes asynchronously, the key is returned before the write
                // finishes. NO_WRAP on both encode and decode keeps the stored string on a single
                // line.
                encryptedPrefs.edit().putString("REALM_KEY", Base64.encodeToString(newKey, Base64.NO_WRAP)).apply()
                return newKey
            }
}
