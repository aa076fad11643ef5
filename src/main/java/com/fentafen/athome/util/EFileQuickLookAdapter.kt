/*
 * Shows RefundLine items as cards in a RecyclerView, filling in status, header, a state icon and
 * the amount. Negative amounts are drawn without their minus sign, in primary_black.
 */
package com.fentafen.athome.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.AbstractRefundCardBinding
import app.refund.RefundLine
import com.fentafen.AtHome.R
import java.util.Locale

/**
 * A null list shows no rows, and a null entry is left unbound.
 */
class EFileQuickLookAdapter(private val items: List<RefundLine?>?) : RecyclerView.Adapter<EFileQuickLookAdapter.QuickLookViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickLookViewHolder {
        val binding: AbstractRefundCardBinding = DataBindingUtil.inflate<AbstractRefundCardBinding>(
                LayoutInflater.from(parent.context),
                R.layout.efile_quick_look_landing_page_item,
                parent,
                false)
        return QuickLookViewHolder(binding, parent.context)
    }

    override fun onBindViewHolder(holder: QuickLookViewHolder, position: Int) {
        items?.get(position)?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    class QuickLookViewHolder(private val binding: AbstractRefundCardBinding, private val context: Context) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Colours read from the layout when the holder is created. Restoring them in bind keeps a
         * recycled holder that last showed a negative amount from staying black.
         */
        private val defaultAmountColors = binding.refundAmountText.textColors
        fun bind(refundLine: RefundLine) {
            binding.statusText.setText(refundLine.status)
            binding.federalStateText.setText(refundLine.header)
            binding.federalStateIcon.setImageResource(identifyStateAbr(refundLine.tag))
            val amount = refundLine.amount
            // Example: "-50.00" shows as "50.00" in primary_black, while "50.00" keeps the default
            // colours.
            if (amount.startsWith("-")) {
                binding.refundAmountText.setTextColor(ContextCompat.getColor(context, R.color.primary_black))
                binding.refundAmountText.setText(amount.substring(1))
            } else {
                binding.refundAmountText.setTextColor(defaultAmountColors)
                binding.refundAmountText.setText(amount)
            }
        }

        @SuppressLint("NewApi")
        private fun identifyStateAbr(stateCodeString: String): Int {
            var stateCode = stateCodeString
            stateCode = StateUtil.EFileState.valueOf(stateCode).geteFileStateAbr()
            stateCode = stateCode.lowercase(Locale.ROOT)
            return context.resources.getIdentifier(stateCode, "drawable", context.packageName)
        }
    }
}
