/*
 * Holds the child views of one refund pod row in a RecyclerView list. The integer passed to the
 * constructor picks which of four layout variants the item view was inflated from. The init block
 * looks up only that variant's views by id and stores them in nullable fields, and every other
 * field stays null. Callers read the views back through the getters. The layout number must
 * therefore match the inflated view, and getters for the other variants return null.
 */
package app.ui.refund

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R

/**
 * refundPodLayout is read only inside init and is not stored, so a holder's variant is fixed at
 * construction; a different layout needs a new holder.
 */
class RefundPodViewHolder(itemView: View, refundPodLayout: Int) : RecyclerView.ViewHolder(itemView) {
    /**
     * Every field starts null and is assigned at most once, in init; fields here are grouped by
     * variant (4, then 3, 2 and 1), and the order has no effect.
     */
    private var bottomTwoStatesCard: CardView? = null
    private var bottomStateRefundCard: CardView? = null
    private var stateTwoThreeStatesCard: CardView? = null
    private var stateThreeThreeStatesCard: CardView? = null
    private var federalHeaderThree: TextView? = null
    private var federalRefundThreeAmount: TextView? = null
    private var federalRefundThreeStatus: TextView? = null
    private var stateHeaderThreeTopRight: TextView? = null
    private var stateRefundAmountThreeTopRight: TextView? = null
    private var stateStatusHeaderThreeTopRight: TextView? = null
    private var stateHeaderThreeBottomLeft: TextView? = null
    private var stateRefundAmountThreeBottomLeft: TextView? = null
    private var stateStatusAmountThreeBottomLeft: TextView? = null
    private var stateHeaderThreeBottomRight: TextView? = null
    private var stateRefundAmountThreeBottomRight: TextView? = null
    private var stateStatusHeaderThreeBottomRight: TextView? = null
    private var refundTwoStatesCard: CardView? = null
    private var stateOneTwoStatesCard: CardView? = null
    private var stateTwoTwoStatesCard: CardView? = null
    private var federalTwoHeader: TextView? = null
    private var federalTwoStatus: TextView? = null
    private var federalTwoAmount: TextView? = null
    private var stateHeaderTwoLeft: TextView? = null
    private var stateTwoRefundLeftAmount: TextView? = null
    private var stateHeaderTwoRefundStatusLeft: TextView? = null
    private var stateHeaderTwoRefundRight: TextView? = null
    private var stateTwoRefundAmount: TextView? = null
    private var stateHeaderTwoStatus: TextView? = null
    private var federalOneStateHeader: TextView? = null
    private var federalOneRefundAmount: TextView? = null
    private var federalOneStatus: TextView? = null
    private var stateOneHeaderRefund: TextView? = null
    private var stateOneRefundAmount: TextView? = null
    private var stateOneHeaderStatus: TextView? = null
    private var fpoOneCard: CardView? = null
    private var fpoTwoCard: CardView? = null
    private var refundStatus: TextView? = null
    private var federalOnlyStatus: TextView? = null
    private var federalOnlyAmount: TextView? = null
    private var refundLock: ImageView? = null
    private var refundContainer: ConstraintLayout? = null

