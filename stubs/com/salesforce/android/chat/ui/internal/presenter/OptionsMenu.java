// Stand-in for the Salesforce chat UI SDK's options menu presenter (the SDK is not served): the
// toolbar and menu calls ChatFeedActivityDelegate makes on its presenter.
package com.salesforce.android.chat.ui.internal.presenter;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

public interface OptionsMenu {
    void setToolbar(Toolbar toolbar);

    boolean createOptionsMenu(Menu menu, MenuInflater inflater);

    boolean onOptionsItemSelected(MenuItem item);
}
