/*
 * Lists a view group's direct children, or recursively only its leaf views, leaving nested groups
 * themselves out of the recursive result.
 */
package com.zalbetia.dxa.core.ext

import android.view.View
import android.view.ViewGroup

internal fun ViewGroup.getViews(): List<View> = (0 until childCount).asSequence().map {
    getChildAt(it)
}.toList()

internal fun ViewGroup.getViewsRecursive(): List<View> {
    return getViews().map {
        if (it is ViewGroup) {
            it.getViewsRecursive()
        } else {
            listOf(it)
        }
    }.flatten()
}
