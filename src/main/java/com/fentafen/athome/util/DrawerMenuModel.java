/*
 * Holds an ordered list of navigation sections and answers lookups over it; each section is a
 * NavMenuItem that may carry its own sub-model. getInstance lazily creates a shared model with the
 * default sections, and setInstance replaces it; both work under one lock. The JSON factories
 * build separate models that callers can install. findSection searches the whole tree.
 * getSelectedType and getActiveType report which section is selected, and getSelectedType consults
 * RefundOweStore for state sections.
 */
package com.fentafen.athome.util;

import app.model.ConsentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class DrawerMenuModel {

	private static final Object lock = new Object();
	private static DrawerMenuModel instance;

  List<NavMenuItem> sections =
    Collections.synchronizedList(new ArrayList<NavMenuItem>());

  /**
   * Whichever way the flag reads, the default model holds FEDERAL, STATE and FILE in that order.
   */
  private static DrawerMenuModel createDefault()
	{
    DrawerMenuModel model = new DrawerMenuModel();
	  boolean isOpenTaxBuild = app.repository.FeatureFlags.INSTANCE.isEnabled();
	  if (isOpenTaxBuild) {
			model.sections.add(new NavMenuItem("FEDERAL"));
			model.sections.add(new NavMenuItem("STATE"));
			model.sections.add(new NavMenuItem("FILE"));
	  } else {
	    model.sections.add(new NavMenuItem("FEDERAL"));
	    model.sections.add(new NavMenuItem("STATE"));
			model.sections.add(new NavMenuItem("FILE"));
	  }
	  return model;
	}

    public static DrawerMenuModel getInstance(){
    	synchronized (lock)
        {
            if (instance == null)
            {
                instance = createDefault();
            }
            return instance;
        }
    }

    /**
     * Each JSON object goes to NavMenuItem.buildMenuItem together with the new model. The first
     * failing entry stops the loop and is logged, and the model is returned with whatever the
     * earlier calls added, possibly nothing.
     */
    public static DrawerMenuModel fromJsonStates(JSONArray array)
    {
      DrawerMenuModel newModel = new DrawerMenuModel();
      try {
        int size = array.length();
        for (int i = 0; i < size; i++) {
          NavMenuItem.buildMenuItem(newModel, array.getJSONObject(i));
        }
      } catch(Exception e){
        AnalyticsHelper.INSTANCE.logException(e);
      }
      return newModel;
    }

    /**
     * Works like fromJsonStates, but each entry goes through buildTertiaryItem.
     */
    public static DrawerMenuModel fromJsonSections(JSONArray array)
    {
    	DrawerMenuModel model = new DrawerMenuModel();
    	try {
    		int size = array.length();
    		for (int i = 0; i < size; i++) {
    			NavMenuItem.buildTertiaryItem(model, array.getJSONObject(i));
    		}
    	} catch (Exception e) {
    		AnalyticsHelper.INSTANCE.logException(e);
    	}
    	return model;
    }

    public static void setInstance(DrawerMenuModel newInstance)
    {
      synchronized (lock) {
        instance = newInstance;
      }
    }

    /**
     * pageName must be non-null. Matching is case-insensitive and depth-first: each section is
     * compared, then its sub-model is searched before the next section. The first hit in list
     * order therefore wins, and null means no match at any depth.
     */
    public NavMenuItem findSection(String pageName)
    {
    	if(pageName.contentEquals("ADJUSTMENTSDEDUCTIONS")){
    		pageName = "ADJUSTMENTS & DEDUCTIONS";
    	}
    	for(NavMenuItem item : sections) {
    		if(item.getDescription().equalsIgnoreCase(pageName)) {
    			return item;
    		} else {
    			DrawerMenuModel subMenu = item.getSubItems();
    			if(subMenu != null) {
    				NavMenuItem child = subMenu.findSection(pageName);
    				if(child != null) {
    					return child;
    				}
    			}
    		}
    	}
    	return null;
    }

    /**
     * A continue inside the switch moves on to the next selected section. For a selected STATE
     * section, the first owing store entry supplies its label in upper case, so a label "ca"
     * returns "CA"; if no entry owes, later selected sections are tried. Unknown descriptions, and
     * the case where nothing is selected, give "FEDERAL".
     */
    public String getSelectedType(){
      for (NavMenuItem item : sections) {
				if (!item.isSelected()) {
					continue;
				}
				switch(item.getDescription()) {
					case "FEDERAL":
					case "FILE":
						return item.getDescription();
					case "STATE":
						RefundOweStore store = RefundOweStore.getInstance();
						if (store == null) {
							continue;
						}
						for (int j = 0; j < store.getCount(); j++) {
							if (store.getItemAt(j).isOwing()) {
								return store.getItemAt(j).getLabel().toUpperCase();
							}
						}
						// no owing state: look at the next selected section
						continue;
					default:
						return "FEDERAL";
				}
			}
    	return "FEDERAL";
    }

  /**
   * Returns null for positions at or past the end.
   */
  public NavMenuItem getSection(int pos) {
    if (pos < sections.size()) {
      return sections.get(pos);
    }
    return null;
  }

  public int getSectionCount() {
    return sections.size();
  }

	/**
	 * Only the first selected section counts. Unlike getSelectedType, STATE is returned as it is,
	 * without looking at the store.
	 */
	public String getActiveType() {
		for (NavMenuItem item : sections) {
			if (item.isSelected()) {
				switch (item.getDescription()) {
					case "FEDERAL":
						return "FEDERAL";
					case "FILE":
						return "FILE";
					case "STATE":
						return "STATE";
					default:
						return "FEDERAL";
				}
			}
		}
		return "FEDERAL";
	}

  public boolean isEmpty()
  {
    return sections.size() == 0;
  }

}
