/*
 * Shows the stored notification rules one per page in a ViewPager2, with left and right arrows, a
 * "page of total" label and read-marking for each page shown. onCreate inflates the binding and
 * picks the start index, from the intent or, on tablets, from saved state. It loads the rules from
 * AppRepository and falls back to a local welcome entry when there are none, then builds the
 * pager. Each page selection goes through updatePage, which sets the arrows, updates the labels
 * and marks the rule read. The binding must exist before any of these steps, because they all
 * dereference it with !!.
 */
package com.fentafen.athome.fragments.Notifications

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.analytics.ErrorReporter
import app.binding.NotificationDetailBinding
import app.notifications.DetailPagerAdapter
import app.notifications.ViewPagerTransformer
import app.repository.AppRepository
import app.repository.StateFlags
import com.fentafen.AtHome.R
import com.fentafen.athome.api.model.response.Rules
import com.fentafen.athome.util.AbsBaseActivity
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AppConfig
import com.zalbetia.dxa.builder.prod.DXA
import app.callback.IntermediateCallback
import java.lang.ref.WeakReference

class ActivityNotificationDetailsPager : AbsBaseActivity() {
    private var tracker : IntermediateCallback? = null
    /**
     * Zero-based index of the page to show: it starts at the "position" extra (default 0),
     * updatePage overwrites it on every selection, and onSaveInstanceState writes it out as
     * "pageNumber".
     */
    private var position: Int = 0
    /**
     * A null list counts as empty, so a null result from the repository also leads to the welcome
     * entry.
     */
    private val isRulesEmpty: Boolean
        get() = rules?.isEmpty() ?: true

    // Adds a local welcome entry when there are no notifications to show
    private fun addWelcomeRule(){
        // The cast in onCreate lets a null repository result through, so a list is created here
        // before adding.
        if (rules==null)
            rules = ArrayList()
        val rule = Rules()
        // The welcome entry's read state is kept across launches in the "notif-welcome-read"
        // preference and starts unread.
        rule.isMsgRead = (
            AppPreferences.getBoolean(
                "notif-welcome-read",
                false
            )
        )
        // markRuleRead checks this name to mark the entry read on every visit.
        rule.name = "welcome"
        rule.title = getString(R.string.onboard_welcome)
        rule.message = "Welcome Message"
        rule.startDate = AppPreferences.getTodayDate()
        rules!!.add(rule)
        // The welcome entry is added only when there were no rules, so it is the only page and
        // needs no arrows.
        binding!!.leftArrow.visibility=View.INVISIBLE
        binding!!.rightArrow.visibility=View.INVISIBLE
    }

    private var currentPage: Int=0
    private lateinit var viewPager2:ViewPager2
    private var rules: MutableList<Rules>? = null





        /**
         * Reports the screen to DXA again, then on tablets recomputes the container width for the
         * new orientation; any exception, such as the params not being ConstraintLayout params,
         * goes to ErrorReporter instead of crashing.
         */
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            DXA.getInstance(this).startNewScreen(screenName)

