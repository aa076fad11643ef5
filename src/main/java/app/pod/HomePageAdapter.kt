package app.pod

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.binding.CheckListsPodBinding as CardDynamicCtaBinding
import app.binding.CheckListsClosablePodBinding as CardDynamicLogoPodBinding
import app.binding.TextPodBinding as CardDynamicPromoPodBinding
import app.binding.ImagePodBinding as CardDynamicSingleLineBinding
import app.binding.AbstractWelcomeBinding as CardGetstartedBinding
import app.binding.AbstractLendingTreeBinding as CardLendingTreeBinding
import app.binding.AbstractTaxProBinding as CardTaxproInfoBinding
import app.listener.PodClickListener
import app.model.HomeItem
import app.ui.refund.AtpHeaderViewHolder
import app.ui.refund.ClickableBindingViewHolder
import app.ui.refund.DynamicPodViewHolder
import app.ui.refund.PlaceholderViewHolder
import app.ui.refund.PodBindingViewHolder
import app.ui.refund.RateAppViewHolder
import app.ui.refund.RefundPodViewHolder
import app.ui.refund.RefundStatusViewHolder
import app.ui.refund.TaxDocumentViewHolder
import app.ui.refund.TaxProPodViewHolder
import com.fentafen.AtHome.R
import com.fentafen.athome.util.ActionCallback
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.ExternalLinkOpener
import com.zalbetia.dxa.builder.prod.DXA

/** Refund rows' view types: this plus the row's state count, one per refund layout. */
private const val REFUND_VIEW_TYPE = 1000

/**
 * Maps each HomeItem.type straight to a view type of the same number (refund rows to one per state
 * count) and shows a blank placeholder for any type it does not list. A null list is treated as
 * empty; every other access to items assumes the list is non-null.
 */
