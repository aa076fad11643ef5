/*
 * Base fragment that ties shared screen behaviour to the fragment lifecycle: a broadcast receiver
 * that finishes the host activity on a close broadcast, a network observer that forwards
 * connectivity to onConnectionChanged, a reference-counted loading dialog, and back-press routing
 * by host activity type. onCreate builds the NetworkConnection first, then registers the receiver
 * and starts observing. onStart registers the receiver again if onDestroyView removed it, and
 * onDestroy hides the dialog and drops the network callback. Subclasses supply getLogTag and may
 * widen the receiver's actions, veto close broadcasts, or react to connectivity changes and
 * permission grants.
 */
package com.fentafen.athome.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.analytics.ErrorReporter
import app.dialog.PdfViewerMissingDialog
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.FileAnExtensionActivity
import com.fentafen.athome.MainActivity
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.NetworkConnection
import com.fentafen.athome.PopUpCallActivity
import com.fentafen.athome.util.AbsBaseActivity
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.LoadingDialogFragment

abstract class AbsBaseFragment : Fragment() {

    /**
     * Never assigned here; a subclass must set it before any read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var rootView: View

    /**
     * Created in onCreate; observeNetwork and onDestroy dereference it with !!, so neither may run
     * before onCreate.
     */
    private var networkConnection: NetworkConnection? = null
    /**
     * Time in milliseconds of the previous back press on MainActivity, used for the two-press exit
     * window; 0 until the first press.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Number of showProgressDialog calls not yet matched by hideProgressDialog; the single dialog
     * is dismissed only when this count returns to 0.
     */
    private var openCount = 0
    var progressDialog: LoadingDialogFragment? = null
        private set
    /**
     * Guards against registering closeReceiver twice, since both onCreate and onStart call
     * registerCloseReceiver.
     */
    private var receiverRegistered = false

