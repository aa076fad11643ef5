package app.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.analytics.ErrorReporter
import app.repository.AppStoreLinks
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppPreferences

/**
 * The rate-the-app sheet that MainActivity and the web client add over the page. "Yes" takes the
 * user to the app's store page and records it, so the dashboard drops its rate pod; either answer
 * closes the sheet.
 */
class RateAppFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.card_rate_app, container, false)
        view.findViewById<TextView>(R.id.txtRateAppTitle).setText(R.string.rate_app_title_enjoying)
        view.findViewById<View>(R.id.btnRatePositive).setOnClickListener {
            rate(requireContext())
            close()
        }
        view.findViewById<View>(R.id.btnRateNegative).setOnClickListener { close() }
        return view
    }

    private fun close() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        /** "Yes" (here or on the dashboard's rate pod): the app's store page, and the answer is kept. */
        fun rate(context: Context) {
            AppPreferences.putBoolean("hasRated", true)
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(AppStoreLinks.getStoreUrl())))
            } catch (e: ActivityNotFoundException) {
                ErrorReporter.report(e)
            }
        }
    }
}
