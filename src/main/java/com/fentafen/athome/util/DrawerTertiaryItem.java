/*
 * Renders one third-level drawer row showing a NavMenuItem's description, with a selection bar
 * that is visible only when the item is current. A passed view is reused only if it carries this
 * layout's id. The row is tagged with the menu item, so the shared click listener can tell which
 * entry was tapped.
 */
package com.fentafen.athome.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fentafen.AtHome.R;

public class DrawerTertiaryItem
  implements ViewFactory {

	NavMenuItem menuItem;
	View.OnClickListener clickListener;

	public DrawerTertiaryItem(NavMenuItem menuItem, View.OnClickListener clickListener)
	{
	  this.menuItem = menuItem;
	  this.clickListener = clickListener;
	}

	@Override
	@SuppressLint("InflateParams")

	public View createView(View convertView, ViewGroup parent)
	{
	  final Context context = parent.getContext();
	  // Rows inflated here receive the drawer_tertiary_item id, so views from other layouts are
	  // never reused.
	  if (convertView == null ||
	      convertView.getId() != R.id.drawer_tertiary_item) {
	    convertView = LayoutInflater.from(context).inflate(
	  		  R.layout.drawer_tertiary_item, null);
	    convertView.setId(R.id.drawer_tertiary_item);
	  }
	  final TextView text = convertView.findViewById(R.id.text);
	  final ImageView selectIndicator = convertView
	      .findViewById(R.id.selection_indicator);
	  text.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
	  text.setText(menuItem.getDescription());
	  selectIndicator.setVisibility(menuItem.isCurrent() ? View.VISIBLE : View.INVISIBLE);
	  convertView.setOnClickListener(clickListener);
	  convertView.setTag(menuItem);
	  return convertView;
	}

}