    private val closeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                // A subclass can veto a close by returning true from shouldSkipCloseBroadcast; any
                // other registered action, such as restart, reaches here but is ignored.
                if (!shouldSkipCloseBroadcast(intent)) {
                    if (action == "com.fentafen.AtHome.CLOSE_RELATED_ACTIVITY") {
                        AnalyticsHelper.debug(
                            getLogTag(),
                            "ACTION_CLOSE_RELATED_ACTIVITY - FINISH: $activity"
                        )
                        // activity!! throws once the fragment is detached; the catch below reports
                        // that instead of letting the receiver crash.
                        activity!!.finish()
                    }
                }
            } catch (e: Exception) {
                AnalyticsHelper.error(getLogTag(), "Exception: ${e.message}")
                ErrorReporter.report(e)
            }
        }
    }

    /**
     * Tag used for every log line the base class writes; it may be null.
     */
    abstract fun getLogTag(): String?

    protected open fun shouldSkipCloseBroadcast(intent: Intent): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created first because observeNetwork, called at the end of onCreate, dereferences it.
        networkConnection = NetworkConnection(requireContext())
        AnalyticsHelper.debug(getLogTag(), "onCreate")
        super.onCreate(savedInstanceState)
        registerCloseReceiver()
        observeNetwork()
    }

    private fun registerCloseReceiver() {
        if (!receiverRegistered) {
            val filter = IntentFilter()
            addReceiverActions(filter)
            // When an overridden addReceiverActions adds nothing, no receiver is registered and
            // the flag stays false, so onStart tries again.
            if (filter.countActions() > 0) {
                // the app's own broadcasts (and the system's): not exported, as Android 14 asks of target 34
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requireActivity().registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    requireActivity().registerReceiver(closeReceiver, filter)
                }
                receiverRegistered = true
            }
        }
    }

    protected open fun addReceiverActions(filter: IntentFilter) {
        filter.addAction("com.fentafen.AtHome.CLOSE_RELATED_ACTIVITY")
        // The filter is rebuilt on each registration, so a change to the restart-disabled
        // preference only takes effect the next time the receiver is registered.
        if (!AppPreferences.isRestartDisabled()) {
            filter.addAction("com.fentafen.AtHome.restart")
        }
    }

    override fun onDestroy() {
        AnalyticsHelper.debug(getLogTag(), "onDestroy")
        // hideProgressDialog lowers the count by one outstanding show; progressDialog is then
        // cleared whatever count remains.
        hideProgressDialog()
        networkConnection!!.unregisterCallback()
        progressDialog = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        try {
            // Unregistering here rather than in onDestroy means a fragment on the back stack
            // without a view gets no close broadcasts until onStart registers it again.
            if (receiverRegistered) {
                requireActivity().unregisterReceiver(closeReceiver)
                receiverRegistered = false
            }
        } catch (e: Exception) {
            // unregisterReceiver throws if the receiver is not registered on that activity; the
            // error is reported and super.onDestroyView still runs.
            ErrorReporter.report(e)
        }
        super.onDestroyView()
    }

    override fun onPause() {
        AnalyticsHelper.debug(getLogTag(), "onPause")
        hideProgressDialog()
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        registerCloseReceiver()
    }

    override fun onResume() {
        AnalyticsHelper.debug(getLogTag(), "onResume")
        super.onResume()
    }

    @Suppress("DEPRECATION")
    open fun handleBackPress(): Boolean {
        // The help-center tag is checked before any host type; the cast fails if the host is not
        // MainActivity.
        if (tag == "helpCenter") {
            (requireActivity() as MainActivity).closeHelpCenter()
            return true
        }
        // Popup, extension and block hosts just finish on back and report the press as handled.
        if (activity is PopUpCallActivity) {
            requireActivity().finish()
            return true
        } else if (activity is FileAnExtensionActivity) {
            requireActivity().finish()
            return true
        } else if (activity is BlockActivity) {
            requireActivity().finish()
            return true
        } else if (activity is MainActivity) {
            // A pending action in MainActivity takes priority over the exit flow.
            if ((requireActivity() as MainActivity).hasPendingBackAction()) {
                (requireActivity() as MainActivity).handlePendingBackAction()
                return true
            }
            if (AppPreferences.getBoolean("prefIsFileAnExtensionSecondScreenShown", false)) {
                AppPreferences.putBoolean("prefIsFileAnExtensionSecondScreenShown", false)
            }
            val toast: Toast = Toast.makeText(context, R.string.exit_app, Toast.LENGTH_SHORT)
            // A second back press within two seconds exits the app
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                toast.cancel()
                (requireActivity() as MainActivity).onAppExit()
                requireActivity().finishAndRemoveTask()
            } else {
                toast.show()
            }
            // The time is recorded on every press. Presses at 10000 and 11500 ms exit the app,
            // because 12000 > 11500. A later press at 14000 ms only shows the toast again and
            // restarts the window.
            lastBackPressTime = System.currentTimeMillis()
            return true
        } else if (activity is AbsBaseActivity && AppConfig.isTablet()) {
            return true
        } else if (activity is AbsBaseActivity) {
            return (activity as AbsBaseActivity).handleBack()
        }
        // Reached only when the host matches none of the types above.
        return false
    }

    protected fun showPdfNotAvailable() {
        val dialogFragment = PdfViewerMissingDialog()
        try {
            val trans = requireActivity().supportFragmentManager
                .beginTransaction()
            dialogFragment.show(trans, "PDFViewerNotAvailableFragment")
        } catch (e: Exception) {
            AnalyticsHelper.debug("Fragment Error", e.toString())
        }
    }

    @JvmOverloads
    fun showProgressDialog(delayTimeout: Boolean = false) {
        try {
            // Only the first outstanding call creates and shows the dialog; later calls just raise
            // openCount.
            if (progressDialog == null) {
                val fm = requireActivity().supportFragmentManager
                progressDialog = LoadingDialogFragment()
                progressDialog!!.show(fm, "fragment_pin")
                // Hide the dialog automatically after five seconds
                if (delayTimeout) MobileApplication.postToMainThreadDelayed(
                    { this@AbsBaseFragment.hideProgressDialog() },
                    5000
                )
            }
            // Example: two shows give openCount 2. The first hide lowers it to 1 and keeps the
            // dialog; the second dismisses it. The delayed hide from delayTimeout counts as one of
            // these hides.
            openCount++
            AnalyticsHelper.debug(getLogTag(), "showProgressDialog() count=" + openCount)
        } catch (e: Exception) {
            AnalyticsHelper.error(getLogTag(), "Exception: $e")
        }
    }

    protected open fun hideProgressDialog() {
        try {
            if (openCount > 0) {
                openCount--
                AnalyticsHelper.debug(getLogTag(), "hideProgressDialog() count=" + openCount)
                if (openCount == 0 && progressDialog != null) {
                    if (activity != null) {
                        // Dismiss is skipped while the host is finishing, but the reference is
                        // still cleared so the next show builds a new dialog.
                        if (!requireActivity().isFinishing) progressDialog!!.dismiss()
                    }
                    progressDialog = null
                }
            } else {
                AnalyticsHelper.warn(getLogTag(), "hideProgressDialog() mOpenCount==0, unmatched call")
            }
        } catch (e: Exception) {
            AnalyticsHelper.error(getLogTag(), "Exception: $e")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false leaves the item for the host activity or other handlers.
        return false
    }

    protected fun getColor(colorId: Int): Int {
        // Passes no theme, so the color resolves without the activity theme's attributes.
        return this.resources.getColor(colorId, null)
    }

    fun observeNetwork() {
        networkConnection!!.registerCallback()
        // Each connectivity value, possibly null, is forwarded to onConnectionChanged.
        networkConnection!!.observe(this) { isConnected: Boolean? ->
            this.onConnectionChanged(
                isConnected
            )
        }
    }

    /** The storage permission was granted while this fragment was on top. */
    open fun onPermissionGrantedStorage() {
    }

    /** The location permission was granted while this fragment was on top. */
    open fun onPermissionGrantedLocation() {
    }

    protected open fun onConnectionChanged(isConnected: Boolean?) {
        // override by child
    }

    fun hookA() {
    }

    fun hookB() {
    }
}
