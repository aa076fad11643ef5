package app.main

import androidx.lifecycle.ViewModel

import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.data.TextData

/**
 * Subclass of ViewModel holding the items of the More Info screen.
 */
class MoreInfoViewModel : ViewModel() {
    /**
     * Kept across calls, and buildInfoItems returns this same list, not a copy.
     */
    private var infoItems = arrayListOf<TextData>()


    /**
     * Builds an ArrayList of TextData for the More Info screen, replacing the held items.
     * @return ArrayList<TextData> - the list of info items.
     */
    fun buildInfoItems(): java.util.ArrayList<TextData> {
        infoItems.clear()

        // A null second argument means the entry has no sub-items.
        var infoItem = TextData(MobileApplication.getAppContext().getString(R.string.more_info_instr_1), null)
        infoItems.add(infoItem)

        var listOfItems: MutableList<String> = arrayListOf()
        listOfItems.add(MobileApplication.getAppContext().getString(R.string.more_info_instr_2))
        listOfItems.add(MobileApplication.getAppContext().getString(R.string.more_info_instr_3))
        listOfItems.add(MobileApplication.getAppContext().getString(R.string.more_info_instr_4))

        infoItem = TextData(MobileApplication.getAppContext().getString(R.string.more_info_instr_5), listOfItems)
        infoItems.add(infoItem)

        // A fresh list is needed so the instr_5 entry keeps its own three sub-items.
        listOfItems=arrayListOf()
        listOfItems.add(MobileApplication.getAppContext().getString(R.string.more_info_instr_6))
        listOfItems.add(MobileApplication.getAppContext().getString(R.string.more_info_instr_7))
        listOfItems.add(MobileApplication.getAppContext().getString(R.string.more_info_instr_8))

        infoItem = TextData(MobileApplication.getAppContext().getString(R.string.more_info_instr_9), listOfItems)
        infoItems.add(infoItem)

        infoItem = TextData(MobileApplication.getAppContext().getString(R.string.more_info_instr_10), null)
        infoItems.add(infoItem)

        infoItem = TextData(MobileApplication.getAppContext().getString(R.string.more_info_instr_11), null)
        infoItems.add(infoItem)

        infoItem = TextData(MobileApplication.getAppContext().getString(R.string.more_info_instr_12), null)
        infoItems.add(infoItem)

        // Each call rebuilds the six entries (instr_1, 5, 9, 10, 11, 12), so calling it twice does
        // not repeat them.
        return infoItems
    }
}
