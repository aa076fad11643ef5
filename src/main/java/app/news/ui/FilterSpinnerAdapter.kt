/*
 * Spinner adapter for news filter labels that keeps the chosen filter index in AppPreferences
 * under "newsFilter" and marks that entry with a checkmark in the drop-down list.
 * setSelectedFilter saves the index, updates the field and refreshes the adapter, so that
 * getDropDownView redraws the checkmarks.
 */
package app.news.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppPreferences

class FilterSpinnerAdapter(context: Context, items: Array<String>) :
    ArrayAdapter<String?>(context, R.layout.filter_spinner_item, items) {
    /**
     * Read once at construction; the stored default "0" marks the first item, and toInt throws if
     * the stored string is not a number.
     */
    private var selectedFilter = AppPreferences.getString("newsFilter", "0").toInt()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        return convertView ?: inflater.inflate(android.R.layout.simple_spinner_item, parent, false)
    }

    fun setSelectedFilter(position: Int) {
        AppPreferences.putString("newsFilter", position.toString())
        selectedFilter = position
        notifyDataSetChanged()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val view = convertView ?: inflater.inflate(
            R.layout.filter_spinner_item,
            parent, false
        )
        val name = view.findViewById<TextView>(R.id.text1)
        val tvCheckMark = view.findViewById<ImageView>(R.id.checkmark)
        name.text = getItem(position)
        if (position == selectedFilter) {
            tvCheckMark.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the checkmark's space, so labels in checked and
            // unchecked rows line up.
            tvCheckMark.visibility = View.INVISIBLE
        }
        return view
    }
}
