/*
 * Callback contract that receives the View which was clicked.
 */
package app.pod

import android.view.View

interface ViewClickListener {
    fun onViewClicked(view: View)
}