    /**
     * Each branch calls findViewById for its own ids and casts with as. The cast throws if the id
     * is absent from itemView or names a view of another type, so a wrong layout number fails here
     * at construction. A value outside 1 to 4 matches no branch and leaves every field null
     * without error.
     */
    init {
        when {
            // Variant 1 binds five views: the same four ids RefundStatusViewHolder looks up, plus
            // the federal-only status text.
            refundPodLayout == 1 -> {
                refundStatus = itemView.findViewById<View>(R.id.txtRefundStatus) as TextView
                federalOnlyStatus = itemView.findViewById<View>(R.id.txtFederalOnlyStatus) as TextView
                federalOnlyAmount = itemView.findViewById<View>(R.id.txtFederalOnlyAmount) as TextView
                refundLock = itemView.findViewById<View>(R.id.imgRefundLock) as ImageView
                refundContainer = itemView.findViewById<View>(R.id.cnsRefundContainer) as ConstraintLayout
            }
            // Variant 2 binds a federal group and one state group, each with header, amount and
            // status text, plus the cardViewFPO1 and cardViewFPO2 cards.
            refundPodLayout == 2 -> {
                federalOneStateHeader = itemView.findViewById<View>(R.id.txtHeaderFederalOneState) as TextView
                federalOneRefundAmount = itemView.findViewById<View>(R.id.txtFederalOneRefundAmount) as TextView
                federalOneStatus = itemView.findViewById<View>(R.id.txtFederalOneStatus) as TextView
                stateOneHeaderRefund = itemView.findViewById<View>(R.id.txtHeaderStateOneRefund) as TextView
                stateOneRefundAmount = itemView.findViewById<View>(R.id.txtStateOneRefundAmount) as TextView
                stateOneHeaderStatus = itemView.findViewById<View>(R.id.txtHeaderStateOneStatus) as TextView
                fpoOneCard = itemView.findViewById<View>(R.id.cardViewFPO1) as CardView
                fpoTwoCard = itemView.findViewById<View>(R.id.cardViewFPO2) as CardView
            }
            // Variant 3 binds three cards and nine text views: a federal header, status and
            // amount, and left and right state groups of three text views each.
            refundPodLayout == 3 -> {
                refundTwoStatesCard = itemView.findViewById<View>(R.id.cardViewRefundTwoStates) as CardView
                stateOneTwoStatesCard = itemView.findViewById<View>(R.id.stateCardOneWithTwoStates) as CardView
                stateTwoTwoStatesCard = itemView.findViewById<View>(R.id.stateCardTwoWithTwoStates) as CardView
                federalTwoHeader = itemView.findViewById<View>(R.id.txtFederalHeader) as TextView
                federalTwoStatus = itemView.findViewById<View>(R.id.txtFederalTwoStatus) as TextView
                federalTwoAmount = itemView.findViewById<View>(R.id.txtFederalTwoAmount) as TextView
                stateHeaderTwoLeft = itemView.findViewById<View>(R.id.txtHeaderStateTwoLeft) as TextView
                stateTwoRefundLeftAmount = itemView.findViewById<View>(R.id.txtStateTwoRefundLeftAmount) as TextView
                stateHeaderTwoRefundStatusLeft = itemView.findViewById<View>(R.id.txtHeaderStateTwoRefundStatusLeft) as TextView
                stateHeaderTwoRefundRight = itemView.findViewById<View>(R.id.txtHeaderStateTwoRefundRight) as TextView
                stateTwoRefundAmount = itemView.findViewById<View>(R.id.txtStateTwoRefundAmount) as TextView
                stateHeaderTwoStatus = itemView.findViewById<View>(R.id.txtHeaderStateTwoStatus) as TextView
            }
            // Variant 4 binds four cards and twelve text views: a federal group and state groups
            // at top right, bottom left and bottom right, each with header, amount and status
            // text.
            refundPodLayout == 4 -> {
                bottomTwoStatesCard = itemView.findViewById<View>(R.id.cardViewcardViewTwoStatesBottom) as CardView
                bottomStateRefundCard = itemView.findViewById<View>(R.id.cardViewStaeRefundBottomRight) as CardView
                stateTwoThreeStatesCard = itemView.findViewById<View>(R.id.stateCardTwoWithThreeStates) as CardView
                stateThreeThreeStatesCard = itemView.findViewById<View>(R.id.stateCardThreeWithThreeStates) as CardView
                federalHeaderThree = itemView.findViewById<View>(R.id.txtHeaderFederal) as TextView
                federalRefundThreeAmount = itemView.findViewById<View>(R.id.txtFederalRefundThreeAmount) as TextView
                federalRefundThreeStatus = itemView.findViewById<View>(R.id.txtFederalRefundThreeStatus) as TextView
                stateHeaderThreeTopRight = itemView.findViewById<View>(R.id.txtHeaderStateRefundThreeTopRight) as TextView
                stateRefundAmountThreeTopRight = itemView.findViewById<View>(R.id.txtStateRefundAmountThreeTopRight) as TextView
                stateStatusHeaderThreeTopRight = itemView.findViewById<View>(R.id.txtHeaderStateStatusThreeTopRight) as TextView
                stateHeaderThreeBottomLeft = itemView.findViewById<View>(R.id.txtHeaderStateRefundThreeBottomLeft) as TextView
                stateRefundAmountThreeBottomLeft = itemView.findViewById<View>(R.id.txtStateRefundAmountThreeBottomLeft) as TextView
                stateStatusAmountThreeBottomLeft = itemView.findViewById<View>(R.id.txtStateStatusRefundAmountThreeBottomLeft) as TextView
                stateHeaderThreeBottomRight = itemView.findViewById<View>(R.id.txtHeaderStateRefundThreeBottomRight) as TextView
                stateRefundAmountThreeBottomRight = itemView.findViewById<View>(R.id.txtStateRefundAmountThreeBottomRight) as TextView
                stateStatusHeaderThreeBottomRight = itemView.findViewById<View>(R.id.txtHeaderStateStatusThreeBottomRight) as TextView
            }
        }
    }

    /**
     * This getter and the three after it are non-null only for variant 4; every getter returns its
     * field unchanged.
     */
    fun getStateRefundAmountThreeBottomLeft(): TextView? {
        return stateRefundAmountThreeBottomLeft
    }

    fun getStateRefundAmountThreeBottomRight(): TextView? {
        return stateRefundAmountThreeBottomRight
    }

    fun getStateRefundAmountThreeTopRight(): TextView? {
        return stateRefundAmountThreeTopRight
    }

    fun getStateStatusAmountThreeBottomLeft(): TextView? {
        return stateStatusAmountThreeBottomLeft
    }

