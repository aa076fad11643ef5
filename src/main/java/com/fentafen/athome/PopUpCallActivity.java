package com.fentafen.athome;

import androidx.fragment.app.Fragment;

import com.fentafen.athome.util.SinglePaneActivity;

import app.analytics.ErrorReporter;

/**
 * Hosts the pop-up call page: the fragment named by the "classname" extra, given the intent's
 * extras (the "url" to load) as its arguments.
 */
public class PopUpCallActivity extends SinglePaneActivity {

    @Override
    protected String getScreenName() {
        return "PopUpCallActivity";
    }

    @Override
    protected Fragment createRootFragment() {
        try {
            Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("classname"))
                    .getDeclaredConstructor().newInstance();
            fragment.setArguments(createArguments(getIntent()));
            return fragment;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }
}
