/*
 * Supplies the raw bytes of a realm key.
 */
package com.zalbetia.dxa.common.internal.models

import java.security.NoSuchAlgorithmException

interface KeyProvider {
    /**
     * Callers must handle this when an algorithm is unavailable.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun getRealmKey(): ByteArray
}
