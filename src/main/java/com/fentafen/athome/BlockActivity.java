/*
 * Hosts one fragment whose class name arrives in the launching intent, and reshapes the shared
 * toolbar from boolean intent extras before that fragment is created. createRootFragment runs the
 * layout helpers in a fixed order, then applies the OCR and upsell overrides, then builds the
 * fragment by reflection and hands it upsell arguments. Results for the caller come from setResult
 * in setAlertDialogResult and in the close button, and the last call before finish is the one that
 * counts. launchSaveDialog stores text in exportText and opens a document picker under request
 * code 1009, and onActivityResult writes that text to the chosen Uri. Permission grants go on to
 * the top fragment when it is an AbsBaseFragment.
 */
package com.fentafen.athome;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.analytics.ErrorReporter;

import com.fentafen.AtHome.R;
import com.fentafen.athome.fragments.AbsBaseFragment;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AppPreferences;
import com.fentafen.athome.util.SinglePaneActivity;

import java.io.FileOutputStream;

public class BlockActivity extends SinglePaneActivity {
    /**
     * Both flags are read from the intent in createRootFragment before instantiateFragment runs,
     * and instantiateFragment relies on upsell already being set by then.
     */
    boolean plusUpsell = false;
    boolean upsell = false;
    /**
     * Holds the text between launchSaveDialog and the picker result. If no save was started, the
     * write sends the empty string.
     */
    private String exportText = "";


