/*
 * Builds one expandable group row of the navigation drawer and shows or hides its child rows.
 * createView inflates the row once and caches it in rootView. It refills the contents layout from
 * each child that is a ViewFactory and stores the context, so it must run before getTitle, toggle
 * or any click handling. A tap on the row passes to the supplied listener when the group has no
 * children and otherwise goes through toggleExpand. The static expandedGroup records the group
 * last opened, so opening another group closes that one first.
 */
package com.fentafen.athome.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import app.model.ConsentManager;

import com.fentafen.AtHome.R;

import java.util.ArrayList;

public class DrawerGroupItem
  implements ViewFactory {

	/**
	 * Wires the row's content_layout to onRowClick; createView sets that view's tag to the group.
	 */
	private static void bindClickListener(DrawerGroupItem group)
	{
	  group.rootView.findViewById(R.id.content_layout)
	    .setOnClickListener(DrawerGroupItem::onRowClick);
	}

	/**
	 * Reads the group back from the view tag. A group without children acts as a plain menu entry
	 * and hands its rootView to the listener, while a group with children only toggles.
	 */
	private static void onRowClick(View view)
	{
	  if(view.getTag() instanceof DrawerGroupItem)
	  {
	    final DrawerGroupItem item = (DrawerGroupItem)view.getTag();
	    if(item.children.isEmpty())
	    {
	      item.clickListener.onClick(item.rootView);
	    } else {
	      item.toggle();
	    }
	  }
	}

	/**
	 * Estimates the contents height in pixels: 72dp for each DrawerSublistItem and 55dp for
	 * anything else, so two sublist rows and one other row give 199dp. toggleExpand only tests the
	 * result against zero, and an empty list gives 0.
	 */
	private static int totalHeight(ArrayList<Object> children)
	{
		int total = 0;
		for(Object obj: children){
			if (obj instanceof  DrawerSublistItem) {
				total += AppConfig.INSTANCE.dpToPx(72.0);
			} else {
				total += AppConfig.INSTANCE.dpToPx(55.0);
			}
		}
		return total;
	}

	/**
	 * Shared by all groups rather than held per instance; bindExpandState and onExpandClick set
	 * it, and onExpandClick reads it to close the group opened before.
	 */
	private static DrawerGroupItem expandedGroup;

	Context context;
	ArrayList<Object> children = new ArrayList<>();
	/**
	 * Groups start expanded, so the first createView shows the children and records the group as
	 * expandedGroup.
	 */
	boolean expanded = true;
	View rootView;
	NavMenuItem menuItem;
	View.OnClickListener clickListener;

	public DrawerGroupItem(NavMenuItem menuItem, View.OnClickListener clickListener)
	{
		this.menuItem = menuItem;
		this.clickListener = clickListener;
	}

	private void onExpandClick(View v){

		if(!(v.getTag() instanceof DrawerGroupItem)) {return;}
		final DrawerGroupItem clickedItem = (DrawerGroupItem)v.getTag();

		// Groups are matched by title, not identity. A different recorded group that is still open
		// (a row tap may have closed it) is collapsed first, so only one stays open.
		if (expandedGroup != null && expandedGroup.expanded && !expandedGroup.getTitle().equals(clickedItem.getTitle())) {
			// Close ExpandedGroup when the Different Expand View Clicks Occurs
			toggleExpand(expandedGroup);
		}

		toggleExpand(clickedItem);

		// toggleExpand has already flipped expanded, so the group is recorded when it has just
		// opened and the record is cleared when it has just closed.
		if (clickedItem.expanded) {
			setExpandedGroup(clickedItem);
		} else {
			setExpandedGroup(null);
		}

	}

	private void setExpandedGroup(DrawerGroupItem item)
	{
		expandedGroup = item;
	}

	/**
	 * Also makes this group expandedGroup when it is expanded. createView calls this for every
	 * group with children, so the last expanded group built wins.
	 */
	private void bindExpandState(LinearLayout layout)
	{
		final ImageView toggle = rootView.findViewById(R.id.expand_collapse);
		if (expanded) {
			toggle.setContentDescription("Collapse");
			layout.setVisibility(View.VISIBLE);
			setExpandedGroup(this);
		} else {
			toggle.setContentDescription("Expand");
			layout.setVisibility(View.GONE);
		}
	}

	private void bindTitle()
	{
	  final TextView text = rootView.findViewById(R.id.text);
	  text.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_medium));
	  text.setText(getTitle());
		// With the feature flag on, the title is drawn gray.
		if (app.repository.FeatureFlags.INSTANCE.isEnabled()) {
		  text.setTextColor(ContextCompat.getColor(context, R.color.bds_gray));
		}
	}

	/**
	 * Installs both the chevron handler and the row handler. createView calls this only on first
	 * inflation and only when the feature flag is off, so with the flag on this class handles
	 * neither tap.
	 */
	private void bindExpandHandler()
	{
		rootView.findViewById(R.id.expand_collapse).setOnClickListener(this::onExpandClick);
		bindClickListener(this);
	}

	/**
	 * Collapsing an open group with children goes from its total height to 0 and hides the
	 * contents; opening a closed group goes from 0 to the total and shows them. With no children
	 * both heights are 0, so the contents are shown and then hidden and stay GONE, while the
	 * chevron and the flag still flip.
	 */
	private static void toggleExpand(DrawerGroupItem group)
	{
	  boolean isExpanded = group.expanded;
	  final LinearLayout contentView = group.rootView.findViewById(R.id.contents);
	  final ImageView toggle = group.rootView.findViewById(R.id.expand_collapse);
	  final int fromHeight = isExpanded ? totalHeight(group.children) : 0;
	  final int toHeight = isExpanded ? 0 : totalHeight(group.children);
	  if (fromHeight == 0) {
	    contentView.setVisibility(View.VISIBLE);
	  }
	  if(toHeight == 0)
	  {
	    contentView.setVisibility(View.GONE);
	  }
	  isExpanded = !isExpanded;
	  final int toggleResource = isExpanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down;
	  toggle.setImageResource(toggleResource);
	  group.expanded = isExpanded;
	}

	@Override
	@SuppressLint("InflateParams")
	public View createView(View convertView, ViewGroup parent)
	{
	  final Context context = parent.getContext();
		this.context = context;

	  // The row is inflated once and reused on later calls, so convertView is ignored and the
	  // handlers are bound only the first time.
	  if (rootView == null) {
	    rootView = LayoutInflater.from(context).inflate(
	        R.layout.drawer_menu_item, null);
			if (!app.repository.FeatureFlags.INSTANCE.isEnabled()) {
				bindExpandHandler();
			}
	  }
		bindTitle();
		// onRowClick reads the group from this tag, while rootView itself is tagged with the menu
		// item further down.
		rootView.findViewById(R.id.content_layout).setTag(this);
	  final ImageView toggle = rootView.findViewById(R.id.expand_collapse);
	  final LinearLayout contentView = rootView.findViewById(R.id.contents);
	  // Children are rebuilt on every call with no view to reuse, so repeated calls do not stack
	  // duplicate rows. Entries that are not ViewFactory get no view but still count toward
	  // totalHeight.
	  contentView.removeAllViews();
	  if (children.size() > 0)
	  {
	    for (Object child : children) {
	      if (child instanceof ViewFactory) {
	        contentView.addView(((ViewFactory)child).createView(null, parent));
	      }
	    }
	    bindExpandState(contentView);
	    final int toggleResource = expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down;
	    toggle.setVisibility(View.VISIBLE);
	    toggle.setImageResource(toggleResource);
			// onExpandClick reads the group from the chevron's tag.
			toggle.setTag(this);
	  } else {
	    contentView.setVisibility(View.GONE);
	    toggle.setVisibility(View.GONE);
	  }
	  rootView.setTag(menuItem);
	  return rootView;
	}

	public void addChild(Object item) {
	  children.add(item);
	}

	/**
	 * @return Descriptive label for the drawer item
	 */
	protected String getTitle() {
	  // Needs rootView from createView. An empty description on a state item falls back to its
	  // "Name" attribute. The three upper-case section names come back in title case, and the text
	  // view's content description is set as a side effect; any other text is returned unchanged.
	  final TextView text = rootView.findViewById(R.id.text);
	  String desc = menuItem.getDescription();
	  if(AppConfig.INSTANCE.isNullOrEmpty(desc) && menuItem.isStateItem())
	  {
	    desc = menuItem.getAttribute("Name");
	  }
	  if("FEDERAL".equals(desc)) {
			desc = "Federal";
			text.setContentDescription(desc + "tab");
		} else if ("STATE".equals(desc)){
			desc = "State";
			text.setContentDescription(desc + "tab");
		} else if ("FILE".equals(desc)){
			desc = "File";
			text.setContentDescription(desc + "tab");
		}
	  return desc;
	}

	/**
	 * Runs the same flip that row taps use, but it does not update expandedGroup.
	 */
	public void toggle() {
	  toggleExpand(this);
	}

}
