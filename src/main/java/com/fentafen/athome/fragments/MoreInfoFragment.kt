/*
 * Shows a list of info items from MoreInfoViewModel as bullets in a RecyclerView. onCreateView
 * inflates the layout, gets the ViewModel scoped to this fragment, builds the items and hands them
 * to a BulletedListAdapter.
 */
package com.fentafen.athome.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.main.MoreInfoViewModel
import com.fentafen.AtHome.R
import com.fentafen.athome.util.BulletedListAdapter

class MoreInfoFragment : AbsBaseFragment() {
    private lateinit var viewModel: MoreInfoViewModel
    private var recyclerView: RecyclerView? = null
    lateinit var moreInfoBody: TextView
    private val screenName: String = "moreInfoFragment"


    override fun getLogTag(): String =
            "InternetFailureMoreInfoFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_more_info, container, false)

        moreInfoBody = view.findViewById(R.id.more_info_body)
        // Scoped to this fragment, so the same ViewModel instance is returned while the fragment's
        // ViewModel store lives.
        viewModel =
            ViewModelProviders.of(this@MoreInfoFragment).get(MoreInfoViewModel::class.java)

        val infoItems = viewModel.buildInfoItems()

        recyclerView = view.findViewById(R.id.recyclerText)
        val adapter = BulletedListAdapter(infoItems)
        // The safe call skips the adapter when no view with that id exists in the layout.
        recyclerView?.adapter = adapter

        return view
    }
}