class HomePageAdapter(
    homePageData: MutableList<HomeItem>?,
    activity: FragmentActivity?,
    listener: PodClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned only in the type-0 branch of onCreateViewHolder. Each new get-started holder
     * replaces the previous one, so onDetachedFromRecyclerView clears only the most recent.
     */
    private lateinit var holder: PodBindingViewHolder
    private val pendingItems: ArrayList<HomeItem> = ArrayList()
    /**
     * Put in place of each occurrence of "owe" in a header, leading space included; for example
     * "CAowe" would become "CA taxes due".
     */
    private val owedSuffix = " taxes due"
    /**
     * Holds the caller's list by reference, so removals made here also change that list. A null
     * list shows no rows, but every method other than getItemCount asserts it non-null.
     */
    private var items: MutableList<HomeItem>? = homePageData
    /**
     * Needed for colours via ContextCompat, the delete popup text and DXA. The colour and popup
     * paths assert it non-null, while the DXA calls are skipped when it is null.
     */
    private var activity: Activity? = activity
    /**
     * Receives every card action. Most click handlers assert it non-null, while the refund cards
     * simply get no listeners when it is null.
     */
    private var listener: PodClickListener? = listener

    /**
     * Views are inflated with attachToRoot false because RecyclerView attaches them itself. Each
     * branch pairs a layout with the holder class that onBindViewHolder later casts to for the
     * same type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The tax pro card is inflated through data binding, and its holder is given the
            // listener directly.
            15 -> {
                val binding =
                    DataBindingUtil.inflate<CardTaxproInfoBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.card_tax_pro_info,
                        parent,
                        false
                    )
                TaxProPodViewHolder(binding, listener)
            }
            21 -> {
                val binding = DataBindingUtil.inflate<CardDynamicSingleLineBinding>(
                    LayoutInflater.from(parent.context), R.layout.card_dynamic_single_line,
                    parent, false
                )
                // Types 21 to 24 share DynamicPodViewHolder with different layouts; each passes
                // its own view type as the third argument alongside its binding.
                DynamicPodViewHolder(binding, listener, 21)
            }
            22 -> {
                val binding = DataBindingUtil.inflate<CardDynamicCtaBinding>(
                    LayoutInflater.from(parent.context), R.layout.card_dynamic_cta,
                    parent, false
                )
                DynamicPodViewHolder(binding, listener, 22)
            }
            23 -> {
                val binding =
                    DataBindingUtil.inflate<CardDynamicPromoPodBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.card_dynamic_promo_pod,
                        parent,
                        false
                    )
                DynamicPodViewHolder(binding, listener, 23)
            }
            24 -> {
                val binding =
                    DataBindingUtil.inflate<CardDynamicLogoPodBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.card_dynamic_logo_pod,
                        parent,
                        false
                    )
                DynamicPodViewHolder(binding, listener, 24)
            }
            // The get-started card is the one whose holder is kept in the field for cleanup on
            // detach.
            0 -> {
                val binding =
                    DataBindingUtil.inflate<CardGetstartedBinding>(
                        LayoutInflater.from(
                            parent.context
                        ), R.layout.card_getstarted, parent, false
                    )
                // The body text view is passed to DXA's mask before the holder is stored. This
                // step is skipped when there is no activity.
                activity?.let { DXA.getInstance(parent.context).mask(it, listOf(binding.bodyText)) }
                // This overwrites any earlier get-started holder, so only this one will have its
                // click listener cleared on detach.
                holder = PodBindingViewHolder(binding, listener)
                holder
            }
            // These four item types share card_file. Each bind branch makes only its own section
            // visible: 6 the extension and amendment parts, 9 the paid PDF, 10 the previous taxes
            // and 14 the receipt.
            6, 9, 10, 14 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_file, parent, false)
                TaxDocumentViewHolder(view)
            }
            in REFUND_VIEW_TYPE until 2 * REFUND_VIEW_TYPE -> {
                // The view type carries the row's state count: 1 is federal only, 2 is one state,
                // 3 is two states and 4 is three states. Any count outside 1 to 4 falls back to the
                // federal-only layout.
                val refundStateCount = viewType - REFUND_VIEW_TYPE
                // For example, view type 1003 gives a count of 3 and inflates refund_two_states.
                val view = when (refundStateCount) {
                    1 -> LayoutInflater.from(parent.context)
                        .inflate(R.layout.refund_federal_only, parent, false)
                    2 -> LayoutInflater.from(parent.context)
                        .inflate(R.layout.refund_one_state, parent, false)
                    3 -> LayoutInflater.from(parent.context)
                        .inflate(R.layout.refund_two_states, parent, false)
                    4 -> LayoutInflater.from(parent.context)
                        .inflate(R.layout.refund_three_states, parent, false)
                    else -> LayoutInflater.from(parent.context)
                        .inflate(R.layout.refund_federal_only, parent, false)
                }
                // The holder receives the same count that chose its layout, including an
                // out-of-range count that fell back to federal only.
                RefundPodViewHolder(view, refundStateCount)
            }

            // The lending card's holder is given the listener along with its binding.
            4 -> {
                val binding = DataBindingUtil.inflate<CardLendingTreeBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.card_lending_tree, parent,
                    false
                )
                ClickableBindingViewHolder(binding, listener)
            }
            8 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_rate_app, parent, false)
                RateAppViewHolder(view)
            }
            16 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.card_atp, parent, false)
                AtpHeaderViewHolder(view)
            }
            // Type 12 reuses the federal-only refund layout with a different holder class. Its
            // view type 12 keeps it out of the refund rows' pool, so 12 and 1001 holders are never
            // swapped.
            12 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.refund_federal_only, parent, false)
                RefundStatusViewHolder(view)
            }
            else -> {
                // This branch catches the -1 from getItemViewType, so an unknown item type renders
                // as an empty row instead of failing a cast.
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.empty_layout, parent, false)
                PlaceholderViewHolder(view)
            }
        }
    }

    /**
     * Only acts on dynamic pod holders. The first popup action removes the row, stores the
     * campaignId of the pod's first content entry as deleted and logs the event. The second action
     * only redraws.
     */
    fun confirmPodDelete(holder: RecyclerView.ViewHolder) {
        if (holder is DynamicPodViewHolder) {
            // The item is captured now, so the callback can still log its pod details after the
            // row is gone from the list.
            val podPoss = holder.adapterPosition
            val item = items!!.get(podPoss)
            // The popup has an empty title and takes its body text from resources. The callback
            // object decides what each of the two actions does.
            ExternalLinkOpener.showMessageIfNotEmpty(
                "",
                activity!!.resources.getString(R.string.pod_delete_confirmation_popup_text),
                activity, object : ActionCallback {
                    override fun onFirstAction() {
                        // Removal uses the holder's position at the moment of confirmation. The
                        // preference and log calls after it read the captured item, not the list.
                        items!!.removeAt(holder.adapterPosition)
                        // The full redraw rebinds visible rows, so the positions captured in their
                        // click handlers are refreshed after the shift.
                        notifyDataSetChanged()
                        // The pod must have a content list with at least one entry; a null list or
                        // an empty one throws here.
                        AppPreferences.addDeletedDynamicPod(item.pod?.podContent?.get(0)!!.campaignId)
                        // The label joins compoundId and campaignId, for example "home_1 - c42
                        // Deleted".
                        AnalyticsHelper.logEvent(
                            "DeletedPods",
                            "Data", "${item.pod?.compoundId} - ${item.pod?.podContent?.get(0)!!.campaignId} Deleted", "home page"
                        )
                    }

                    // Declining leaves the list unchanged and only redraws.
                    override fun onSecondAction() {
                        notifyDataSetChanged()
                    }
                }, true
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Known types return unchanged, a refund row's with its state count. Anything else
        // becomes -1, which onCreateViewHolder turns into the empty placeholder.
        return when (items!![position].type) {
            0 -> 0
            6 -> 6
            10 -> 10
            3 -> {
                // A view type per count, so onCreateViewHolder picks the matching refund layout and
                // a recycled holder goes only to rows of its own layout
                val refundData = items!![position].refundData!!
                // For example, a count of 2 gives 1002 and refund_one_state. A count of 1000 or
                // more, or below 0, falls outside 1000 to 1999 and the row gets the empty
                // placeholder.
                REFUND_VIEW_TYPE + refundData.stateCount
            }
            4 -> 4
            8 -> 8
            9 -> 9
            12 -> 12
            14 -> 14
            16 -> 16
            15 -> 15
            21 -> 21
            22 -> 22
            23 -> 23
            24 -> 24
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts in the branches below rely on the holder having been created for the same
        // type, because view type equals item type here (or, for a refund row, its layout's).
        val item = items!![position]
        // Listeners and visibility are set on every bind, because a pooled holder may arrive from
        // another row of the same type still carrying that row's state.
        when (item.type) {
            0 -> {
                // Types 0 and 4 test the holder class instead of casting, so a mismatched holder
                // just leaves the card unbound.
                if (holder is PodBindingViewHolder) {
                    holder.bindItem(item.startedData)
                }
            }
            6 -> {
                bindFileCard(item, holder)
            }
            10 -> {
                // The previous-taxes section is shown and a page view is logged on each bind, so
                // scrolling this card back into view logs again.
                val previousHolder = holder as TaxDocumentViewHolder
                previousHolder.previousTaxesLayout.visibility = View.VISIBLE
                AnalyticsTracker.trackPageView("last year tax return", "HomePageAdapter")
                previousHolder.previousTaxesLayout.setOnClickListener {
                    listener!!.onAction(10)
                }
            }
            3 -> {
                bindRefundCard(holder, position)
            }
            4 -> {
                if (holder is ClickableBindingViewHolder) {
                    holder.bindModel(item.lendingTreeData)
                }
            }
            8 -> {
                // The card is filled only when the preference equals "rateEnjoy". Otherwise it
                // shows as inflated, with no title change and no listeners.
                if (AppPreferences.ratePodTitle.contentEquals("rateEnjoy")) {
                    val rateHolder = holder as RateAppViewHolder
                    rateHolder.rateAppTitleText.setText(R.string.rate_app_title_enjoying)
                    rateHolder.ratePositiveButton.setOnClickListener {
                        listener!!.onPodAction(8, "yes")
                        // Either answer is reported with 8 and then the row at the bound position
                        // is removed, which triggers a full redraw.
                        removeItemAt(position)
                    }
                    rateHolder.rateNegativeText.setOnClickListener {
                        listener!!.onPodAction(8, "no")
                        removeItemAt(position)
                    }
                }
            }
            16 -> {
                val atpHolder = holder as AtpHeaderViewHolder
                // Type 16 requires promoInfo; a row without it throws on the assertion.
                atpHolder.atpHeaderText.text = item.promoInfo!!.title
                atpHolder.learnHowButton.setOnClickListener {
                    listener!!.onAction(16)
                }
            }
            9 -> {
                // paidPdfLayout is made visible only when lastYearFile exists, but its click
                // handler is set either way.
                if (item.lastYearFile != null) {
                    (holder as TaxDocumentViewHolder).paidPdfLayout.visibility = View.VISIBLE
                }
                (holder as TaxDocumentViewHolder).paidPdfLayout.setOnClickListener {
                    listener!!.onAction(9)
                }
            }
            14 -> {
                val receiptHolder = holder as TaxDocumentViewHolder
                receiptHolder.viewReceiptLayout.visibility = View.VISIBLE
                receiptHolder.viewReceiptLayout.setOnClickListener {
                    listener!!.onAction(14)
                }
            }
            12 -> {
                val statusHolder = holder as RefundStatusViewHolder
                // On the shared federal-only layout, the amount is hidden while keeping its space
                // and the lock is shown.
                statusHolder.getFederalOnlyAmount().visibility = View.INVISIBLE
                statusHolder.getRefundLock().visibility = View.VISIBLE
                statusHolder.getRefundContainer().setOnClickListener {
                    listener!!.onAction(12)
                }
            }
            21, 22,
            23, 24 -> {
                val podHolder = holder as DynamicPodViewHolder
                podHolder.bindPod(item.pod)
                // podImage may be absent from a layout, in which case no delete handler is
                // attached. Otherwise tapping it opens the confirmation popup for this holder.
                podHolder.podImage?.setOnClickListener { confirmPodDelete(holder) }
            }
        }
    }

    private fun bindRefundCard(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items!![position]
        val refundData = item.refundData
        // A null refundData skips all line binding. The listener block below still runs, but it
        // matches no count, so no card gets a listener.
        if (refundData != null) {
            val stateCount = refundData.stateCount
            val refundLines = refundData.lines
            for (i in refundLines.indices) {
                when (i) {
                    0 -> bindFirstRefundLine(holder, stateCount, item, i)
                    1 -> bindSecondRefundLine(holder, stateCount, item, i)
                    2 -> bindThirdRefundLine(holder, stateCount, item, i)
                    3 -> bindFourthRefundLine(holder, stateCount, item, i)
                }
            }
        }
        if (listener != null) {
            // One listener serves all cards of this row. It reads the clicked view's tag at click
            // time as a String, which is the tag the line binders set on that card, and reports it
            // with 3.
            val clickListener = View.OnClickListener { v ->
                listener!!.onPodAction(3, v.tag as String)
            }
            // Picks the cards by this row's own stateCount, the layout its holder was made with.
            when (refundData?.stateCount) {
                // With a single federal line, the whole refund container is the tappable area.
                1 -> {
                    val cardHolder = holder as RefundPodViewHolder
                    cardHolder.getRefundContainer()?.setOnClickListener(clickListener)
                }
                2 -> {
                    val cardHolder = holder as RefundPodViewHolder
                    cardHolder.getFpoOneCard()?.setOnClickListener(clickListener)
                    cardHolder.getFpoTwoCard()?.setOnClickListener(clickListener)
                }
                3 -> {
                    val cardHolder = holder as RefundPodViewHolder
                    cardHolder.getRefundTwoStatesCard()?.setOnClickListener(clickListener)
                    cardHolder.getStateOneTwoStatesCard()?.setOnClickListener(clickListener)
                    cardHolder.getStateTwoTwoStatesCard()?.setOnClickListener(clickListener)
                }
                4 -> {
                    val cardHolder = holder as RefundPodViewHolder
                    cardHolder.getBottomTwoStatesCard()?.setOnClickListener(clickListener)
                    cardHolder.getBottomStateRefundCard()?.setOnClickListener(clickListener)
                    cardHolder.getStateTwoThreeStatesCard()?.setOnClickListener(clickListener)
                    cardHolder.getStateThreeThreeStatesCard()?.setOnClickListener(clickListener)
                }
            }
        }
    }

    /**
     * Writes the federal line into the views of the layout that stateCount selects, and tags that
     * layout's federal card for the click listener. An amount containing "-" is shown in black
     * without its minus signs. Only count 1 sets green for other amounts; counts 2 to 4 keep the
     * layout's colour.
     */
    private fun bindFirstRefundLine(holder: RecyclerView.ViewHolder, stateCount: Int, item: HomeItem, i: Int) {
        val refundData = item.refundData!!
        val refundLines = refundData.lines

        when (stateCount) {
            1 -> {
                val refundHolder = holder as RefundPodViewHolder
                // The lock icon follows iconVisible and the amount follows dividerVisible; false
                // removes the view from the layout with GONE.
                refundHolder.getRefundLock()?.visibility =
                    if (refundLines[i].iconVisible) View.VISIBLE else View.GONE
                refundHolder.getFederalOnlyAmount()?.visibility =
                    if (refundLines[i].dividerVisible) View.VISIBLE else View.GONE
                // Green is applied first so the negative check below can override it with black.
                refundHolder.getFederalOnlyAmount()?.setTextColor(
                    ContextCompat.getColor(
                        activity!!, R.color.bds_green
                    )
                )
                refundHolder.getFederalOnlyStatus()?.text = refundLines[i].status
                refundHolder.getRefundStatus()?.text = refundLines[i].header
                refundHolder.getFederalOnlyAmount()?.text = refundLines[i].amount
                // This runs after the header view is written; it checks the line's header for
                // "owe" but edits the state-one header view.
                updateOweSuffix(refundLines[i].header, refundHolder)
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getFederalOnlyAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.primary_black
                        )
                    )
                    // Every minus is removed, not just a leading one; for example "-$150" becomes
                    // "$150".
                    refundHolder.getFederalOnlyAmount()?.text =
                        (refundHolder.getFederalOnlyAmount()?.text.toString()).replace(Regex("-"), "")
                }
                // The tag goes on the container because, for count 1, the container is the view
                // the click listener is attached to.
                refundHolder.getRefundContainer()?.tag = refundLines[i].tag
                // DXA masking needs both an activity and the amount view, so it is skipped if
                // either is missing.
                activity?.let {
                    refundHolder.getFederalOnlyAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
            // The federal figures go into the one-state layout, and the tag goes on fpoOneCard.
            2 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getFederalOneRefundAmount()?.text = refundLines[i].amount
                refundHolder.getFederalOneStateHeader()?.text = refundLines[i].header
                refundHolder.getFederalOneStatus()?.text = refundLines[i].status
                updateOweSuffix(refundLines[i].header, refundHolder)
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getFederalOneRefundAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.primary_black
                        )
                    )
                    refundHolder.getFederalOneRefundAmount()?.text =
                        (refundHolder.getFederalOneRefundAmount()?.text.toString()).replace(Regex("-"), "")
                }
                refundHolder.getFpoOneCard()?.tag = refundLines[i].tag
                activity?.let {
                    refundHolder.getFederalOneRefundAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
            // The federal figures go into the two-states layout, and the tag goes on the card that
            // gets a listener for count 3.
            3 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getFederalTwoAmount()?.text =
                    refundLines[i].amount
                refundHolder.getFederalTwoHeader()?.text = refundLines[i].header
                refundHolder.getFederalTwoStatus()?.text = refundLines[i].status
                updateOweSuffix(refundLines[i].header, refundHolder)
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getFederalTwoAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!, R.color.primary_black
                        )
                    )
                    refundHolder.getFederalTwoAmount()?.text =
                        (refundHolder.getFederalTwoAmount()?.text.toString()).replace(
                            Regex("-"),
                            ""
                        )
                }
                refundHolder.getRefundTwoStatesCard()?.tag = refundLines[i].tag
                activity?.let {
                    refundHolder.getFederalTwoAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
            // The federal figures go into the three-states layout, and the tag goes on the bottom
            // card.
            4 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getFederalRefundThreeAmount()?.text =
                    refundLines[i].amount
                refundHolder.getFederalRefundThreeStatus()?.text =
                    refundLines[i].status
                refundHolder.getFederalHeaderThree()?.text = refundLines[i].header
                updateOweSuffix(refundLines[i].header, refundHolder)
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getFederalRefundThreeAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!, R.color.primary_black
                        )
                    )
                    refundHolder.getFederalRefundThreeAmount()?.text =
                        (refundHolder.getFederalRefundThreeAmount()?.text.toString()).replace(
                            Regex("-"),
                            ""
                        )
                }
                refundHolder.getBottomTwoStatesCard()?.tag = refundLines[i].tag
                activity?.let {
                    refundHolder.getFederalRefundThreeAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
        }
    }

    /**
     * Binds the first state line into the count-2 state-one slot, the count-3 left slot or the
     * count-4 top-right slot. Count 1 has no state slot and is ignored.
     */
    private fun bindSecondRefundLine(holder: RecyclerView.ViewHolder, stateCount: Int, item: HomeItem, i: Int) {
        val refundData = item.refundData!!
        val refundLines = refundData.lines
        when (stateCount) {
            2 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getStateOneRefundAmount()?.text = refundLines[i].amount
                refundHolder.getStateOneHeaderRefund()?.text = refundLines[i].header
                refundHolder.getStateOneHeaderStatus()?.text = refundLines[i].status
                // Like updateOweSuffix, this rewrites "owe" in the state-one header view's current
                // text, which was just set from this line's header.
                if (refundLines[i].header.contains("owe")) {
                    val stateName = refundHolder.getStateOneHeaderRefund()?.text.toString()
                    refundHolder.getStateOneHeaderRefund()?.text =
                        stateName.replace("owe", owedSuffix)
                }
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getStateOneRefundAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!,
                            R.color.primary_black
                        )
                    )
                    refundHolder.getStateOneRefundAmount()?.text =
                        (refundHolder.getStateOneRefundAmount()?.text.toString()).replace(Regex("-"), "")
                }
                // fpoTwoCard is the second card that gets the click listener for count 2.
                refundHolder.getFpoTwoCard()?.tag = refundLines[i].tag
                activity?.let {
                    refundHolder.getStateOneRefundAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
            // The two-states layout's left slot is paired with stateOneTwoStatesCard for clicks.
            3 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getStateTwoRefundLeftAmount()?.text =
                    refundLines[i].amount
                refundHolder.getStateHeaderTwoLeft()?.text = refundLines[i].header
                refundHolder.getStateHeaderTwoRefundStatusLeft()?.text =
                    refundLines[i].status
                if (refundLines[i].header.contains("owe")) {
                    val stateName = refundHolder.getStateOneHeaderRefund()?.text.toString()
                    refundHolder.getStateOneHeaderRefund()?.text =
                        stateName.replace("owe", owedSuffix)
                }
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getStateTwoRefundLeftAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!, R.color.primary_black
                        )
                    )
                    refundHolder.getStateTwoRefundLeftAmount()?.text =
                        (refundHolder.getStateTwoRefundLeftAmount()?.text.toString()).replace(
                            Regex("-"),
                            ""
                        )
                }
                refundHolder.getStateOneTwoStatesCard()?.tag = refundLines[i].tag
                activity?.let {
                    refundHolder.getStateTwoRefundLeftAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
            // The three-states layout's top-right slot is paired with bottomStateRefundCard for
            // clicks.
            4 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getStateRefundAmountThreeTopRight()?.text =
                    refundLines[i].amount
                refundHolder.getStateHeaderThreeTopRight()?.text =
                    refundLines[i].header
                refundHolder.getStateStatusHeaderThreeTopRight()?.text =
                    refundLines[i].status
                if (refundLines[i].header.contains("owe")) {
                    val stateName = refundHolder.getStateOneHeaderRefund()?.text.toString()
                    refundHolder.getStateOneHeaderRefund()?.text =
                        stateName.replace("owe", owedSuffix)
                }
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getStateRefundAmountThreeTopRight()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!, R.color.primary_black
                        )
                    )
                    refundHolder.getStateRefundAmountThreeTopRight()?.text =
                        (refundHolder.getStateRefundAmountThreeTopRight()?.text.toString()).replace(
                            Regex("-"),
                            ""
                        )
                }
                refundHolder.getBottomStateRefundCard()?.tag =
                    refundLines[i].tag
                activity?.let {
                    refundHolder.getStateRefundAmountThreeTopRight()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
        }
    }

    /**
     * Binds the second state line into the count-3 right slot or the count-4 bottom-left slot;
     * other counts are ignored.
     */
    private fun bindThirdRefundLine(holder: RecyclerView.ViewHolder, stateCount: Int, item: HomeItem, i: Int) {
        val refundData = item.refundData!!
        val refundLines = refundData.lines
        when (stateCount) {
            3 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getStateTwoRefundAmount()?.text = refundLines[i].amount
                refundHolder.getStateHeaderTwoRefundRight()?.text =
                    refundLines[i].header
                refundHolder.getStateHeaderTwoStatus()?.text = refundLines[i].status
                if (refundLines[i].header.contains("owe")) {
                    val stateName = refundHolder.getStateOneHeaderRefund()?.text.toString()
                    refundHolder.getStateOneHeaderRefund()?.text =
                        stateName.replace("owe", owedSuffix)
                }
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getStateTwoRefundAmount()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!, R.color.primary_black
                        )
                    )
                    // Plain String replace removes every "-", the same as the Regex form used by
                    // the other binders.
                    refundHolder.getStateTwoRefundAmount()?.text =
                        (refundHolder.getStateTwoRefundAmount()?.text.toString()).replace("-", "")
                }
                refundHolder.getStateTwoTwoStatesCard()?.tag = refundLines[i].tag
                activity?.let {
                    refundHolder.getStateTwoRefundAmount()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
            // The bottom-left slot is paired with stateTwoThreeStatesCard for clicks.
            4 -> {
                val refundHolder = holder as RefundPodViewHolder
                refundHolder.getStateRefundAmountThreeBottomLeft()?.text =
                    refundLines[i].amount
                refundHolder.getStateHeaderThreeBottomLeft()?.text =
                    refundLines[i].header
                refundHolder.getStateStatusAmountThreeBottomLeft()?.text =
                    refundLines[i].status
                if (refundLines[i].header.contains("owe")) {
                    val stateName = refundHolder.getStateOneHeaderRefund()?.text.toString()
                    refundHolder.getStateOneHeaderRefund()?.text =
                        stateName.replace("owe", owedSuffix)
                }
                if (refundLines[i].amount.contains("-")) {
                    refundHolder.getStateRefundAmountThreeBottomLeft()?.setTextColor(
                        ContextCompat.getColor(
                            activity!!, R.color.primary_black
                        )
                    )
                    refundHolder.getStateRefundAmountThreeBottomLeft()?.text =
                        (refundHolder.getStateRefundAmountThreeBottomLeft()?.text.toString()).replace(
                            "-",
                            ""
                        )
                }
                refundHolder.getStateTwoThreeStatesCard()?.tag =
                    refundLines[i].tag
                activity?.let {
                    refundHolder.getStateRefundAmountThreeBottomLeft()?.let { amountView ->
                        DXA.getInstance(it).mask(it, listOf(amountView))
                    }
                }
            }
        }
    }

    /**
     * Only the three-states layout has a fourth line slot, so every other count leaves this line
     * unshown.
     */
    private fun bindFourthRefundLine(holder: RecyclerView.ViewHolder, stateCount: Int, item: HomeItem, i: Int) {
        val refundData = item.refundData!!
        val refundLines = refundData.lines
        if (stateCount == 4) {
            val refundHolder = holder as RefundPodViewHolder
            refundHolder.getStateRefundAmountThreeBottomRight()?.text =
                refundLines[i].amount
            refundHolder.getStateHeaderThreeBottomRight()?.text =
                refundLines[i].header
            refundHolder.getStateStatusHeaderThreeBottomRight()?.text =
                refundLines[i].status
            // As in the other binders, the "owe" rewrite targets the state-one header view rather
            // than this slot's header.
            if (refundLines[i].header.contains("owe")) {
                val stateName = refundHolder.getStateOneHeaderRefund()?.text.toString()
                refundHolder.getStateOneHeaderRefund()?.text =
                    stateName.replace("owe", owedSuffix)
            }
            if (refundLines[i].amount.contains("-")) {
                refundHolder.getStateRefundAmountThreeBottomRight()?.setTextColor(
                    ContextCompat.getColor(
                        activity!!, R.color.primary_black
                    )
                )
                refundHolder.getStateRefundAmountThreeBottomRight()?.text =
                    refundHolder.getStateRefundAmountThreeBottomRight()?.text.toString()
                        .replace("-", "")
            }
            refundHolder.getStateThreeThreeStatesCard()?.tag =
                refundLines[i].tag
            activity?.let {
                refundHolder.getStateRefundAmountThreeBottomRight()?.let { amountView ->
                    DXA.getInstance(it).mask(it, listOf(amountView))
                }
            }
        }
    }

    /**
     * Type 6 requires fileInfo. Each text section is shown only when its text exists, while both
     * click handlers, reporting 161 and 162, are attached regardless.
     */
    private fun bindFileCard(
        item: HomeItem,
        holder: RecyclerView.ViewHolder
    ) {
        val fileInfo = item.fileInfo
        if (fileInfo!!.primaryText != null) {
            val fileHolder = holder as TaxDocumentViewHolder
            fileHolder.fileExtensionLayout.visibility = View.VISIBLE
            fileHolder.fileExtensionText.text = item.fileInfo!!.primaryText
        }
        if (item.fileInfo!!.secondaryText != null) {
            val fileHolder = holder as TaxDocumentViewHolder
            fileHolder.amendmentLayout.visibility = View.VISIBLE
            fileHolder.amendmentText.text = item.fileInfo!!.secondaryText
        }
        // This cast is unconditional, so it holds whichever of the optional sections above ran.
        val fileHolder = holder as TaxDocumentViewHolder
        fileHolder.fileExtensionLayout.setOnClickListener {
            listener!!.onAction(161)
        }
        fileHolder.amendmentLayout.setOnClickListener {
            listener!!.onAction(162)
        }
    }

    /**
     * When stateName contains "owe", replaces each "owe" in the text currently shown by the
     * state-one header view. If the layout lacks that view, the safe call skips the write.
     */
    private fun updateOweSuffix(stateName: String, refundHolder: RefundPodViewHolder) {
        if (stateName.contains("owe")) {
            val state = refundHolder.getStateOneHeaderRefund()?.text.toString()
            refundHolder.getStateOneHeaderRefund()?.text =
                state.replace("owe", owedSuffix)
        }
    }

    /**
     * Mutates the shared list and redraws every row. pos must still be within range when the
     * handler that captured it fires.
     */
    private fun removeItemAt(pos: Int) {
        items!!.removeAt(pos)
        notifyDataSetChanged()
    }

    /**
     * A null list counts as zero rows, so RecyclerView asks for no view types or binds.
     */
    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Clears the click listener of the last get-started holder when the adapter leaves its
     * RecyclerView.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        AnalyticsHelper.logDebug("HPA", "onDetachedFromRecyclerView")
        // If no type-0 card was ever created, reading the lateinit field throws
        // UninitializedPropertyAccessException, which the catch logs instead of letting it escape.
        try {
            holder.clearClickListener()
        } catch (e: Exception) {
            AnalyticsHelper.logError("HomePageAdapter", "Debug" + e)
        }

        // super runs after the cleanup attempt whether or not that attempt threw.
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
