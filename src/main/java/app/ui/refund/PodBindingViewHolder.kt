/*
 * Binds a PodUiModel through data binding and reports its clicks as pod 0. The handler reads
 * clickListener at click time, so clearClickListener stops clicks without rebinding.
 */
package app.ui.refund

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.listener.PodClickListener
import app.model.PodUiModel
import app.pod.ViewClickListener
import app.binding.AbstractWelcomeBinding

class PodBindingViewHolder(
    private val binding: AbstractWelcomeBinding,
    podClickListener: PodClickListener?
) : RecyclerView.ViewHolder(
    binding.root
) {
    var clickListener: PodClickListener? = podClickListener
        private set

    private val clickHandler: ViewClickListener = object : ViewClickListener {
        override fun onViewClicked(view: View) {
            clickListener?.onPodClicked(0)
        }
    }

    fun clearClickListener() {
        clickListener = null
    }

    /**
     * A null item still gets the handler but leaves the earlier model bound.
     */
    fun bindItem(item: PodUiModel?) {
        binding.setHandler(clickHandler)
        if (item != null) {
            binding.setModel(item)
        }
    }

}
