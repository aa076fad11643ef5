/*
 * Declares one suspending operation, cleanFilesByTTL, that returns nothing.
 */
package com.zalbetia.dxa.core.service

interface DataIntegrityService {

    suspend fun cleanFilesByTTL()
}
