/*
 * Renders one second-level drawer row for a NavMenuItem, with an icon, a label and a selection
 * bar. createView reuses a passed view only when it came from this layout, picks the icon and
 * label from keywords in the description, and tags the row with the menu item for the click
 * listener. allChildrenInactive keeps the selection bar off while one of the item's own sub-items
 * is current.
 */
package com.fentafen.athome.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fentafen.AtHome.R;

import app.repository.AppRepository;

public class DrawerSublistItem
  implements ViewFactory {

	/**
	 * True when the item has no sub-items, no sub-model, or no current sub-item; a single current
	 * sub-item makes it false.
	 */
	private static boolean allChildrenInactive(NavMenuItem section) {
		boolean hasSubItems = section.hasSubItems();
		boolean canCurrentItem = true;
		if (hasSubItems) {
			DrawerMenuModel subItems = section.getSubItems();
			if (subItems != null) {
				for (int i = 0; i < subItems.getSectionCount(); i++) {
					if (subItems.getSection(i).isCurrent()) {
						canCurrentItem = false;
					}
				}
			}
		}
		return canCurrentItem;
	}

	NavMenuItem menuItem;
	View.OnClickListener clickListener;

	public DrawerSublistItem(NavMenuItem menuItem, View.OnClickListener clickListener)
	{
	  this.menuItem = menuItem;
	  this.clickListener = clickListener;
	}

	@Override
	@SuppressLint("InflateParams")
	public View createView(View convertView, ViewGroup parent)
	{
	  final Context context = parent.getContext();
	  // Views inflated here get the drawer_sublist_item id, so a recycled view of another kind
	  // fails this test and a new view is inflated.
	  if (convertView == null ||
	      convertView.getId() != R.id.drawer_sublist_item) {
	    convertView = LayoutInflater.from(context).inflate(
	      R.layout.drawer_sublist_item, null);
	    convertView.setId(R.id.drawer_sublist_item);
	  }
	  final TextView textView = convertView.findViewById(R.id.text);
	  final ImageView icon = convertView.findViewById(R.id.icon);
	  final ImageView selectIndicator = convertView
	      .findViewById(R.id.selection_indicator);

	  String menuItemDesc = menuItem.getDescription().toLowerCase();
	  // The current item's lowercased description is saved to preferences on every bind.
	  if (menuItem.isCurrent()) {
	    AppPreferences.INSTANCE.saveSelectedItem(menuItemDesc);
	  }

		// INVISIBLE rather than GONE keeps the bar's space, so the text does not shift.
		if (menuItem.isSelected() && allChildrenInactive(menuItem)) {
			selectIndicator.setVisibility(View.VISIBLE);
	  	} else {
			selectIndicator.setVisibility(View.INVISIBLE);
	  	}
	  // In the keyword checks below, the first match wins: "tax credits" matches "credits" before
	  // "tax", and "business income" matches "business". A description with none of the keywords
	  // leaves the view's existing icon and text.
	  textView.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));

	  //SET TEXT
	  if (menuItemDesc.contains("info")) {
	    icon.setImageResource(R.drawable.ic_your_info);
	    textView.setText(R.string.lbl_your_info);
	  }
	  else if (menuItemDesc.contains("business")) {
	    icon.setImageResource(R.drawable.ic_income);
	    textView.setText(R.string.lbl_business);
	  }
	  else if (menuItemDesc.contains("income")) {
	    icon.setImageResource(R.drawable.ic_income);
	    textView.setText(R.string.lbl_income);
	  }
	  else if (menuItemDesc.contains("adjustments")) {
	    icon.setImageResource(R.drawable.ic_deductions);
	    textView.setText(R.string.lbl_deductions);
	  }
	  else if (menuItemDesc.contains("credits")) {
	    icon.setImageResource(R.drawable.ic_credits);
	    textView.setText(R.string.lbl_credits);
	  }
	  else if (menuItemDesc.contains("tax")) {
	    icon.setImageResource(R.drawable.ic_taxes);
	    textView.setText(R.string.lbl_taxes);
	  }
	  else if (menuItemDesc.contains("wrap") ||
	    menuItemDesc.contains("misc")) {
	    icon.setImageResource(R.drawable.ic_wrapup);
	    textView.setText(R.string.lbl_wrap_up);
	    // The wrap-up row also calls showDynamicNotification, and this cast needs the parent's
	    // context to be an Activity.
	    AppRepository.INSTANCE.showDynamicNotification((Activity)context);
	  }
	  convertView.setOnClickListener(clickListener);
	  // The tag lets the shared click listener tell which menu item was tapped.
	  convertView.setTag(menuItem);
	  return convertView;
	}
}
