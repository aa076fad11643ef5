/*
 * Holds server-provided app settings as raw strings and turns the flag strings into booleans,
 * where only the exact value "1" means on. Defaults make the tax year "2023" and leave off season
 * off until a setter replaces them. Amendment needs both the flag and a signed-in user from
 * UserDataManager, and the redirect answer follows the off-season flag.
 */
package com.fentafen.athome.data;

import app.repository.UserDataManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ApplicationSettings {
    private String extensionLastDay;
    private String taxYear = "2023";
    private String amendmentEnabled;
    private String extensionEnabled;
    private String minAppVersion;
    private String offSeason = "0";

    private ArrayList<String> oaUpgradeSupported = new ArrayList<String>();

    public String getExtensionLastDay() {
        return extensionLastDay;
    }

    public void setExtensionLastDay(String extensionLastDay) {
        this.extensionLastDay = extensionLastDay;
    }

    public String getTaxYear() {
        return taxYear;
    }

    public void setTaxYear(String taxYear) {
        this.taxYear = taxYear;
    }

    public boolean isAmendmentAllowed() {
        // Both conditions must hold: an unset (null) flag gives false, and "1" still gives false
        // when no user is signed in.
        return "1".equals(amendmentEnabled) && UserDataManager.INSTANCE.isSignedIn();
    }

    public void setAmendmentEnabled(String s) {
        amendmentEnabled = s;
    }

    public boolean isExtensionEnabled() {
        return "1".equals(extensionEnabled);
    }

    public boolean isOffSeason() {
        return "1".equals(offSeason);
    }

    /** The sections of the interview navigation (federal, state, file) built from the settings' menu. */
    public java.util.List<com.fentafen.athome.util.NavMenuItem> getSections() {
        com.fentafen.athome.util.DrawerMenuModel model = com.fentafen.athome.util.DrawerMenuModel.getInstance();
        java.util.List<com.fentafen.athome.util.NavMenuItem> list = new java.util.ArrayList<>();
        // Copies sections 0 to count-1 from the shared DrawerMenuModel into a new list, so adding
        // to or removing from the result leaves the model unchanged.
        for (int i = 0; i < model.getSectionCount(); i++) {
            list.add(model.getSection(i));
        }
        return list;
    }

    /** Off season the app sends the user to the web site instead of its own flow. */
    public boolean isRedirectEnabled() {
        return isOffSeason();
    }

    public void setOffSeason(String offSeason) {
        this.offSeason = offSeason;
    }

    public void setExtensionEnabled(String extensionEnabled) {
        this.extensionEnabled = extensionEnabled;
    }

    public void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public void setOaUpgradeSupported(String values) {
        // Clearing first makes each call replace the list rather than append to it; "a,b" gives
        // two entries, an empty string gives one empty entry, and spaces around commas are kept.
        oaUpgradeSupported.clear();
        oaUpgradeSupported.addAll(Arrays.asList(values.split(",")));
    }
}
