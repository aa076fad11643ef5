/*
 * RecyclerView adapter that shows news items as rows with an image, a title and a date, and
 * reports the permalink of a tapped row to an OnPermalinkClickListener. setNewsItems only stores
 * the full list in allItems. Rows come from displayedItems, which changes only when the filter
 * publishes results, so a filter pass must run after new items arrive before they appear. The
 * filter keeps the items whose type equals the constraint, or every item for an empty constraint
 * or "0", and passes the result through limitToSize(10) when publishing.
 */
package app.news.ui

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.response.news.NewsItem
import com.fentafen.athome.api.model.response.news.limitToSize
import app.dates.DateFormatter

class NewsAdapter(private val clickListener: OnPermalinkClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var allItems: List<NewsItem> = ArrayList()
    private var displayedItems: List<NewsItem> = ArrayList()

    /**
     * Replaces the source list but leaves displayedItems alone, so the visible rows and the count
     * stay the same until the filter runs again.
     */
    fun setNewsItems(volumesResponse: List<NewsItem>) {
        allItems = volumesResponse
        notifyDataSetChanged()
    }

    override fun getItemCount() = displayedItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.news_item, parent, false)
        return NewsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NewsViewHolder).bind(displayedItems[position])
    }

    /**
     * Inner class so that it can read the outer displayedItems and clickListener.
     */
    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val imageView = itemView.findViewById<ImageView>(R.id.news_image)
        private val titleView = itemView.findViewById<TextView>(R.id.news_title)
        private val dateView = itemView.findViewById<TextView>(R.id.news_date)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(newsItem: NewsItem) {
            // Titles may carry HTML markup or entities, so they are parsed instead of being shown
            // as raw text.
            titleView.text = Html.fromHtml(newsItem.title, Html.FROM_HTML_MODE_LEGACY)
            // The screen-reader description puts the news_heading string in front of the parsed
            // title.
            titleView.contentDescription =
                MobileApplication.getAppContext().resources.getString(R.string.news_heading) +
                        Html.fromHtml(newsItem.title, Html.FROM_HTML_MODE_LEGACY)
            // A date containing a dash is treated as yyyy-MM-dd and reformatted to the MMM d, yyyy
            // pattern; an empty or dash-free value is shown as given.
            if (newsItem.date.isNotEmpty() && newsItem.date.contains("-")) {
                dateView.contentDescription =
                    "Date is:" + DateFormatter.formatDate(
                    newsItem.date, "yyyy-MM-dd",
                    "MMM d, yyyy"
                )
                dateView.text = DateFormatter.formatDate(
                    newsItem.date, "yyyy-MM-dd",
                    "MMM d, yyyy"
                )

            } else {
                dateView.text = newsItem.date
                dateView.contentDescription = "Date is:" + newsItem.date
            }
            val thumb = newsItem.thumb
            imageView.visibility = View.VISIBLE
            // Glide loads the thumbnail asynchronously, center-crops it, rounds it with a 15 px
            // radius, and shows ic_error_notice if the load fails.
            Glide.with(itemView.context)
                .load(thumb)
                .error(R.drawable.ic_error_notice)
                .apply(
                    RequestOptions()
                        .transforms(CenterCrop(), RoundedCorners(15))
                )
                .into(imageView)
        }

        override fun onClick(v: View) {
            // The position can be NO_POSITION during layout changes, and the size check guards
            // against displayedItems being replaced by a shorter list before the tap is handled.
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && position < displayedItems.size) {
                clickListener.onPermalinkClick(displayedItems[position].permalink)
            }
        }
    }

    /**
     * Each access builds a new Filter. performFiltering returns the matches in the results and
     * publishResults assigns them to displayedItems.
     */
    val filter: Filter
        get() = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filtered = when {
                    // "0" is handled the same as an empty constraint and passes the whole list
                    // through.
                    constraint.isNullOrEmpty() || constraint.toString() == "0" -> {
                        allItems
                    }

                    else -> {
                        val items: MutableList<NewsItem> = ArrayList()
                        items.addAll(allItems.filter {
                            it.type == constraint
                        })
                        items
                    }
                }

                val results = FilterResults()
                results.values = filtered
                return results
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
                // A null result gives an empty list; otherwise the matches are capped by
                // limitToSize(10) before display.
                displayedItems = if (results?.values == null) ArrayList() else (results.values as List<NewsItem>).limitToSize(
                        10
                )
                // The whole list is replaced at once, so a full refresh is used instead of
                // item-level notifications.
                notifyDataSetChanged()
            }
        }
}
