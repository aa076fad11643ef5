package app.ui.refund

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.listener.PodClickListener
import app.model.LendingTreeModel
import app.pod.ViewClickListener
import app.binding.AbstractLendingTreeBinding

class ClickableBindingViewHolder(
    private val binding: AbstractLendingTreeBinding, podClickListener: PodClickListener?
) : RecyclerView.ViewHolder(
    binding.root
) {
    /**
     * One listener per holder, created in init and reused on every bind.
     */
    private val clickHandler: ButtonClickListener

    fun bindModel(ltModel: LendingTreeModel?) {
        // Assign the listener to a public method in your XML
        binding.setHandler(clickHandler)
        // A null model leaves the previously bound model in place.
        if (ltModel != null) {
            binding.setModel(ltModel)
        }
    }

    /**
     * Always reports pod type 4 to the listener given at construction.
     */
    class ButtonClickListener(private val podClickListener: PodClickListener?) :
        ViewClickListener {
        override fun onViewClicked(view: View) {
            podClickListener?.onPodClicked(4)
        }
    }

    init {

        // Create an on click listener. We will reuse this listener
        clickHandler = ButtonClickListener(podClickListener)
    }
}
