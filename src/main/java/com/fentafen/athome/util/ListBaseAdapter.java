/*
 * Base adapter that serves items from a synchronized list, or from filteredItems when that is set,
 * and binds itself to one ListView at a time. attachToListView first releases any other
 * ListBaseAdapter found on the target list, looking inside a header wrapper, then takes the list
 * over; releaseAdapter clears the list's adapter. Subclasses give a name for logs and usually
 * override getView, whose default inflates an empty layout.
 */
package com.fentafen.athome.util;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.fentafen.AtHome.R;

import app.analytics.ErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for list adapters with an optional filtered item list
 */
public abstract class ListBaseAdapter extends BaseAdapter {
    protected final Object lock = new Object();
    /**
     * The synchronized wrapper makes single calls thread-safe, but iterating over it still needs
     * outside synchronization.
     */
    protected final List<Object> items = Collections.synchronizedList(new ArrayList<>());
    protected ListView listView;
    protected String tag = "";
    protected int position = 0; /* default */
    /**
     * When non-null, getCount and getItem read this list instead of items; null means no filter.
     */
    private List<Object> filteredItems;

    public abstract String getAdapterName();

    public void onDataRefresh() {
    }

    public void releaseAdapter() {
        AnalyticsHelper.instance.verbose(getAdapterName(), "onDestroy(" + tag + ")");
        try {
            if (listView != null) {
                listView.setAdapter(null);
                listView = null;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public void attachToListView(ListView listIn) {
        // A null list only drops the reference; the ListView attached before keeps this adapter.
        if (listIn == null) {
            listView = null;
            return;
        }
        final ListAdapter prevAdapter = listIn.getAdapter();
        // A list with headers or footers wraps its adapter in a HeaderViewListAdapter, so the real
        // adapter is unwrapped before the check.
        final ListAdapter existingAdapter =
                ((prevAdapter instanceof HeaderViewListAdapter) ?
                        ((HeaderViewListAdapter) prevAdapter).getWrappedAdapter() : prevAdapter);
        // The check skips this adapter itself, so attaching again to the same list does not
        // release it first.
        if ((existingAdapter instanceof ListBaseAdapter) &&
                (existingAdapter != this)) {
            ((ListBaseAdapter) existingAdapter).releaseAdapter();
        }
        listView = listIn;
        listView.setAdapter(this);
    }

    @Override
    public int getCount() {
        int size;
        if (filteredItems != null) {
            size = filteredItems.size();
        } else {
            size = items.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // A position out of range returns null instead of throwing; for example, position 5 with 5
        // items.
        if (filteredItems != null) {
            if ((position >= 0) && (position < filteredItems.size())) {
                return filteredItems.get(position);
            }
        } else {
            if ((position >= 0) && (position < items.size())) {
                return items.get(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnalyticsHelper.instance.verbose(getAdapterName(),
                "getView no impl");
        return LayoutInflater.from(parent.getContext()).inflate(
                R.layout.empty_layout, null);
    }

    @NonNull
    @Override
    public String toString() {
        return getAdapterName() + ":" + tag;
    }
}
