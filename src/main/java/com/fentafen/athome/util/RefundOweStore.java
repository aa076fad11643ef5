/*
 * Holds the parsed refund and amount-owed entries: one federal entry followed by one entry per
 * state. parseResponse replaces the list from a JSON result. getItemAt and getCount let callers
 * read the list; DrawerMenuModel.getSelectedType is one such caller. The private constructor
 * refuses a second instance, so all access goes through getInstance.
 */
package com.fentafen.athome.util;

import com.fentafen.athome.data.RefundOweData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lazy singleton that is not synchronized. getInstance never returns null.
 */
public class RefundOweStore {

  /**
   * Whole-dollar federal amount from the last parse, also stored as the federal entry's days
   * remaining.
   */
  private Integer totalOwed = 0;

  private RefundOweStore(){
    if(instance != null){
      throw new IllegalArgumentException("Use getInstance() method to get the single instance of this class.");
    }
  }

  public static RefundOweStore getInstance(){
    if(instance == null){
      instance = new RefundOweStore();
    }
    return instance;
  }

  private static RefundOweStore instance;

  ArrayList<RefundOweData> items = new ArrayList<>();

  /**
   * Returns null for positions at or past the end.
   */
  public RefundOweData getItemAt(int pos){
    if(pos < items.size()){
      return items.get(pos);
    }
    else{
      return null;
    }
  }

  public int getCount() {
    return items.size();
  }

  public void parseResponse(JSONObject result){
    try {
      RefundOweData federal = new RefundOweData();
      federal.setLabel("FD");
      federal.setNote("Federal");
      String type = result.getString("federalType");
      String amount = result.getString("federalAmount");
      AnalyticsHelper.INSTANCE.logEvent("finalAmount", "Amount" + totalOwed);
      // Each call stores the whole federal amount: 500 after 0 gives 500, and 500 again gives 500.
      totalOwed = Integer.parseInt(amount
              .replaceAll("\\.\\d+$$$$", ""));
      AnalyticsHelper.INSTANCE.logEvent("finalAmount", "Amount" + totalOwed);
      // A type containing "Refund" puts the amount in the due-date field, otherwise in the amount
      // field; state entries follow the same rule.
      if(type.contains("Refund")){
        federal.setDueDate(amount);
      }else {
        federal.setAmount(amount);
      }
      federal.setDaysRemaining(totalOwed);
      // The list is cleared only after the federal fields parse, so a bad federal field keeps the
      // previous list. A bad state entry keeps the federal entry and the states before it.
      RefundOweStore.instance.items.clear();
      RefundOweStore.instance.items.add(federal);
      if (result.has("states")) {
        JSONArray states = result.getJSONArray("states");
        int len = states.length();
        for (int i = 0; i < len; i++) {
          JSONObject state = states.getJSONObject(i);
          RefundOweData stateData = new RefundOweData();
          stateData.setLabel(state.getString("stateCode"));
          String sType = state.getString("type");
          String sAmount = state.getString("amount");
          if (sType.contains("Refund")) {
            stateData.setDueDate(sAmount);
          } else {
            stateData.setAmount(sAmount);
          }
          stateData.setNote(state.getString("stateCode"));
          // A state's isSelected flag becomes its owing flag, which getSelectedType uses to choose
          // the state label.
          stateData.setOwing(state.getBoolean("isSelected"));
          RefundOweStore.instance.items.add(stateData);
        }
      }
    } catch (Exception e) {
      AnalyticsHelper.INSTANCE.logException(e);
    }
  }

}
