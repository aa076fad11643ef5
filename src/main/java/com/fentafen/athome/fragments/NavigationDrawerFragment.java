/*
 * Navigation drawer that flattens a DrawerMenuModel with up to three levels into list rows.
 * createDrawerView builds the view straight from a given activity and stores it as both the host
 * and the ItemFilter, so it does not rely on onAttach. It then creates an adapter that fills
 * itself at once. NavItemsAdapter wraps each top-level section in a group item and attaches deeper
 * entries to it as children. A row that is a ViewFactory builds its own view, and all rows share
 * the base click listener.
 */
package com.fentafen.athome.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentafen.AtHome.R;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.DrawerGroupItem;
import com.fentafen.athome.util.DrawerMenuModel;
import com.fentafen.athome.util.DrawerSublistItem;
import com.fentafen.athome.util.DrawerTertiaryItem;
import com.fentafen.athome.util.ItemFilter;
import com.fentafen.athome.util.ListBaseAdapter;
import com.fentafen.athome.util.NavMenuItem;
import com.fentafen.athome.util.ViewFactory;

import app.model.ConsentManager;

public class NavigationDrawerFragment extends AbsDrawerFragment {

	@Override
	protected ListBaseAdapter createAdapter() {
		NavItemsAdapter navitemsadapter = new NavItemsAdapter();
		// Filling here means the list already holds rows when attachToListView runs.
		navitemsadapter.onDataRefresh();
		return navitemsadapter;
	}

	public View createDrawerView(Activity activchlesson) {

		try {
			this.drawerCallbacks = (ItemFilter) activchlesson;
			activity = activchlesson;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement DrawerItemsCallbacks.");
		}

		rootView = LayoutInflater.from(activchlesson).inflate(R.layout.fragment_navigation_drawer, null);
		drawerList = rootView.findViewById(R.id.navigation_list);
		drawerList.setCacheColorHint(Color.TRANSPARENT);
		drawerList.setDividerHeight(0);
		drawerList.setBackgroundColor(android.graphics.Color.WHITE);
		drawerList.setVerticalScrollBarEnabled(true);
		drawerList.setScrollbarFadingEnabled(false);

		// While consent is deferred, the list takes no input and an info panel is shown, but the
		// rows are still built.
		if (ConsentManager.INSTANCE.isDeferred()) {
			drawerList.setEnabled(false);
			rootView.findViewById(R.id.extension_info).setVisibility(View.VISIBLE);
		}

		drawerAdapter = createAdapter();
		drawerAdapter.attachToListView(drawerList);
		return rootView;
	}

	@Override
	public String getLogTag() {
		return "NavigationDrawerFragment";
	}

	class NavItemsAdapter extends ListBaseAdapter {

		private void buildItems(DrawerMenuModel model) {
			int sectionCount = model.getSectionCount();
			for (int i = 0; i < sectionCount; i++) {
				NavMenuItem item = model.getSection(i);
				// All second- and third-level entries become children of this one group, in
				// depth-first order. For example, section A with child B (holding C1 and C2) and
				// child D gives A the children B, C1, C2, D.
				DrawerGroupItem parent = new DrawerGroupItem(item, getItemClickListener());
				items.add(parent);

				NavMenuItem section;
                int itemCount;
                DrawerMenuModel childModel = item.getSubItems();
				if (childModel != null) {
					itemCount = childModel.getSectionCount();
					for (int i2 = 0; i2 < itemCount; i2++) {
						section = childModel.getSection(i2);
						parent.addChild(new DrawerSublistItem(section, getItemClickListener()));

						DrawerMenuModel subChildModel = section.getSubItems();
						if (subChildModel != null) {
							int subItemCount = subChildModel.getSectionCount();
							for (int i3 = 0; i3 < subItemCount; i3++) {
								NavMenuItem child = subChildModel.getSection(i3);
								parent.addChild(new DrawerTertiaryItem(child, getItemClickListener()));
							}
						}
					}
				}
			}
		}

		/**
		 * Rebuilds the items shown in the list view.
		 */
		@Override
		public void onDataRefresh() {
			// Clearing first stops repeated refreshes from duplicating rows; if there is no model
			// instance, the list stays empty.
			items.clear();

			DrawerMenuModel menuModel = DrawerMenuModel.getInstance();
			if (menuModel != null) {
				buildItems(menuModel);
			}

			notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object itemFilter = getItem(position);
			// This runs on every getView call, so it logs each time a row is drawn, not only on
			// selection.
			AnalyticsHelper.INSTANCE.logInfo(getAdapterName(), "Selected Item " + itemFilter.toString());

			if (itemFilter instanceof ViewFactory) {

				return ((ViewFactory) itemFilter).createView(convertView, parent);
			} else {
				return super.getView(position, convertView, parent);
			}

		}

		@Override
		public String getAdapterName() {
			return "NavItemsAdapter";
		}
	}
}
