/*
 * Callback pair reporting either success or a CompletionError describing the failure.
 */
package com.normerel.sdk

interface CompletionHandler {
    fun onSuccess()
    fun onFailure(error: CompletionError)
}
