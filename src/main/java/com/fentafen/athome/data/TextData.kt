/*
 * Plain holder for a heading and an optional list of bullet-point strings, which may be null.
 */
package com.fentafen.athome.data

data class TextData(
    var heading: String,
    var bulletpoints: List<String>?
)
