/*
 * Builds the contact screen: onCreateView records the page view, inflates the layout, retitles a
 * header in the host activity, hides the feedback button when signed out, and hands the view to
 * ContactClickHandler, whose init block wires the call, website, e-mail and feedback taps. Each
 * tap logs two analytics events before opening a URI through openUri, an external link or the
 * feedback flow, and any exception a tap raises goes to ErrorReporter instead of propagating. The
 * call row uses NonClickableAccessibilityDelegate so accessibility services do not report it as
 * actionable.
 */
package com.fentafen.athome.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import app.repository.StateFlags
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AbsBaseActivity
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ExternalLinkOpener

class ContactUsFragment : AbsBaseFragment() {
	private lateinit var feedbackButton: TextView

	override fun onAttach(activity: Context) {
		super.onAttach(activity)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		AnalyticsTracker.trackPageView("contact us", getLogTag())
		AnalyticsTracker.trackDecibelPageView("contact us")

		val view = inflater.inflate(R.layout.fragment_contactus, container, false)
		// The header is looked up in the activity, not in the inflated view, so the host layout
		// must contain txtSinglePaneHeader.
		val txtView = requireActivity().findViewById<TextView>(R.id.txtSinglePaneHeader)
		txtView.text = getString(R.string.contact_us)
		txtView.contentDescription = getString(R.string.contact_us_title)
		feedbackButton = view.findViewById(R.id.app_feedback_btn)
		if (StateFlags.isSignedOut) {
			feedbackButton.visibility = View.GONE
		}
		val callTextView = view.findViewById<View>(R.id.call_text)
		// The delegate clears the click flags each time node info is built, so they stay cleared
		// even after ContactClickHandler attaches a click listener to this same view.
		ViewCompat.setAccessibilityDelegate(callTextView, NonClickableAccessibilityDelegate())
		// Constructed only for the side effects of its init block; the instance is not kept.
		ContactClickHandler(view)
		return view
	}

	override fun getLogTag(): String {
		return "ContactUsFragment"
	}

	inner class ContactClickHandler(view: View) {
		private val context: Context

		init {
			context = view.context
			try {

				view.findViewById<TextView>(R.id.call_text).setOnClickListener {
					try {
						AnalyticsTracker.trackButtonClick("contact us", "call", "b")
						AnalyticsTracker.trackDecibelButtonClick("contact us", "call")
						// Separators are stripped before the tel URI is built, e.g. "(555)
						// 123-4567" becomes "5551234567".
						openUri("tel:" + resourceString(R.string.ContactUsPhoneNumber).replace("-", "")
								.replace("(", "").replace(")", "").replace(" ", ""))
					} catch (e: Exception) {
						ErrorReporter.report(e)
					}
				}
				// Set up listener for the website link
				view.findViewById<TextView>(R.id.website_text).setOnClickListener {
					try {
						AnalyticsTracker.trackButtonClick("contact us", "visit", "b")
						AnalyticsTracker.trackDecibelButtonClick("contact us", "visit")
						ExternalLinkOpener.showExternalLink("http://taxapp.example/", context, null)
					} catch (e: Exception) {
						ErrorReporter.report(e)
					}
				}
				// Set up listener for the e-mail link
				view.findViewById<TextView>(R.id.email_text).setOnClickListener {
					try {
						AnalyticsTracker.trackButtonClick("contact us", "email", "b")
						AnalyticsTracker.trackDecibelButtonClick("contact us", "email")
						openUri("mailto:support@taxapp.example")
					} catch (e: Exception) {
						ErrorReporter.report(e)
					}
				}
				setupFeedbackButton(view)
			} catch (e: Exception) {
				ErrorReporter.report(e)
			}

		}

		private fun setupFeedbackButton(view: View) {
			val btnAppFeedback = view.findViewById<View>(R.id.app_feedback_btn)
			btnAppFeedback.setOnClickListener {
				try {
					val activity = AppConfig.getCurrentActivity() as AbsBaseActivity?
					AnalyticsTracker.trackButtonClick("contact us", "feedback", "b")
					AnalyticsTracker.trackDecibelButtonClick("contact us", "feedback")
					// When isSignedIn is true, the current activity finishes with isShowZalbetia
					// set; otherwise FeedbackFragment opens inside BlockActivity, named by the
					// classname extra. A null current activity makes the !! throw, and the catch
					// reports it.
					if (StateFlags.isSignedIn) {
						AppPreferences.putBoolean("isShowZalbetia", true)
						activity!!.finish()
					} else {
						activity!!.startActivity(Intent(activity, BlockActivity::class.java)
								.putExtra(
										"classname",
										FeedbackFragment::class.java.name
								)
						)
					}
				} catch (e: Exception) {
					ErrorReporter.report(e)
				}
			}
		}

		/**
		 * Opens the given URI.
		 */
		private fun openUri(strUri: String) {
			val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
			// The application-context path is taken when the view context is not an activity or is
			// finishing, and it needs FLAG_ACTIVITY_NEW_TASK because that context is not an
			// activity.
			if (context is Activity && !(context as Activity).isFinishing) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				startActivity(intent)
			} else {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				MobileApplication.getAppContext().startActivity(intent)
			}

		}

		protected fun resourceString(resId: Int): String {
			return context.resources.getString(resId)
		}
	}


	// Accessibility delegate for the call text that drops actions and flags from its node info
	 class NonClickableAccessibilityDelegate : AccessibilityDelegateCompat() {

	/**
	 * super runs first to fill in the default node info, then the click and long-click actions and
	 * flags are removed from it.
	 */
	override fun onInitializeAccessibilityNodeInfo(
		host: View,
		info: AccessibilityNodeInfoCompat
	) {
		super.onInitializeAccessibilityNodeInfo(host, info)
		info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
		info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK)
		info.isClickable = false
		info.isLongClickable = false
	}
}
}
