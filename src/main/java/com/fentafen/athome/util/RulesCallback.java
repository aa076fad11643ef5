/*
 * Callback that hands over a loaded Rules object together with a year value.
 */
package com.fentafen.athome.util;

import com.fentafen.athome.api.model.response.Rules;

public interface RulesCallback {
    void onRulesLoaded(Rules rules, int year);
}
