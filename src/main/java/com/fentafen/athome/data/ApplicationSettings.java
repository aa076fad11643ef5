package com.fentafen.athome.data;

import app.repository.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Flags are held as strings, and only the exact value "1" reads as true. Null or any other value
 * reads as false.
 */
public class ApplicationSettings {
    private String customerId;
    private String taxYear = "2023";
    private String importEnabled;
    private String returnSubmitted;
    private String sessionToken;
    private String offlineMode = "0";

    private ArrayList<String> selectedIds = new ArrayList<String>();

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getTaxYear() {
        return taxYear;
    }

    public void setTaxYear(String taxYear) {
        this.taxYear = taxYear;
    }

    /**
     * Both conditions must hold: the flag is "1" and the user is currently signed in.
     */
    public boolean isImportAllowed() {
        return "1".equals(importEnabled) && UserDataManager.INSTANCE.isSignedIn();
    }

    public void setImportEnabled(String s) {
        importEnabled = s;
    }

    public boolean isReturnSubmitted() {
        return "1".equals(returnSubmitted);
    }

    public boolean isOfflineMode() {
        return "1".equals(offlineMode);
    }

    /** The sections of the interview navigation (federal, state, file) built from the settings' menu. */
    public java.util.List<com.fentafen.athome.util.NavMenuItem> getSections() {
        com.fentafen.athome.util.DrawerMenuModel model = com.fentafen.athome.util.DrawerMenuModel.getInstance();
        java.util.List<com.fentafen.athome.util.NavMenuItem> list = new java.util.ArrayList<>();
        for (int i = 0; i < model.getSectionCount(); i++) {
            list.add(model.getSection(i));
        }
        return list;
    }

    /** Off season the app sends the user to the web site instead of its own flow. */
    public boolean isRedirectEnabled() {
        return isOfflineMode();
    }

    public void setOfflineMode(String offlineMode) {
        this.offlineMode = offlineMode;
    }

    public void setReturnSubmitted(String returnSubmitted) {
        this.returnSubmitted = returnSubmitted;
    }

    public void setSessionToken(String t) {
        sessionToken = t;
    }

    public void setSelectedIds(String arrIds) {
        // Replaces the previous list. A null argument throws, and trailing empty pieces are
        // dropped, so "a,b," yields two ids.
        selectedIds.clear();
        selectedIds.addAll(Arrays.asList(arrIds.split(",")));
    }
}