            try {
                if (AppConfig.isTablet()) {
                    binding!!.detailContainer.layoutParams = getResizedLayoutParams(
                        binding!!.detailContainer.layoutParams as ConstraintLayout.LayoutParams,
                        newConfig.orientation
                    )
                }

            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    private var binding: NotificationDetailBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tracker?.apply {
            setNavigationEnabled(false)
            setNavigationVisible(false)
        }
        // Every later step, including addWelcomeRule and updatePage, dereferences binding, so it
        // is created first.
        binding = NotificationDetailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Only tablets may rotate, which is why the resize paths are limited to tablets.
        requestedOrientation = if (AppConfig.isTablet()) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Placeholder only; it is replaced by the repository result before the pager is built.
        rules = mutableListOf()

        val intent = intent
        intent?.let {
            position = it.getIntExtra("position", 0)
            AnalyticsHelper.log("Position", position.toString())
        }
        val backButton = binding!!.backButton
        val close=binding!!.closeButton
            backButton.visibility = View.VISIBLE
        close.visibility=View.VISIBLE
        close.setOnClickListener { onCloseClicked() }
        backButton.setOnClickListener { onBackClicked() }
        val layoutParams =
            binding!!.detailContainer.layoutParams as ConstraintLayout.LayoutParams
        if (AppConfig.isTablet()) {

            // On a tablet that is recreated, the saved page takes priority over the intent's
            // position.
            if (savedInstanceState != null) {
                position = savedInstanceState.getInt("pageNumber")
                intent.getIntExtra("pageNumber", position)
            } else {
                intent?.let {
                    position = it.getIntExtra("position", 0)
                    AnalyticsHelper.log("Position", position.toString())

                }
            }


                // Reassigning the params applies the width, so a tablet that opens in landscape
                // starts at 70% width.
                binding!!.detailContainer.layoutParams = getResizedLayoutParams(
                    layoutParams,
                    resources.configuration.orientation
                )

        }

        setFooterVisible(true)
        // The cast keeps a null result as null, and isRulesEmpty handles that case.
        rules = AppRepository.getRules() as MutableList<Rules>?
        if (isRulesEmpty) {
            addWelcomeRule()
        }
        // Must run after rules holds its final contents, because the adapter is built from this
        // list.
        setupViewPager()
    }

    override fun onResume() {
        super.onResume()
        DXA.getInstance(this).startNewScreen(screenName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate only on tablets; phones reopen at the intent's position.
        outState.putInt("pageNumber", position)
    }

    private fun onCloseClicked() {
        finish()
    }
    private fun onBackClicked() {
            finish()
    }

    // Sets the container width to 70% of the screen in landscape, full width otherwise
    fun getResizedLayoutParams(
        layoutParams: ConstraintLayout.LayoutParams,
        orientation: Int
    ): ViewGroup.LayoutParams {
        // Uses the full display width, not the parent's width. For example, a 2000 px wide screen
        // gives 1400 px in landscape and 2000 px otherwise; the passed params are changed in place
        // and returned.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = (widthPixels * .7).toInt()
        } else {
            layoutParams.width = (widthPixels * 1.0).toInt()
            AnalyticsHelper.log("jordan","notpot")
        }

        return layoutParams
    }

