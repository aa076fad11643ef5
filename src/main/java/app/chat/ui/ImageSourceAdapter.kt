/*
 * Adapter that lists the three image sources of the attachment dialog, showing each source's icon
 * and label through a view holder.
 */
package app.chat.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import servicechat.R

/**
 * Rows of the attachment source dialog: one per ImageSource, in enum order, so a row's position
 * is its source's ordinal (AttachmentSourceDialog matches clicks that way).
 */
open class ImageSourceAdapter(
    context: Context,
    private val viewHolderFactory: ImageSourceViewHolder.Factory = ImageSourceViewHolder.Factory()
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Each constant pairs a drawable id with a string resource id. Adding or reordering constants
     * changes the row count and the positions.
     */
    enum class ImageSource(val image: Int, val label: Int) {
        TakePhoto(android.R.drawable.ic_menu_camera, R.string.chat_image_source_take_photo),
        UseLastPhoto(android.R.drawable.ic_menu_recent_history, R.string.chat_image_source_last_photo),
        Gallery(android.R.drawable.ic_menu_gallery, R.string.chat_image_source_gallery),
    }

    override fun getCount(): Int = ImageSource.values().size

    override fun getItem(position: Int): ImageSource = ImageSource.values()[position]

    /**
     * Ids equal positions, which stay stable because the list is the fixed enum.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.chat_image_source_item, parent, false)
        // A recycled row keeps its holder in the view tag, so the factory runs only once per
        // inflated view.
        val holder = view.tag as? ImageSourceViewHolder ?: viewHolderFactory.create(view).also { view.tag = it }
        holder.bindSource(getItem(position))
        return view
    }
}
