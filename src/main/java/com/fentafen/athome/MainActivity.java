package com.fentafen.athome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.fentafen.AtHome.R;
import com.fentafen.athome.fragments.AccountDrawerFragment;
import com.fentafen.athome.fragments.FileAnExtensionFragment2;
import com.fentafen.athome.fragments.HelpCenterFragment;
import com.fentafen.athome.fragments.WebviewFragment;
import com.fentafen.athome.util.AbsBaseActivity;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppPreferences;
import com.fentafen.athome.util.ItemFilter;
import com.fentafen.athome.util.LoadingDialogFragment;
import com.fentafen.athome.util.StringHolder;
import com.normerel.sdk.NormeRel;

import app.callback.IntermediateCallback;
import app.main.MainActivityViewModel;
import app.repository.AppRepository;
import listeners.LoadingListener;

/**
 * The main screen: the tax WebView ("My Taxes") in the root container, the help center and other
 * panels in the overlay container, the account drawer, and the header. The fragments and the
 * WebView client reach it for navigation, panels, the loader and the session restart.
 */
public class MainActivity extends AbsBaseActivity implements ItemFilter, HelpCenterFragment.HelpLinkListener,
        LoadingListener, IntermediateCallback {

    private static final String TAG_MAIN = "mainFragment";
    private static final String TAG_HELP = "helpCenter";
    private static final String TAG_GEN_AI = "genAi";
    private static final String TAG_DRAWER = "accountDrawer";
    private static final String TAG_LOADER = "loginOverlay";

    private MainActivityViewModel viewModel;
    private LoadingDialogFragment loginOverlay;
    private Runnable pendingBackAction;
    private boolean atpOutcomeVisible;
    private boolean tprUpsellVisible;
    private boolean learnMoreOpen;
    private boolean navigationEnabled = true;
    private boolean onBoardingShown;
    private String currentPage = "";
    private int unreadCount;

    @Override
    protected String getScreenName() {
        return "MainActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        viewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        findViewById(R.id.drawer_button).setOnClickListener(v -> openMainMenu());
        findViewById(R.id.help_button).setOnClickListener(v -> showHelpCenter());
        try {
            AnalyticsHelper.INSTANCE.startAnalytics(this);
        } catch (LinkageError e) {
            // The App Center secrets live in the native key library; without it nothing is sent.
            AnalyticsHelper.INSTANCE.logWarning(getScreenName(), "analytics not started", e);
        }
        if (savedInstanceState == null) {
            showFragment(new WebviewFragment(), TAG_MAIN, R.id.root_container);
        }
        // the web view loads the login page once the mobile config's settings (its tax year) are in
        AppRepository.INSTANCE.fetchApplicationSettings();
        String shortcut = StringHolder.INSTANCE.getValue();
        if ("signin".equals(shortcut)) {
            StringHolder.INSTANCE.setValue(null);
            showSignIn();
        } else if ("efile_quick_look".equals(shortcut)) {
            StringHolder.INSTANCE.setValue(null);
            startActivity(new Intent().setClassName(this, "com.fentafen.athome.SingleWindowActivity"));
        }
    }

    // ---- fragments ----

    public WebviewFragment getHomeFragment() {
        return getMainFragment();
    }

    /** The assistant panel, a second WebView fragment, or null while it is closed. */
    public WebviewFragment getGenAiFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_GEN_AI);
        return f instanceof WebviewFragment ? (WebviewFragment) f : null;
    }

    /** The loader over the sign-in, or null while it has never been shown. */
    public LoadingDialogFragment getLoginOverlay() {
        return loginOverlay;
    }

    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void removeFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null && !fm.isStateSaved()) {
            fm.beginTransaction().remove(f).commit();
        }
    }

    // ---- help center ----

    public void showHelpCenter() {
        if (getHelpCenterFragment() == null) {
            showFragment(new HelpCenterFragment(), TAG_HELP, R.id.help_fragment_overlay);
        }
        findViewById(R.id.help_fragment_overlay).setVisibility(View.VISIBLE);
    }

    public void openHelpCenterHome() {
        showHelpCenter();
    }

    public void showContextualHelp(String namespace, String page) {
        showHelpCenter();
        HelpCenterFragment help = getHelpCenterFragment();
        if (help != null) {
            help.updateUrl(namespace + "/" + page);
        }
    }

    public void closeHelp() {
        removeFragment(TAG_HELP);
        findViewById(R.id.help_fragment_overlay).setVisibility(View.GONE);
    }

    public void closeHelpCenter() {
        closeHelp();
    }

    @Override
    public void onLinkSelected(String str) {
        closeHelp();
        WebviewFragment main = getMainFragment();
        if (main != null && str != null) {
            main.loadUrl(str);
        }
    }

    // ---- assistant, chat and co-browse ----

    public void openCoPilotPanel() {
        if (getGenAiFragment() == null) {
            showFragment(new WebviewFragment(), TAG_GEN_AI, R.id.help_fragment_overlay);
        }
        findViewById(R.id.help_fragment_overlay).setVisibility(View.VISIBLE);
    }

    public boolean isGenAiOpen() {
        return getGenAiFragment() != null;
    }

    public void closeGenAi() {
        removeFragment(TAG_GEN_AI);
        findViewById(R.id.help_fragment_overlay).setVisibility(View.GONE);
    }

    public void openChat() {
        startSalesforceChat();
    }

    /** Starts the live chat in the main WebView's page. */
    public void startSalesforceChat() {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.loadUrl("javascript:StartChat();");
        }
        viewModel.setChatActive(true);
    }

    public boolean isChatActive() {
        return AppRepository.INSTANCE.isChatEnabled() && getHelpCenterFragment() == null && currentPage.contains("Chat");
    }

    public boolean isConfidentialModeEnabled() {
        return NormeRel.connectionState() instanceof NormeRel.ConnectionState.Connected;
    }

    // ---- drawer and navigation ----

    public void openMainMenu() {
        if (!navigationEnabled) {
            return;
        }
        showFragment(new AccountDrawerFragment(), TAG_DRAWER, R.id.help_fragment_overlay);
        findViewById(R.id.help_fragment_overlay).setVisibility(View.VISIBLE);
    }

    public boolean isDrawerOpen() {
        return getSupportFragmentManager().findFragmentByTag(TAG_DRAWER) != null;
    }

    public void closeDrawer() {
        removeFragment(TAG_DRAWER);
        findViewById(R.id.help_fragment_overlay).setVisibility(View.GONE);
    }

    @Override
    public boolean accept(Object item) {
        closeDrawer();
        if ("quick-access".equals(item)) {
            startActivity(new Intent(this, QuickAccessActivity.class));
            return true;
        }
        WebviewFragment main = getMainFragment();
        if (item instanceof String && main != null) {
            main.loadUrl((String) item);
            return true;
        }
        return false;
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        findViewById(R.id.drawer_button).setEnabled(enabled);
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        findViewById(R.id.drawer_button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setToolbarEnabled(boolean enabled) {
        findViewById(R.id.toolbar).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void updateNavigationState() {
        setNavigationEnabled(!AppPreferences.INSTANCE.isFromFileAnExtensionIntroScreen());
    }

    public void navigateTo(String destination) {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.loadUrl("javascript:IpadAppSupport.Navigation.navigateTo('" + destination + "');");
        }
    }

    public void showHomeScreen() {
        closeDrawer();
        closeHelp();
        clearBackStack();
    }

    public void showHomeTab() {
        showHomeScreen();
    }

    public void refreshMainView() {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.reloadPage();
        }
    }

    public void showSignIn() {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.restartLogin(false);
        }
    }

    public void showFileAnExtension() {
        navigateTo("fileextension");
    }

    public void resumeTaxes() {
        clearBackStack();
        navigateTo("m53");
    }

    // ---- header ----

    public void setScreenTitle(String title) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    /** The page's help topic ("CommonQuestions,<page>"): an open help center follows it. */
    public void updateHeader(String header) {
        HelpCenterFragment help = getHelpCenterFragment();
        if (help != null) {
            help.updateUrl(header);
        }
    }

    public void setCurrentPage(String page) {
        currentPage = page == null ? "" : page;
    }

    public void updateNotificationCount(int count) {
        setUnreadCount(count);
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
        TextView badge = findViewById(R.id.notif_count);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        AccountDrawerFragment.sendBadgeCount(this, count);
    }

    // ---- panels shown over the WebView ----

    public boolean isAtpOutcomeVisible() {
        return atpOutcomeVisible;
    }

    public void setAtpOutcomeVisible(boolean visible) {
        atpOutcomeVisible = visible;
    }

    public boolean isTprUpsellVisible() {
        return tprUpsellVisible;
    }

    public void setTprUpsellVisible(boolean visible) {
        tprUpsellVisible = visible;
    }

    public void onTprSubmitted() {
        tprUpsellVisible = false;
        refreshMainView();
    }

    public void setLearnMoreOpen(boolean open) {
        learnMoreOpen = open;
    }

    public void setOnBoardingShown(boolean shown) {
        onBoardingShown = shown;
    }

    // ---- loader ----

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            FragmentManager fm = getSupportFragmentManager();
            if (loginOverlay == null) {
                loginOverlay = new LoadingDialogFragment();
            }
            if (!fm.isStateSaved() && !loginOverlay.isAdded()) {
                loginOverlay.show(fm, TAG_LOADER);
            }
        } else {
            hideLoader();
        }
    }

    public void hideLoader() {
        if (loginOverlay != null && loginOverlay.isAdded()) {
            loginOverlay.dismissAllowingStateLoss();
        }
    }

    // ---- steps called by the WebView client ----

    /** Shows the rate-the-app sheet of the given kind ("FinalAccuracy", …). */
    public void showRateAppSheet(String kind) {
        AppPreferences.INSTANCE.putString("rateAppKind", kind);
        addFragment(new app.home.RateAppFragment(), "RateApp" + kind);
    }

    /** The page reported a successful login. */
    public void onLoginSuccess(boolean success) {
        hideLoader();
        if (success) {
            viewModel.loadUserData();
        }
    }

    /** The page lost its connection: show the retry dialog, which reloads the page. */
    public void onNoConnection() {
        showConnectionErrorDialog((dialog, which) -> refreshMainView());
    }

    /** First step of a biometric sign-in: the biometric offer page is no longer needed. */
    public void removeBiometricPage() {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.hideBiometricPage();
        }
    }

    /** Shows the biometric success banner. */
    public void showBiometricSuccessPage() {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.showBiometricSuccess();
        }
    }

    // ---- back, exit and restart ----

    public boolean hasPendingBackAction() {
        return pendingBackAction != null;
    }

    public void handlePendingBackAction() {
        Runnable action = pendingBackAction;
        pendingBackAction = null;
        if (action != null) {
            action.run();
        }
    }

    public void onAppExit() {
        finishAffinity();
    }

    /** Restarts the session: the main WebView goes back to the login page. */
    public void handleRestart() {
        viewModel.clearUserSession();
        showHomeScreen();
        showSignIn();
    }

    public void restart() {
        handleRestart();
    }

    /** Saves a chat transcript through the system's document picker. */
    public void saveBlob(String blob) {
        Intent intent = new Intent(this, BlockActivity.class);
        intent.setAction(Intent.ACTION_CREATE_DOCUMENT);
        intent.putExtra("blob", blob);
        startActivity(intent);
    }
}
