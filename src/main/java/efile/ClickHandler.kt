package efile

import android.view.View

/**
 * The click handler bound into the e-file quick look layout.
 */
interface ClickHandler {
    fun onClick(view: View)
}