    /**
     * Does nothing when there are no rules. The arrows start hidden, and updatePage sets them once
     * a page is selected.
     */
    fun setupViewPager() {
        rules?.let { rules ->
            if (rules.size > 0) {
                AnalyticsHelper.log("response size", rules.size.toString())
                viewPager2=findViewById(R.id.detail_view_pager)
                viewPager2.setPageTransformer(ViewPagerTransformer())
                binding!!.leftArrow.visibility = View.INVISIBLE
                binding!!.rightArrow.visibility = View.INVISIBLE
                // The adapter gets the activity only through a WeakReference.
                viewPager2.adapter = DetailPagerAdapter(rules, WeakReference(this))
                // Registered before the jump to the start page, so a selection caused by that jump
                // reaches updatePage.
                viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        updatePage(position)
                    }
                })
                viewPager2.setCurrentItem(position, false)
                setupNavigationListeners()
            }
        }
    }



    /**
     * Labels show the one-based page and the total; for example, index 2 of 5 rules shows "3" and
     * "5". The first page hides the left arrow, the last hides the right, and middle pages show
     * both.
     */
    private fun updatePage(pagePosition: Int) {
        val pageNumber = pagePosition + 1
        position = pagePosition
        rules?.let { rules ->
            if (rules.size > 0) {
                if (pagePosition==0){
                    // A signed-out user on the first page never gets a right arrow, even when more
                    // pages follow.
                    if (StateFlags.isSignedIn) {
                       binding!!.leftArrow.visibility=View.INVISIBLE
                        updateNextButton()
                        binding!!.leftPage.text = pageNumber.toString()
                        binding!!.rightPage.text = rules.size.toString()
                        markRuleRead(rules[pagePosition])
                    }
                        else {
                       binding!!.leftArrow.visibility=View.INVISIBLE
                        binding!!.rightArrow.visibility=View.INVISIBLE
                           binding!!.leftPage.text = pageNumber.toString()
                           binding!!.rightPage.text = rules.size.toString()
                           markRuleRead(rules[pagePosition])
                    }
                }
                else if (pagePosition==rules.size-1){
                   binding!!.leftArrow.visibility=View.VISIBLE
                    binding!!.rightArrow.visibility=View.INVISIBLE
                    binding!!.leftPage.text = pageNumber.toString()
                    binding!!.rightPage.text = rules.size.toString()
                    markRuleRead(rules[pagePosition])
                }
                else{
                    binding!!.leftArrow.visibility=View.VISIBLE
                    binding!!.rightArrow.visibility=View.VISIBLE
                    binding!!.leftPage.text = pageNumber.toString()
                    binding!!.rightPage.text = rules.size.toString()
                    markRuleRead(rules[pagePosition])
                }
            }

        }
    }

    private fun updateNextButton() {
        // The right arrow appears only when a second page exists.
        if (rules!!.size > 1) {
            binding!!.rightArrow.visibility = View.VISIBLE
        } else {
            binding!!.rightArrow.visibility = View.INVISIBLE
        }
    }

    private fun setupNavigationListeners() {
        binding!!.leftArrow.setOnClickListener { onPreviousClicked() }
        binding!!.rightArrow.setOnClickListener { onNextClicked() }
    }

    /**
     * Reads the pager's own index rather than position. The labels and arrows set here are
     * provisional, because the page change that follows runs updatePage, which sets them again;
     * markRuleRead uses position, which holds whatever updatePage last stored.
     */
    private fun onPreviousClicked() {
        currentPage= viewPager2.currentItem
        if (currentPage>0) {
            binding!!.leftArrow.visibility=View.VISIBLE
            binding!!.rightArrow.visibility=View.VISIBLE
            binding!!.leftPage.text=currentPage.toString()
            binding!!.rightPage.text = rules!!.size.toString()
            viewPager2.currentItem = currentPage-1
            markRuleRead(rules!![position])


        }
        else{
            binding!!.leftArrow.visibility=View.INVISIBLE
            binding!!.rightArrow.visibility=View.VISIBLE
            binding!!.leftPage.text=currentPage.toString()
            binding!!.rightPage.text = rules!!.size.toString()
            viewPager2.currentItem = currentPage-1
            markRuleRead(rules!![position])
            }
    }
    /**
     * Like onPreviousClicked, this moves by one page from the pager's current index, and the
     * resulting selection makes updatePage rewrite the labels and arrows.
     */
    private fun onNextClicked() {
        currentPage= viewPager2.currentItem
        if (currentPage == rules!!.size - 1) {
            binding!!.leftArrow.visibility=View.VISIBLE
            binding!!.rightArrow.visibility=View.INVISIBLE
            binding!!.leftPage.text=currentPage.toString()
            binding!!.rightPage.text = rules!!.size.toString()
            viewPager2.currentItem = currentPage+1
            markRuleRead(rules!![position])

        }
        else{
            binding!!.leftArrow.visibility=View.VISIBLE
            binding!!.rightArrow.visibility=View.VISIBLE
            binding!!.leftPage.text=currentPage.toString()
            binding!!.rightPage.text = rules!!.size.toString()
            viewPager2.currentItem = currentPage+1
            markRuleRead(rules!![position])

        }

    }

    /**
     * The welcome entry is marked on every visit; other rules are marked only while still unread,
     * so markAsRead is not repeated for them.
     */
    private fun markRuleRead(rule: Rules) {
        if (rule.name == "welcome") {
            rule.markAsRead()
        } else if (!rule.isMsgRead) {
            rule.markAsRead()
        }
    }

    fun setFooterVisible(visible: Boolean) {
        // Switches the detail pager between VISIBLE and GONE, and does nothing when the binding is
        // null.
        binding?.detailViewPager?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }



    /**
     * onResume and onConfigurationChanged pass this name to DXA.
     */
    override fun getScreenName(): String =
        "ActivityNotificationDetails"
}
