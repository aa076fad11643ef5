/*
 * Static view helpers, exposed to Java through @JvmStatic and sharing no state. One turns HTML
 * into styled text with larger circle bullets. One loads a server image into an ImageView with
 * Glide, shows an error drawable, or hides the view. One sizes a pod to a fixed tablet width or to
 * full width.
 */
package com.fentafen.athome.util

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fentafen.AtHome.R
import app.network.ServerConfig

class ViewHelper {
    companion object {
        @JvmStatic
        fun setHtmlText(textView: TextView, text: String) {
            val htmlText: Spanned = HtmlCompat.fromHtml(text, 0)
            // filter bullets to add padding
            val ssb = SpannableStringBuilder(htmlText)

            // Each bullet span is swapped in place. On API 28 and up it becomes a CircleBulletSpan
            // with radius 8 and gap 20, giving a 36-pixel leading margin. On older versions the
            // bullet is only removed.
            val spans = ssb.getSpans(0, ssb.length, BulletSpan::class.java)
            for (span in spans) {
                val start = ssb.getSpanStart(span)
                val end = ssb.getSpanEnd(span)
                ssb.removeSpan(span)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ssb.setSpan(
                        CircleBulletSpan(8, 20),
                        start,
                        end,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            textView.text = ssb
        }

        @JvmStatic
        fun loadImage(imageView: ImageView, imagePath: String?, placeholder: Drawable?) {
            // Reset to visible first so a recycled view hidden by an earlier "none" path shows
            // again.
            imageView.visibility = View.VISIBLE

            if (imagePath.isNullOrEmpty()) {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        imageView.context,
                        R.drawable.image_error
                    )
                )
            } else if (imagePath == "none"){
                imageView.visibility = View.GONE
            } else {
                // The path is relative: it is appended to the server base URL plus the content
                // prefix.
                val path = ServerConfig.getBaseUrl() + "/fentafen/api/mobile/content/" + imagePath
                val options = RequestOptions()
                if (placeholder != null) {
                    // The same drawable serves as both placeholder and error image.
                    options.placeholder(placeholder)
                    options.error(placeholder)
                }
                Glide.with(imageView.context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(options)
                    .into(imageView)
            }

        }

        @JvmStatic
        fun setTabPodWidth(view: View, isTablet: Boolean) {
            // set a max width if this is a tablet
            val layoutParams = view.layoutParams

            // Width comes from AppConfig.isTablet(): a fixed dimension on tablets, match-parent
            // otherwise.
            if (AppConfig.isTablet()) {
                layoutParams.width =
                    view.context.resources.getDimension(R.dimen.tab_homepage_pod_width)
                        .toInt()
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }

            // Reassigning the params makes the view apply the new width.
            view.layoutParams = layoutParams
        }
    }
}
