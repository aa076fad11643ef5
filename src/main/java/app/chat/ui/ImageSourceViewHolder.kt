/*
 * Fills one image-source row. The icon and label come from the resource IDs held by an
 * ImageSourceAdapter.ImageSource, and the icon is tinted with a fixed secondary contrast color.
 * Factory wraps holder creation so an override can return a different holder.
 */
package app.chat.ui

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.salesforce.android.service.common.ui.views.SalesforceTextView
import servicechat.R

open class ImageSourceViewHolder(
    open val view: View
) {
    /**
     * Views are looked up on every bind. The row layout must contain both IDs, because a missing
     * one yields null for a non-null declared type and throws.
     */
    open fun bindSource(source: ImageSourceAdapter.ImageSource) {
        val imageDrawable = ContextCompat.getDrawable(view.context, source.image)
        val color = ContextCompat.getColor(view.context, R.color.salesforce_contrast_secondary)
        val labelText: String = view.context.getString(source.label)

        val imageView: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.chat_image_source_icon)
        imageView.setImageDrawable(imageDrawable)
        imageView.imageTintList = ColorStateList.valueOf(color)

        val labelTextView: SalesforceTextView = view.findViewById<SalesforceTextView>(R.id.chat_image_source_label)
        labelTextView.text = labelText
    }

    open class Factory {
        open fun create(view: View): ImageSourceViewHolder {
            return ImageSourceViewHolder(view)
        }
    }
}
