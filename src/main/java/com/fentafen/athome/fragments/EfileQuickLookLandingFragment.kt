/*
 * Shows the user's e-file returns as a list when they exist, a not-started dialog when there are
 * none, or panels prompting sign-in or Quick Look activation. onResume calls refreshSignInState,
 * which reads the Quick Look preference and the sign-in flag to choose a path. refreshReturnList
 * reads RefundPodData from AppRepository; when that is absent, loadReturnData observes the view
 * model's LiveData and calls refreshReturnList again on each non-null value. A network failure
 * opens an alert whose retry path runs loadReturnData again. The binding's loading flag is raised
 * while a load is pending and lowered when data arrives.
 */
package com.fentafen.athome.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.AnalyticsTracker
import app.binding.TakeMeThereBinding
import app.main.MainActivityViewModel
import app.repository.AppRepository
import app.repository.EFileStatusRepository
import app.repository.StateFlags
import dialogs.AlertDialogConfig
import com.fentafen.AtHome.R
import com.fentafen.athome.AppShortcutMangerActivity
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.MainActivity
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ExternalLinkOpener
import com.fentafen.athome.util.EFileQuickLookAdapter
import com.fentafen.athome.util.Listener
import app.refund.RefundPodData
import efile.EfileStatusViewModel
import java.util.Calendar

/**
 * Shows returns for e-file Quick Look, or prompts to sign in or enable Quick Look. The framework
 * restores it without a listener; the host activity is then the listener.
 */
class EfileQuickLookLandingFragment(private val listener: QuickLookListener? = null) : Fragment() {

    /**
     * Callbacks through which the fragment hands Quick Look activation to its owner, which is
     * either the constructor listener or, after a framework restore, the host activity.
     */
    interface QuickLookListener {
        fun onQuickLookRequested()
        fun onQuickLookDismissed()
    }

    /**
     * Assigned in onCreateView; every refresh path starts from onResume, which runs after the view
     * exists.
     */
    lateinit var binding : TakeMeThereBinding

    /**
     * With no constructor listener, the host activity must implement QuickLookListener, otherwise
     * the cast throws ClassCastException.
     */
    private fun activateQuickLook(){
        (listener ?: requireActivity() as QuickLookListener).onQuickLookRequested()

        AnalyticsTracker.trackButtonClick(
                "efilestatus_landingpage", "activate_quicklook", "b")

        AnalyticsTracker.trackDecibelButtonClick(
                "efilestatus_landingpage", "activate_quicklook")
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The loading flag is raised only while returns are loading, so it starts lowered; the
        // buttons and the list take taps from the start.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_efile_quick_look_landing, container, false)
        binding.setLoading(false)
        binding.setEnabled(true)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Runs on each resume, so the screen reflects a sign-in or Quick Look change made while
        // this fragment was paused.
        refreshSignInState()
    }



    private fun refreshSignInState() {
        val quickLookOn = AppPreferences.isQuickLookEnabled()
        val signedIn = StateFlags.isSignedInWithoutPrompt

        // With Quick Look enabled, the list is shown straight away, skipping the status logging
        // and both prompt panels.
        if (quickLookOn)
        {
            refreshReturnList()
            return
        }

        logQuickLookStatus(quickLookOn , signedIn)

        // When signed in, the return list loads and the take-me-there panel offers Quick Look
        // activation. When signed out, the sign-out panel lists three steps and its primary button
        // opens sign-in.
        if (signedIn) {
            refreshReturnList()
            if (quickLookOn)
            {
                binding.lytTakeMeThere.visibility = View.GONE
            }
            else
            {
                binding.lytTakeMeThere.visibility = View.VISIBLE
                binding.secondaryButton.setOnClickListener {
                    activateQuickLook()
                }
            }

        } else {
            binding.lytSigOut.visibility = View.VISIBLE
            binding.txtOneValue.text = resources!!.getText(R.string.sign_in_or_create_an_account)
            binding.txtTwoValue.text = resources!!.getText(R.string.go_to_account)
            binding.txtThreeValue.text = resources!!.getText(R.string.activate_e_file_quick_look_from_account_tools)

            binding.primaryButton.setOnClickListener {
                openSignIn()
            }
        }
    }

    /**
     * Logs one of four page names chosen by the two flags; e.g. signed in with Quick Look off logs
     * the signedin_quicklookoff name to both trackers.
     */
    private fun logQuickLookStatus(quickLookOn: Boolean, signedIn: Boolean) {
        if (quickLookOn) {
            if (signedIn) {
                AnalyticsTracker.trackPageView(
                        "efilestatus_landingpage_signedin_quicklookon", "EfileQuickLookLandingFragment")
                AnalyticsTracker.trackDecibelPageView(
                        "efilestatus_landingpage_signedin_quicklookon")
            } else {
                AnalyticsTracker.trackPageView(
                        "efilestatus_landingpage_signedout_quicklookon", "EfileQuickLookLandingFragment")
                AnalyticsTracker.trackDecibelPageView(
                        "efilestatus_landingpage_signedout_quicklookon")
            }
        } else {
            if (signedIn) {
                AnalyticsTracker.trackPageView(
                        "efilestatus_landingpage_signedin_quicklookoff", "EfileQuickLookLandingFragment")
                AnalyticsTracker.trackDecibelPageView(
                        "efilestatus_landingpage_signedin_quicklookoff")
            } else {
                AnalyticsTracker.trackPageView(
                        "efilestatus_landingpage_signedout_quicklookoff", "EfileQuickLookLandingFragment")
                AnalyticsTracker.trackDecibelPageView(
                        "efilestatus_landingpage_signedout_quicklookoff")
            }
        }
    }