    /**
     * Sets a result only when the caller passed the extra. true gives RESULT_OK with the flag
     * echoed back, and false gives RESULT_CANCELED with an empty intent. A later setResult, such
     * as the one from the close button, replaces this one.
     */
    private void setAlertDialogResult() {
        if (getIntent().hasExtra("shouldShowAlertDialogOnExit")) {
            Intent resultIntent = new Intent();
            if (getIntent().getBooleanExtra("shouldShowAlertDialogOnExit", false)) {
                resultIntent.putExtra("shouldShowAlertDialogOnExit", true);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, resultIntent);
            }

        }
    }

    /**
     * Opens the Uri in write mode and writes exportText encoded with the platform default charset.
     * Try-with-resources closes the stream before the descriptor. Any exception is logged and
     * swallowed, so callers get no signal that the write failed.
     */
    private void writeToUri(Uri uri) {
        try (ParcelFileDescriptor pfd = getContentResolver().
                openFileDescriptor(uri, "w")) {
            try (FileOutputStream fileOutputStream =
                         new FileOutputStream(pfd.getFileDescriptor())) {
                fileOutputStream.write(exportText.getBytes());
            }
        } catch (Exception e) {
            AnalyticsHelper.instance.logError(e);
        }
    }

    /**
     * Returns null when the name is null, names no class, is not a Fragment, or lacks a public
     * no-argument constructor, because each of these throws inside the try and is reported.
     * Arguments are attached only if the intent has either upsell extra. With isUpsell present but
     * false, upsell is false and the fragment receives isPlusUpsell instead.
     */
    private Fragment instantiateFragment(String classname) {
        Fragment rootFragment = null;
        try {
            AnalyticsHelper.instance.log(this.getScreenName(), "classname=" + classname);
            Class<?> rootClass = Class.forName(classname);
            rootFragment = (Fragment) rootClass.newInstance();
            if (rootFragment != null && (getIntent().hasExtra("isUpsell") || getIntent().hasExtra("isPlusUpsell"))) {
                Bundle bundle = new Bundle();
                if (upsell) {
                    bundle.putBoolean("isUpsell", true);
                } else {
                    bundle.putBoolean("isPlusUpsell", true);
                }
                rootFragment.setArguments(bundle);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return rootFragment;
    }

    @Override
    protected void onPermissionGrantedLocation() {
        // Forwarded only when the top fragment extends AbsBaseFragment, so other fragments never
        // see the grant.
        if (this.getTopFragment() instanceof AbsBaseFragment) {
            ((AbsBaseFragment) this.getTopFragment()).onPermissionGrantedLocation();
        }
    }

    @Override
    protected void onPermissionGrantedStorage() {
        if (this.getTopFragment() instanceof AbsBaseFragment) {
            ((AbsBaseFragment) this.getTopFragment()).onPermissionGrantedStorage();
        }
    }


    @Override
    protected Fragment createRootFragment() {
        String classname = this.getIntent().getStringExtra("classname");

        // Order matters here. applyPreviewCartLayout may set the toolbar VISIBLE, and
        // hideToolbarIfRequested runs later so its GONE wins. applyTaxProInfoTitle may hide the
        // title that applyTopBarTitle then shows again when a title extra is present.
        applyPreviewCartLayout();
        setAlertDialogResult();
        applyBackButtonVisibility();
        applyTaxProInfoTitle();
        applyTopBarTitle();
        setupCloseButton();
        hideToolbarIfRequested();

        // For OCR launches the toolbar height is fixed at 65 dp, converted to pixels by AppConfig,
        // and the logo is removed.
        if (this.getIntent().getBooleanExtra("isFromOcr", false)) {
            RelativeLayout layout = findViewById(R.id.toolbar);
            layout.getLayoutParams().height = AppConfig.instance.dpToPx(65);
            ImageView backbtn = (ImageView) findViewById(R.id.chevron_left);
            backbtn.setImageDrawable(ContextCompat.getDrawable(this, 2131230959));
            findViewById(R.id.block_logo).setVisibility(View.GONE);
        }

        // Hide back button and shadow for Upsell Screens
        plusUpsell = getIntent().getBooleanExtra("isPlusUpsell", false);
        upsell = getIntent().getBooleanExtra("isUpsell", false);
        // Runs after setupCloseButton, so on upsell screens the close listener is replaced by
        // finishActivity. That listener finishes without setting the TPRUpsell or feedback
        // results.
        if (upsell || plusUpsell) {
            findViewById(R.id.button_back).setVisibility(View.GONE);
            findViewById(R.id.divider_view_below_toolbar).setVisibility(View.GONE);
            findViewById(R.id.button_close).setVisibility(View.VISIBLE);
            findViewById(R.id.button_close).setOnClickListener(this::finishActivity);
            findViewById(R.id.toolbar).setElevation(0);
        }

        // May return null, in which case no fragment is created from the classname extra.
        return instantiateFragment(classname);
    }

    private void hideToolbarIfRequested() {
        boolean shouldHideToolbar = this.getIntent().getBooleanExtra("shouldHideToolbar", false);
        if (shouldHideToolbar) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

    private void applyPreviewCartLayout() {
        boolean isPreviewCart = this.getIntent().getBooleanExtra("isPreviewCart", false);
        if (isPreviewCart) {
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.divider_view_below_toolbar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method-reference target for the upsell close button. The View argument is unused but
     * required by the OnClickListener signature.
     */
    private void finishActivity(View view) {
        finish();
    }

    private void applyBackButtonVisibility() {
        boolean shouldHideBackButton = this.getIntent().getBooleanExtra("shouldHideBackButton", false);
        if (shouldHideBackButton) {
            findViewById(R.id.button_back).setVisibility(View.GONE);
        } else {
            findViewById(R.id.button_back).setVisibility(View.VISIBLE);
        }
    }

    private void setupCloseButton() {
        boolean shouldShowCloseButton = this.getIntent().getBooleanExtra("shouldShowCloseButton", false);
        if (shouldShowCloseButton) {
            findViewById(R.id.button_close).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_view_below_toolbar).setVisibility(View.GONE);
            findViewById(R.id.toolbar).setElevation(0);
            findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getIntent().getBooleanExtra("isTPRUpSell", false)) {

                    } else if (getIntent().getBooleanExtra("isLearnMore", false)) {

                    }

                    // If both TPRUpsell and chat_feedback are set, the second setResult replaces
                    // the first, so the caller receives only GiveFeedback.
                    if (getIntent().getBooleanExtra("TPRUpsell", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("refreshTaxes", true);
                        intent.putExtra("isTPRUpsell", true);
                        setResult(Activity.RESULT_OK, intent);
                    }

                    if (getIntent().getBooleanExtra("chat_feedback", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("GiveFeedback", true);
                        setResult(Activity.RESULT_OK, intent);
                        // Stores the click time as epoch milliseconds in string form.
                        AppPreferences.instance.putString("prefsendFeedbackLastClick", String.valueOf(System.currentTimeMillis()));
                    }
                    finish();
                }

            });
        } else {
            findViewById(R.id.button_close).setVisibility(View.GONE);
        }
    }

    private void applyTaxProInfoTitle() {
        boolean isTaxProInfo = this.getIntent().getBooleanExtra("isTaxProInfo", false);
        if (isTaxProInfo) {
            findViewById(R.id.tax_pro_go_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tax_pro_go_title).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same view as applyTaxProInfoTitle. A non-null title makes it visible even when
     * isTaxProInfo is false, unless shouldHideTopBar is true.
     */
    private void applyTopBarTitle() {
        boolean shouldHideTopBar = this.getIntent().getBooleanExtra("shouldHideTopBar", false);
        if (!shouldHideTopBar) {
            String title = this.getIntent().getStringExtra("title");
            if (title != null) {
                TextView textView = findViewById(R.id.tax_pro_go_title);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getIntent().getStringExtra("title"));

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only request code 1009 with RESULT_OK triggers a write. super runs for every result so
        // that other handlers still see theirs.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                writeToUri(uri);
            }
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preview-cart screens replace the default transition with vertical slide animations on
        // both pause and resume.
        if (getIntent().getBooleanExtra("isPreviewCart", false)) {
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart follows a stop, so with quickerSupport the activity closes as soon as the user
        // comes back to it.
        if (getIntent().getBooleanExtra("quickerSupport", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isPreviewCart = this.getIntent().getBooleanExtra("isPreviewCart", false);
        if (isPreviewCart) {
            overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
        }
    }

    /**
     * exportText is set before the picker starts so that onActivityResult can write it. The
     * suggested file name comes from getDefaultFileName and the MIME type is plain text.
     */
    public void launchSaveDialog(String text) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, getDefaultFileName());
        exportText = text;
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, text.getBytes());
        startActivityForResult(intent, 1009);
    }

    private String getDefaultFileName() {
        return "ChatConversationHistory";
    }
}
