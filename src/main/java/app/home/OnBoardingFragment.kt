/*
 * Shows the onboarding screen with the host toolbar disabled and leads from it to the home screen.
 * The Got it button and the help-center link both go through navigateToHome, which clears the back
 * stack and adds a fresh HomePageFragment. The link can be reached by touch or by an accessibility
 * click, and it then opens the help center on top. On tablets the container's vertical bias and
 * maximum width follow the orientation. Detaching resets the displayed preference and drops the
 * callback.
 */
package app.home

import app.callback.IntermediateCallback
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.fentafen.AtHome.R
import com.fentafen.athome.MainActivity
import com.fentafen.athome.fragments.AbsBaseFragment
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.ClickableTextSpan
import app.binding.FragmentOnboardingNewBinding

class OnBoardingFragment : AbsBaseFragment() {
    private var gotItButton: Button? = null
    private var activity: Activity? = null
    private var titleView: TextView? = null
    private var helpLinkView: TextView? = null
    private var listener: IntermediateCallback? = null
    private var layout: ConstraintLayout? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is Activity) {
            activity = context
        }
        // Unlike the activity check, this cast is unconditional, so a host that isn't an
        // IntermediateCallback throws here.
        listener = context as IntermediateCallback
    }

    override fun getLogTag(): String? {
        return null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppConfig.isTablet()) {
            layout?.setLayoutParams(buildLayoutParams(newConfig.orientation))
        }
    }

    override fun onDetach() {
        super.onDetach()
        AppPreferences.putBoolean("on_boarding_fragment_displayed", false)
        listener = null
    }

    /**
     * Builds the layout's constraint layout params for the
     * given orientation.
     */
    private fun buildLayoutParams(orientation: Int): ViewGroup.LayoutParams {
        // Requires layout to be set. It changes the existing params in place: landscape gets 0.22
        // vertical bias capped at the dp_800 dimension, portrait gets 0.1 capped at dp_600.
        val layoutParams = layout!!.getLayoutParams()
        val params = layoutParams as ConstraintLayout.LayoutParams
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.verticalBias = 0.22f
            params.matchConstraintMaxWidth = resources.getDimensionPixelSize(R.dimen.dp_800)
        } else {
            params.verticalBias = 0.1f
            params.matchConstraintMaxWidth = resources.getDimensionPixelSize(R.dimen.dp_600)
        }

        return params
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentOnboardingNewBinding = FragmentOnboardingNewBinding.inflate(layoutInflater)
        // Needs onAttach to have set listener. The toolbar is switched off while onboarding shows.
        listener!!.setToolbarEnabled(false)
        titleView = fragmentOnboardingNewBinding.onboardingTitle
        helpLinkView = fragmentOnboardingNewBinding.helpCenterLink
        val clickableText = getString(R.string.clickable_part)
        // Only the clickable_part text inside the link view gets a green span, which logs the
        // click and opens the help-center flow.
        ClickableTextSpan.setClickableSpan(helpLinkView!!, clickableText,
                getColor(R.color.bds_green), object : ClickableTextSpan.ClickListener {
                override fun onSpanClick() {
                    AnalyticsHelper.log(this@OnBoardingFragment.javaClass.simpleName, "Help Center clicked")
                    openHelpCenterFlow()
                }
            })
        // Adds a click action for accessibility services and handles it by opening the same flow,
        // so the whole view can trigger it; other actions keep their default handling.
        helpLinkView!!.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfo
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val helpCenterAccessibilityAction =
                    AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK
                info.addAction(helpCenterAccessibilityAction)
            }

            override fun performAccessibilityAction(
                    host: View,
                    action: Int,
                    args: Bundle?
            ): Boolean {
                return if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    openHelpCenterFlow()
                    true
                } else {
                    super.performAccessibilityAction(host, action, args)
                }
            }
        })
        gotItButton = fragmentOnboardingNewBinding.gotItButton
        layout = fragmentOnboardingNewBinding.onboardingContainer
        if (AppConfig.isTablet()) {
            layout?.setLayoutParams(buildLayoutParams(
                resources.configuration.orientation))
        }
       gotItButton!!.setVisibility(View.VISIBLE)
       // Hidden when the top fragment's tag contains DisableGotIt. A null tag counts as empty, so
       // the button then stays visible.
       gotItButton!!.setVisibility(
           if ((activity as MainActivity).topFragment.getTag().orEmpty()
               .contains("DisableGotIt")) View.GONE else View.VISIBLE
       )
       // When offline with the alert allowed, the alert is shown and the user stays here;
       // otherwise the home screen opens.
       gotItButton!!.setOnClickListener({ view: View? ->
           if (!AppConfig.isNetworkConnected(requireContext()) && AppConfig.shouldShowNetworkAlert(requireContext())) {
               AppConfig.showNetworkAlert(false)
           } else {
               navigateToHome()
           }
       })
        return fragmentOnboardingNewBinding.root
    }

    /**
     * On click of the help center link on an onboarding page, the user is
     * taken to the home screen and then to the help center.
     */
    private fun openHelpCenterFlow() {
        navigateToHome()
        (activity as MainActivity).openHelpCenterHome()
    }

    /**
     * The home fragment gets clearcache set to true and onboarding is marked not shown. The back
     * stack is cleared before the fragment is added under the homePageFragment tag.
     */
    private fun navigateToHome() {
        val f: Fragment = HomePageFragment()
        val args = Bundle()
        args.putBoolean("clearcache", true)
        f.setArguments(args)
        (activity as MainActivity).setOnBoardingShown(false)
        (activity as MainActivity).clearBackStack()
        (activity as MainActivity).addFragment(f, "homePageFragment")
    }
}
