/*
 * Shows a list of headings, each with an optional nested list of sub-bullets, in a RecyclerView.
 * onCreateViewHolder inflates the row and stores the parent's Context, which onBindViewHolder
 * later uses to inflate one sub-bullet view for each string in the item's bulletpoints.
 */
package com.fentafen.athome.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R
import com.fentafen.athome.data.TextData

class BulletedListAdapter(private var wholeBulletedList: ArrayList<TextData>) : RecyclerView.Adapter<BulletedListAdapter.BulletedViewHolder>() {
    /**
     * Set in onCreateViewHolder; RecyclerView creates a holder before it binds one, so the context
     * is ready when onBindViewHolder inflates sub-bullets.
     */
    lateinit var context: Context

    class BulletedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView);

    override fun onBindViewHolder(holder: BulletedViewHolder, position: Int) {
        val data = wholeBulletedList[position]
        val mainBulletedText = holder.itemView.findViewById<TextView>(R.id.mainBulletedText)
        val dynamicSubBullets = holder.itemView.findViewById<LinearLayout>(R.id.dynamicSubBullets)
        mainBulletedText.text = data.heading
        // A null list hides the sub-bullet container. An empty list leaves it visible with no
        // children.
        if(data.bulletpoints == null){
            dynamicSubBullets.visibility = View.GONE
        }else {
            // Recycled holders still hold the previous item's sub-bullets, so these are cleared
            // before the new ones are added.
            dynamicSubBullets.removeAllViews()
            for (subBullet in data.bulletpoints!!) {
                val subBulletView = LayoutInflater.from(context).inflate(R.layout.more_info_sub_bullet_item, dynamicSubBullets, false) as LinearLayout
                val subBulletedText = subBulletView.findViewById<TextView>(R.id.subBulletedText)
                subBulletedText.text = subBullet
                dynamicSubBullets.addView(subBulletView)
            }
            // The container is shown again here because a recycled holder may have been hidden by
            // an item with no bulletpoints.
            dynamicSubBullets.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BulletedViewHolder {
        context = parent.context
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.more_info_bulleted_item, parent, false)
        return BulletedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return wholeBulletedList.size
    }

}
