/*
 * Turns JSON menu nodes into navigation items whose fields are stored as strings in one attribute
 * map. buildMenuItem appends the item to the parent DrawerMenuModel's sections, fills it from the
 * JSON, removes it again if its description is OVERVIEW, and then handles children by TypeName.
 * MenuItem and StateItem children become a nested model, while StateMenuItem children are
 * flattened into the parent. buildTertiaryItem is a separate path that marks items as Tertiary.
 * Readers use getAttribute, which returns an empty string for a missing key, so the is* checks
 * compare strings and never see null.
 */
package com.fentafen.athome.util;

import app.analytics.ErrorReporter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used to hold information on Navigation Menu Items
 */
public class NavMenuItem {

    DrawerMenuModel subItems;

    /**
     * Every value is a string; JSON booleans and Visibility are stored as "true" or "false".
     */
    HashMap<String, String> attributes;

    public NavMenuItem() {
        attributes = new HashMap<String, String>();
    }

    public NavMenuItem(String description) {
        attributes = new HashMap<String, String>();
        this.attributes.put("Description", description);
    }

    /**
     * Maps the compact description ADJUSTMENTSDEDUCTIONS to ADJUSTMENTS & DEDUCTIONS and keeps any
     * other description as given. Because it has its own catch, a bad field here does not stop the
     * caller's later fields.
     */
    private static NavMenuItem parseBasicFields(JSONObject json, NavMenuItem newNavItem) {
        try {
            if (json.has("Description")) {
                String description = json.getString("Description");
                if (description.contentEquals("ADJUSTMENTSDEDUCTIONS")) description = "ADJUSTMENTS & DEDUCTIONS";
                newNavItem.attributes.put("Description", description);
            }

            if (json.has("Name")) {
                newNavItem.attributes.put("Name", json.getString("Name"));
            }

            if (json.has("WizardId")) {
                newNavItem.attributes.put("WizardId", json.getString("WizardId"));
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logException(e);
        }
        return newNavItem;
    }

    public static NavMenuItem buildMenuItem(DrawerMenuModel parentState, JSONObject json) {
        NavMenuItem menuItem = new NavMenuItem();
        // The item is added before parsing, so if parsing throws it stays in sections with
        // whatever fields were already set. An OVERVIEW item is removed afterwards, but it is
        // still returned and its children are still processed.
        parentState.sections.add(menuItem);

        try {
            parseItemFields(json, menuItem);
            // Don't show "Overview" as a menu item.
            if (menuItem.getDescription().equals("OVERVIEW")) {
                parentState.sections.remove(menuItem);
            }

            AnalyticsHelper.INSTANCE.info("TAG", "MenuItems" + menuItem.attributes.toString());
            if (json.has("children")) {
                parseChildren(parentState, json, menuItem);
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logException(e);
        }
        return menuItem;
    }

    /**
     * Tertiary items skip TypeName and children. RelatedSectionId is stored under Id, so getId
     * works for both kinds of item. A failing field stops the remaining fields but leaves the item
     * in sections.
     */
    public static NavMenuItem buildTertiaryItem(DrawerMenuModel parentState, JSONObject json) {
        NavMenuItem menuItem = new NavMenuItem();

        menuItem.setAttribute("Tertiary", "true");
        parentState.sections.add(menuItem);
        try {
            if (json.has("Description")) {
                menuItem.attributes.put("Description", json.getString("Description"));
            }
            if (json.has("RelatedSectionId")) {
                menuItem.attributes.put("Id", json.getString("RelatedSectionId"));
            }
            if (json.has("PageName")) {
                menuItem.attributes.put("PageName", json.getString("PageName"));
            }
            if (json.has("FieldName")) {
                menuItem.attributes.put("FieldName", json.getString("FieldName"));
            }
            if (json.has("TotalForms")) {
                menuItem.attributes.put("TotalForms", json.getString("TotalForms"));
            }
            if (json.has("TotalVisited")) {
                menuItem.attributes.put("TotalVisited", json.getString("TotalVisited"));
            }
            if (json.has("IsCurrent")) {
                menuItem.attributes.put("IsCurrent", json.getString("IsCurrent"));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return menuItem;
    }

    private static NavMenuItem parseItemFields(JSONObject json, NavMenuItem menuItem) {
        try {
            // TypeName is read first so that parseChildren can branch on it. All later fields
            // share one try, so a JSONException on Selected, for example, skips Enabled and
            // Visibility.
            if (json.has("TypeName")) {
                menuItem.attributes.put("TypeName", json.getString("TypeName"));
            }

            parseBasicFields(json, menuItem);

            if (json.has("Id")) {
                menuItem.attributes.put("Id", json.getString("Id"));
            }
            if (json.has("EntityCode")) {
                menuItem.attributes.put("EntityCode", json.getString("EntityCode"));
            }
            if (json.has("Selected")) {
                menuItem.attributes.put("Selected", (json.getBoolean("Selected") ? "true" : "false"));
            }
            if (json.has("Enabled")) {
                menuItem.attributes.put("Enabled", (json.getBoolean("Enabled") ? "true" : "false"));
            }
            if (json.has("Visibility")) {
                // Only the exact string Visible maps to "true"; any other value, including one
                // that differs only in case, maps to "false".
                menuItem.attributes.put("Visible", (json.getString("Visibility").equals("Visible")) ? "true" : "false");
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logException(e);
        }
        return menuItem;
    }

    private static NavMenuItem parseChildren(DrawerMenuModel parentState, JSONObject json, NavMenuItem menuItem)
	{
        try {
            // A missing TypeName gives an empty string, which matches no branch, so the children
            // are ignored.
            String typeName = menuItem.getAttribute("TypeName");

            if (typeName.equals("MenuItem")) {
                menuItem.subItems = DrawerMenuModel.fromJsonSections(json.getJSONArray("children"));
            } else if (typeName.equals("StateItem")) {
                menuItem.subItems = DrawerMenuModel.fromJsonSections(json.getJSONArray("children"));
                // Every StateItem child is set to Enabled, whatever its JSON said.
                for (int i = 0; i < menuItem.subItems.getSectionCount(); i++) {
                    menuItem.subItems.getSection(i).setAttribute("Enabled", "true");
                }
            }  else if (menuItem.getAttribute("TypeName").equals("StateMenuItem")) {
                // State menu children are added directly to the parent state
                JSONArray children = json.getJSONArray("children");
                int count = children.length();

                // Each child goes through buildMenuItem on the same parent, so children follow
                // this item in sections, and nested StateMenuItem children are flattened further.
                // For example, a StateMenuItem with children A and B yields sections [item, A, B].
                for (int j = 0; j < count; j++) {
                    buildMenuItem(parentState, children.getJSONObject(j));
                }
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logException(e);
        }
        return menuItem;
    }

    // Accessors
    public String getDescription() {
        return getAttribute("Description");
    }

    public String getId() {
        return getAttribute("Id");
    }

    public DrawerMenuModel getSubItems() {
        return subItems;
    }

    /**
     * Returns the Attribute within the MenuItem object or an empty string if the attribute doesn't exist.
     * @param attributeName
     * @return String if attribute exists or an empty string if it doesn't.
     */
    public String getAttribute(String attributeName) {
        if (attributes.containsKey(attributeName)) {
            return attributes.get(attributeName);
        } else {
            return "";
        }
    }

    public boolean hasSubItems() {
        // False when subItems is null or has no sections.
        return (subItems != null && subItems.sections.size() > 0);
    }

    public boolean isCurrent() {
        // An exact, case-sensitive match, unlike the description and type checks below, which
        // ignore case.
        return (getAttribute("IsCurrent")).equals("true");
    }

    public boolean isMyTaxDashboard() {
        return (getAttribute("Description")).equalsIgnoreCase("My Tax Dashboard");
    }

    public boolean isMyReturns() {
        return (getAttribute("Description")).equalsIgnoreCase("My Returns");
    }

    public boolean isSelected() {
        return (getAttribute("Selected")).equals("true");
    }

    public boolean isSubMenuItem() {
        return (getAttribute("TypeName")).equalsIgnoreCase("SubMenuItem");
    }

    public boolean isStateItem() {
        return (getAttribute("TypeName")).equalsIgnoreCase("StateItem");
    }


	public boolean isTertiary() {
        return (getAttribute("Tertiary")).equals("true");
    }

    // Mutators
    public void setSubItems(DrawerMenuModel subItems) {
        this.subItems = subItems;
    }

    public void setAttribute(String attributeName, String attributeVal) {
        this.attributes.put(attributeName, attributeVal);
    }

}
