/*
 * Activity that shows one root fragment, supplied by the subclass, in a single container. onCreate
 * sets the orientation and layout, wires the back button, sizes the container on tablets, and adds
 * the root fragment under the tag "ROOT" with arguments built from the launching intent.
 * onConfigurationChanged sizes the container again after rotation, and the log name comes from the
 * top fragment.
 */
package com.fentafen.athome.util;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fentafen.AtHome.R;
import com.fentafen.athome.fragments.AbsBaseFragment;
import com.fentafen.athome.fragments.FileAnExtensionFragment2;

import app.analytics.ErrorReporter;

/**
 * abstract class that will create the fragment and show it.
 */
public abstract class SinglePaneActivity extends AbsBaseActivity {
    private ConstraintLayout container;

    private void onBackButtonClicked(View v) {
        // With FileAnExtensionFragment2 on top, the back button always goes back one fragment
        // inside this activity.
        if (getTopFragment() instanceof FileAnExtensionFragment2) {
            handleBack();
            return;
        }

        // If the top fragment does not use up the press and onBackIntercepted returns false, the
        // whole activity finishes instead of popping the fragment back stack.
        if (!((getTopFragment() instanceof AbsBaseFragment) && ((AbsBaseFragment) getTopFragment()).handleBackPress())) {
            if (!onBackIntercepted()) finish();
        }
    }

    private void applyOrientation() {
        // Tablets may rotate freely; other devices are locked to portrait.
        if (AppConfig.instance.isTablet()) {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void bindBackButton() {
        View v = findViewById(R.id.button_back);
        // Layouts without a button_back view are allowed; the click binding is just skipped.
        if (v != null) {
            v.setOnClickListener(this::onBackButtonClicked);
        }
    }

    @Override
    protected String getScreenName() {
        if (getTopFragment() instanceof AbsBaseFragment) {
            return ((AbsBaseFragment) getTopFragment()).getLogTag();
        } else {
            return "HrbTaxPrep";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only tablets resize the container, using the new orientation, because other devices
            // stay in portrait.
            if (AppConfig.instance.isTablet()) {
                container
                        .setLayoutParams(
                                AppConfig.instance
                                        .adjustLayoutParams(
                                                (ConstraintLayout.LayoutParams) container.getLayoutParams(),
                                                newConfig.orientation));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that the base class's window setup comes before the layout.
        super.onCreate(savedInstanceState);
        try {
            applyOrientation();
            // setContentView must come before the back button and the container are looked up.
            setContentView(getLayoutResId());
            bindBackButton();
            container = findViewById(R.id.view_Container);
            if (AppConfig.instance.isTablet()) {
                container.setLayoutParams(
                        AppConfig.instance.adjustLayoutParams(
                                (ConstraintLayout.LayoutParams) container.getLayoutParams(),
                                getResources().getConfiguration().orientation));
            }
            // A null root fragment leaves the container empty. The root is the first fragment
            // added, so it is not on the back stack and stays when popping.
            Fragment f = createRootFragment();
            if (f != null) {
                f.setArguments(createArguments(getIntent()));
                addFragment(f, "ROOT");
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    protected abstract Fragment createRootFragment();

    /**
     * Subclasses may override this to use another layout, which the tablet sizing expects to
     * contain a view_Container view.
     */
    protected int getLayoutResId() {
        return R.layout.activity_singlepane_empty;
    }
}
