// Stand-in for the Salesforce chat UI SDK's presenter lifecycle (the SDK is not served): the
// calls ChatFeedActivityDelegate makes on its presenter.
package com.salesforce.android.chat.ui.internal.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public interface Lifecycle {
    boolean isActive();

    void createView(LayoutInflater inflater, ViewGroup root);

    void restoreState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onDestroyView();
}
