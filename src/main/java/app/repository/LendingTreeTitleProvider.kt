/*
 * Wraps the localized lending tree title from app resources in a LendingTreeModel for display.
 */
package app.repository

import app.model.LendingTreeModel
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication

object LendingTreeTitleProvider {
    private fun getResourceString(stringId: Int): String {
        return MobileApplication.getResource().getString(stringId)
    }

    fun getLendingTreeTitle(): LendingTreeModel {
        val content = getResourceString(R.string.lending_tree_title)
        return LendingTreeModel(content)
    }
}
