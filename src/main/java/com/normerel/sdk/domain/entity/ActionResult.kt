/*
 * Outcome of an action, either a singleton success or a failure carrying an error message.
 */
package com.normerel.sdk.domain.entity

sealed class ActionResult {

    object Success : ActionResult()
    data class Failure(val error: String) : ActionResult()
}
