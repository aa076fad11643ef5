/*
 * Reports the outcome of a camera operation: success, or failure with a message.
 */
package com.normerel.sdk.domain.repository

interface CameraCallback {
    fun onSuccess()
    fun onFailure(errorMessage: String)
}
