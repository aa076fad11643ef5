/*
 * Holds one caller's media and talking flags, which can change in place; the id, width and height
 * cannot.
 */
package com.normerel.sdk.domain.usecase.session.model

data class CallerState(
    val cId: String,
    var talking: Boolean,
    var videoEnabled: Boolean,
    var audioEnabled: Boolean,
    var outputEnabled: Boolean,
    var screenAnnotationEnabled: Boolean,
    var sourceType: String,
    var screenEnabled: Boolean,
    val width: Int,
    val height: Int,
)
