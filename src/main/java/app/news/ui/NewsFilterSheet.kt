/*
 * Bottom sheet dialog fragment that shows the filter_content layout and uses
 * BottomSheetDialogTheme through getTheme, with no state or logic of its own.
 */
package app.news.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fentafen.AtHome.R

class NewsFilterSheet : BottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.filter_content, container, false)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }
}