    private fun refreshReturnList() {
        // check if refundPodData is null
        val repository = AppRepository
        // A null RefundPodData triggers a load. The observer in loadReturnData then calls back
        // here, and this method reads the repository again.
        if (repository.getRefundPodData() == null) {
            loadReturnData()
        } else if ((repository.getRefundPodData() != null)) {
            //refundPodData is not null, but check if return lines are null
            val lines = repository.getRefundPodData()?.lines
            // Null and empty lines are treated alike: with no return lines, the not-started dialog
            // is shown instead of the list.
            if (lines == null || lines.isEmpty()) { //there are no return lines, user has not started taxes
                showNotStartedDialog()
            } else {
                //there are return lines, display list
                val collection = repository.getRefundPodData()!!.lines
                // A new adapter is built on every call, so a repeat refresh replaces the list
                // rather than appending to it.
                val quickLookAdapter = EFileQuickLookAdapter(collection)
                binding.recyclerView.adapter = quickLookAdapter
                binding.recyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out: it opens MainActivity and
     * finishes the host activity. The message is formatted with the current calendar year as text.
     */
    private fun showNotStartedDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context?.getString(R.string.return_status_home))
        builder.setMessage(
                context?.getString(
                        R.string.return_not_started,
                        Calendar.getInstance().get(
                                Calendar.YEAR).toString())
        )
        builder.setCancelable(false)
        val positiveText = context?.getString(R.string.return_to_home)
        builder.setPositiveButton(positiveText) { _, _ ->
            val intent = Intent(context, MainActivity::class.java)
            context?.startActivity(intent)
            activity?.finish()
        }
        val taxesNotStartedDialog = builder.create()
        taxesNotStartedDialog.show()
    }

    /**
     * A ViewModelProvider scoped to this fragment returns the same EfileStatusViewModel on every
     * call, so the repeated calls below share one instance and one LiveData.
     */
    private fun obtainViewModel() : EfileStatusViewModel =
            ViewModelProvider(this).get(EfileStatusViewModel::class.java)

    private fun loadReturnData(){
        // Removing earlier observers first keeps retries from stacking several observers that
        // would each refresh the list on a single emission.
        obtainViewModel().returnsLiveData().removeObservers(viewLifecycleOwner)
        obtainViewModel().returnsLiveData().observe(viewLifecycleOwner, object :Observer<RefundPodData>{
            // Null emissions are ignored, so the loading flag stays raised until real data
            // arrives.
            override fun onChanged(t: RefundPodData?) {
                if (t != null) {
                    refreshReturnList()
                    binding.setLoading(false)
                }
            }
        })
        binding.setLoading(true)
        // Without a network the load is not started and the loading flag stays raised behind the
        // alert; the status transition is notified either way.
        if(AppConfig.isNetworkAvailable(requireContext()))
            obtainViewModel().loadReturns()
        else showInternetErrorDialog()
        EFileStatusRepository.notifyStatusTransition()
    }
    private fun showInternetErrorDialog() {
        // The NO_INTERNET type and the retry, more-info and dismiss texts are passed in;
        // ExternalLinkOpener.showAlert decides which button fires which event.
        val config = AlertDialogConfig(
            R.string.poor_internet_connection,
            R.string.check_your_connection,
            R.string.alert_retry,
            R.string.more_info,
            MainActivityViewModel.AlertType.NO_INTERNET
        )
        config.dismissText = R.string.dismiss_text
        ExternalLinkOpener.showAlert(
            requireContext(),
            config,
            object : Listener {
                override fun onFirstEvent() {
                    requireActivity().onBackPressed()
                }

                // Opens MoreInfoFragment inside BlockActivity for a result under request code
                // 1108, asking it to show an alert on exit.
                override fun onSecondEvent() {
                    val activity: ComponentActivity? = activity
                    activity?.startActivityForResult(
                        Intent(
                            context,
                            BlockActivity::class.java
                        ).putExtra(
                            "classname",
                            MoreInfoFragment::class.java.name
                        ).putExtra("shouldShowAlertDialogOnExit", true),
                        1108
                    )
                }

                // With a network, settings are refreshed first when TaxPrepMobileObjects has none,
                // then returns are loaded again. Without a network the same alert reopens, so
                // retries can repeat any number of times.
                override fun onThirdEvent() {
                    if(AppConfig.isNetworkAvailable(requireContext())) {
                        binding.setLoading(true)
                        if (TaxPrepMobileObjects.getInstance().settings == null) {
                            obtainViewModel().refresh()
                        }
                        loadReturnData()
                    }else
                        showInternetErrorDialog()
                }
            })
    }

    /**
     * Sign-in is handed to AppShortcutMangerActivity through the signin extra. Finishing the host
     * activity afterwards removes this prompt from the back stack.
     */
    private fun openSignIn() {
        val intent = Intent(activity, AppShortcutMangerActivity::class.java)
        intent.putExtra("signin", true)
        startActivity(intent)

        AnalyticsTracker.trackButtonClick(
                "efilestatus_landingpage", "signin", "b")

        AnalyticsTracker.trackDecibelButtonClick(
                "efilestatus_landingpage", "signin")

        activity?.finish()
    }

}
