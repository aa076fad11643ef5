package com.zalbetia.dxa.common.internal.models

import androidx.lifecycle.Lifecycle
import com.zalbetia.dxa.common.enums.OrientationType
import com.zalbetia.dxa.common.enums.ScreenType

/**
 * ScreenInfo represents an android/fragment view.
 *
 * @property id Screen id
 * @property name Current Screen(Activity/Fragment) Name
 * @property type Current Screen(Activity/Fragment) Type
 * @property parent Name of the current screen's parent
 * @property hasParentFragment whether the current screen has a parent fragment
 * @property uploaded whether view's metadata is sent or not
 * @property uploading whether view's metadata is being sent or not
 */
data class ScreenInfo(
    val id: Long = 0,
    val name: String = "",
    val type: ScreenType = ScreenType.UNDEFINED,
    val hasParentFragment: Boolean = false,
    val parent: String = "",
    var uploading: Boolean = false,
    var uploaded: Boolean = false,
    val children: MutableList<ScreenInfo> = mutableListOf(),
    var lifecycleEvent : Lifecycle.Event = Lifecycle.Event.ON_RESUME,
    var orientation: String = OrientationType.VT2B.value
) {
    // children are left out of the string form
    override fun toString(): String {
        // Every nested child would otherwise be printed too. Equality and hashCode still include
        // children and the var fields, so changing uploading, uploaded, lifecycleEvent or
        // orientation changes the hash of an instance already stored in a hash-based set.
        return "ScreenInfo(id=$id, name='$name', type=$type, hasParentFragment=$hasParentFragment, parent='$parent', uploading=$uploading, uploaded=$uploaded, lifecycleEvent=$lifecycleEvent, orientation='$orientation')"
    }
}