    /**
     * This getter and the next are set only by variant 3.
     */
    fun getStateTwoRefundAmount(): TextView? {
        return stateTwoRefundAmount
    }

    fun getStateTwoRefundLeftAmount(): TextView? {
        return stateTwoRefundLeftAmount
    }

    /**
     * Set only by variant 1; null for every other layout number.
     */
    fun getRefundContainer(): ConstraintLayout? {
        return refundContainer
    }

    /**
     * Set only by variant 2, as is getFpoTwoCard.
     */
    fun getFpoOneCard(): CardView? {
        return fpoOneCard
    }

    /**
     * Set only by variant 4.
     */
    fun getBottomTwoStatesCard(): CardView? {
        return bottomTwoStatesCard
    }

    /**
     * Set only by variant 3.
     */
    fun getRefundTwoStatesCard(): CardView? {
        return refundTwoStatesCard
    }

    /**
     * Set only by variant 1.
     */
    fun getRefundLock(): ImageView? {
        return refundLock
    }

    fun getFpoTwoCard(): CardView? {
        return fpoTwoCard
    }

    /**
     * This getter and the two after it (bottom card and both three-state cards) belong to variant
     * 4.
     */
    fun getBottomStateRefundCard(): CardView? {
        return bottomStateRefundCard
    }

    fun getStateOneTwoStatesCard(): CardView? {
        return stateOneTwoStatesCard
    }

    fun getStateThreeThreeStatesCard(): CardView? {
        return stateThreeThreeStatesCard
    }

    fun getStateTwoThreeStatesCard(): CardView? {
        return stateTwoThreeStatesCard
    }

    /**
     * From here through getFederalTwoHeader, set only by variant 3.
     */
    fun getStateTwoTwoStatesCard(): CardView? {
        return stateTwoTwoStatesCard
    }

    fun getFederalTwoHeader(): TextView? {
        return federalTwoHeader
    }

    /**
     * This getter and the next are set only by variant 2.
     */
    fun getFederalOneRefundAmount(): TextView? {
        return federalOneRefundAmount
    }

    fun getFederalOneStatus(): TextView? {
        return federalOneStatus
    }

    /**
     * This getter and the next are set only by variant 1.
     */
    fun getFederalOnlyAmount(): TextView? {
        return federalOnlyAmount
    }

    fun getFederalOnlyStatus(): TextView? {
        return federalOnlyStatus
    }

    /**
     * This getter and the next are set only by variant 4.
     */
    fun getFederalRefundThreeAmount(): TextView? {
        return federalRefundThreeAmount
    }

    fun getFederalRefundThreeStatus(): TextView? {
        return federalRefundThreeStatus
    }

    /**
     * This getter and the next are set only by variant 3.
     */
    fun getFederalTwoAmount(): TextView? {
        return federalTwoAmount
    }

    fun getFederalTwoStatus(): TextView? {
        return federalTwoStatus
    }

    /**
     * Set only by variant 4.
     */
    fun getFederalHeaderThree(): TextView? {
        return federalHeaderThree
    }

    /**
     * Set only by variant 2.
     */
    fun getFederalOneStateHeader(): TextView? {
        return federalOneStateHeader
    }

    /**
     * Set only by variant 1.
     */
    fun getRefundStatus(): TextView? {
        return refundStatus
    }

    /**
     * This getter and the next are set only by variant 2.
     */
    fun getStateOneHeaderRefund(): TextView? {
        return stateOneHeaderRefund
    }

    fun getStateOneHeaderStatus(): TextView? {
        return stateOneHeaderStatus
    }

    /**
     * This getter and the four after it are set only by variant 4.
     */
    fun getStateHeaderThreeBottomLeft(): TextView? {
        return stateHeaderThreeBottomLeft
    }

    fun getStateHeaderThreeBottomRight(): TextView? {
        return stateHeaderThreeBottomRight
    }

    fun getStateHeaderThreeTopRight(): TextView? {
        return stateHeaderThreeTopRight
    }

    fun getStateStatusHeaderThreeBottomRight(): TextView? {
        return stateStatusHeaderThreeBottomRight
    }

    fun getStateStatusHeaderThreeTopRight(): TextView? {
        return stateStatusHeaderThreeTopRight
    }

    /**
     * This getter and the three after it are set only by variant 3.
     */
    fun getStateHeaderTwoLeft(): TextView? {
        return stateHeaderTwoLeft
    }

    fun getStateHeaderTwoRefundRight(): TextView? {
        return stateHeaderTwoRefundRight
    }

    fun getStateHeaderTwoRefundStatusLeft(): TextView? {
        return stateHeaderTwoRefundStatusLeft
    }

    fun getStateHeaderTwoStatus(): TextView? {
        return stateHeaderTwoStatus
    }

    /**
     * Set only by variant 2.
     */
    fun getStateOneRefundAmount(): TextView? {
        return stateOneRefundAmount
    }
}
