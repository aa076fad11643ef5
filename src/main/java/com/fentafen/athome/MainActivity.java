package com.fentafen.athome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.fentafen.AtHome.R;
import com.fentafen.athome.fragments.AccountDrawerFragment;
import com.fentafen.athome.fragments.FileAnExtensionFragment2;
import com.fentafen.athome.fragments.HelpCenterFragment;
import com.fentafen.athome.fragments.IntermediateFragment;
import com.fentafen.athome.fragments.InterstitialPageFragment;
import com.fentafen.athome.fragments.NavigationDrawerFragment;
import com.fentafen.athome.fragments.Notifications.NotificationListActivity;
import com.fentafen.athome.fragments.WebviewFragment;
import com.fentafen.athome.util.AbsBaseActivity;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AppPreferences;
import com.fentafen.athome.util.ItemFilter;
import com.fentafen.athome.util.LoadingDialogFragment;
import com.fentafen.athome.util.NavMenuItem;
import com.fentafen.athome.util.StringHolder;
import com.normerel.sdk.NormeRel;
import com.salesforce.android.chat.ui.internal.chatfeed.ChatFeedActivityDelegate;
import com.salesforce.android.service.common.utilities.intents.SessionManager;

import app.analytics.ErrorReporter;
import app.biometric.BiometricFaceFragment;
import app.biometric.BiometricSuccessFragment;
import app.callback.IntermediateCallback;
import app.home.HomePageFragment;
import app.main.MainActivityViewModel;
import app.repository.AppRepository;
import app.repository.StateFlags;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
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
    private static final String TAG_EXTENSION = "FileAnExtSecondScreen";
    private static final int REQUEST_DDO = 1110;
    private static final int REQUEST_INTERSTITIAL = 1112;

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
    /** The repository's streams the main screen follows while it lives. */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    private NavigationDrawerFragment interviewMenu;
    /** The home on the screen was made before a sign-in (the guest home), so the first sign-in brings it forward. */
    private boolean guestHome;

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
        viewModel.getUserLiveData().observe(this, user -> showDashboard());
        subscriptions.add(AppRepository.INSTANCE.getPageScriptSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openTaxes, ErrorReporter::report));
        // the server refused the session (401/403): it ends as a time-out does
        subscriptions.add(AppRepository.INSTANCE.getRefreshFlow().observeOn(AndroidSchedulers.mainThread())
                .subscribe(refused -> sendBroadcast(new Intent("com.fentafen.AtHome.restart")), ErrorReporter::report));
        // the mobile config failed: the page, which waits for it, stays blank until the retry brings it
        AppRepository.INSTANCE.getLoadingLiveData().observe(this, this::onConfigFailed);
        // the face screen and its success page in the tax web view come before the dashboard
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f instanceof BiometricFaceFragment || f instanceof BiometricSuccessFragment) {
                    MobileApplication.post(MainActivity.this::showDashboard);
                }
            }

            /** A home made while signed out (after the notification opt-in) is the guest home: the repository builds its pods. */
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof HomePageFragment) {
                    guestHome = !StateFlags.instance.isSignedInWithoutPrompt();
                    if (guestHome) {
                        AppRepository.INSTANCE.refreshHome();
                    }
                }
            }
        }, true);
        subscriptions.add(AppRepository.INSTANCE.getCartSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe(signal -> openCart(), ErrorReporter::report));
        findViewById(R.id.drawer_button).setOnClickListener(v -> openMainMenu());
        findViewById(R.id.help_button).setOnClickListener(v -> showHelpCenter());
        // the interview menu (the sections the page's tax-type call sent) opens from the page's title
        interviewMenu = new NavigationDrawerFragment();
        ((ViewGroup) findViewById(R.id.navigation_drawer)).addView(interviewMenu.createDrawerView(this));
        findViewById(R.id.toolbar_title).setOnClickListener(v -> toggleInterviewMenu());
        try {
            AnalyticsHelper.INSTANCE.startAnalytics(this);
        } catch (LinkageError e) {
            // The App Center secrets live in the native key library; without it nothing is sent.
            AnalyticsHelper.INSTANCE.logWarning(getScreenName(), "analytics not started", e);
        }
        if (savedInstanceState == null) {
            showFragment(new WebviewFragment(), TAG_MAIN, R.id.root_container);
        }
        openRequested();
    }

    /** MainActivity is singleTask: a launcher shortcut or a notification reaches the running main screen here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openRequested();
    }

    /** What the start asked for: a launcher shortcut's screen, or the page a push names in its redirect extra. */
    private void openRequested() {
        String shortcut = StringHolder.INSTANCE.getValue();
        if ("signin".equals(shortcut)) {
            StringHolder.INSTANCE.setValue(null);
            // once the tax web view above is in place
            MobileApplication.post(this::showSignIn);
        } else if ("efile_quick_look".equals(shortcut)) {
            StringHolder.INSTANCE.setValue(null);
            startActivity(new Intent(this, SingleWindowActivity.class));
        }
        String redirect = getIntent().getStringExtra("redirect");
        if (redirect != null) {
            getIntent().removeExtra("redirect");
            // a drawer item's screen, or else the tax page's destination
            MobileApplication.post(() -> {
                if (!accept(redirect)) {
                    navigateTo(redirect);
                }
            });
        }
    }

    /** The retry dialog asks for the mobile config again; the web view loads the login page once it is in. */
    private void onConfigFailed(Boolean failed) {
        if (Boolean.TRUE.equals(failed)) {
            showConnectionErrorDialog((dialog, which) -> {
                AppRepository.INSTANCE.getLoadingLiveData().setValue(false);
                AppRepository.INSTANCE.fetchApplicationSettings();
            });
        }
    }

    // ---- fragments ----

    /**
     * The signed-in user's data arrived: the dashboard (once) over the tax web view; its pods follow the data. A face
     * screen or its success page in the web view is seen first: the dashboard comes when it closes.
     */
    private void showDashboard() {
        WebviewFragment main = getMainFragment();
        FragmentManager pages = main != null && main.isAdded() ? main.getChildFragmentManager() : null;
        if (pages != null && (pages.findFragmentByTag("BiometricPage") != null || pages.findFragmentByTag("BiometricSuccessPage") != null)) {
            return;
        }
        if (!StateFlags.instance.isSignedInWithoutPrompt()) {
            return;
        }
        HomePageFragment home = getContentFragment();
        if (home == null) {
            addFragment(new HomePageFragment(), "homePageFragment");
        } else if (guestHome && main != null && !getSupportFragmentManager().isStateSaved()) {
            // the guest home, put aside for the login page, becomes the signed-in user's dashboard
            guestHome = false;
            getSupportFragmentManager().beginTransaction().hide(main).show(home).commit();
        }
    }

    /**
     * The fragment the user sees on top: the dashboard may have stepped aside for the tax page (openTaxes) without
     * leaving the stack, and then the page is what a panel hides and shows again when it closes.
     */
    @Override
    public Fragment getTopFragment() {
        Fragment top = super.getTopFragment();
        WebviewFragment main = getMainFragment();
        return top instanceof HomePageFragment && top.isHidden() && main != null ? main : top;
    }

    /** The repository's navigation for the tax web view (a dashboard tap): the web view comes forward and goes there. */
    public void openTaxes(String url) {
        WebviewFragment main = showTaxPage();
        if (main == null) {
            return;
        }
        main.loadUrl(url);
    }

    /** The tax web view comes forward over the dashboard; null while there is none. */
    private WebviewFragment showTaxPage() {
        WebviewFragment main = getMainFragment();
        HomePageFragment home = getContentFragment();
        if (main != null && home != null && !home.isHidden() && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().hide(home).show(main).commit();
        }
        return main;
    }

    /** The repository's cart signal (a dashboard tap for an online-assist or linked return): the cart, as the page prices it. */
    private void openCart() {
        WebviewFragment main = getMainFragment();
        if (main != null) {
            main.openPricePreview(1101);
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.dispose();
        super.onDestroy();
    }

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

    /** Back takes the top fragment off at once, so that what the screen adds next (the opt-in's home) goes over the page. */
    @Override
    public boolean handleBack() {
        boolean handled = super.handleBack();
        if (!getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().executePendingTransactions();
            dropRemovedFragments();
        }
        return handled;
    }

    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved()) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // AbsBaseActivity's stack forgets them too (getContentFragment, getHelpCenterFragment)
            dropRemovedFragments();
        }
    }

    /** Takes off a fragment that showFragment put over others: popping its entry shows again what it hid. */
    private void removeFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null && !fm.isStateSaved()) {
            fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            dropRemovedFragments();
        }
    }

    // ---- help center ----

    public void showHelpCenter() {
        closeDrawer();
        closeInterviewMenu();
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

    /** A help page's link: a script for the tax page, which comes forward. */
    @Override
    public void onLinkSelected(String str) {
        closeHelp();
        if (str != null) {
            openTaxes("javascript:" + str);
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

    /** Opens the live chat: the chat feed screen requests the chat and shows the queue and the messages. */
    public void startSalesforceChat() {
        // the service may ask for the interstitial page first; its Join queue comes back to onActivityResult
        viewModel.checkInterstitialPage(show -> {
            if (show) {
                startActivityForResult(new Intent(this, BlockActivity.class)
                        .putExtra("classname", InterstitialPageFragment.class.getName()), REQUEST_INTERSTITIAL);
            } else {
                openChatFeed();
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    private void openChatFeed() {
        startActivity(ChatFeedActivityDelegate.createIntent(this, new SessionManager()));
        viewModel.setChatActive(true);
    }

    public boolean isChatActive() {
        return AppRepository.INSTANCE.isChatEnabled() && getHelpCenterFragment() == null && currentPage.contains("Chat");
    }

    public boolean isConfidentialModeEnabled() {
        return NormeRel.connectionState() instanceof NormeRel.ConnectionState.Connected;
    }

    // ---- drawer and navigation ----

    /** Opens the account drawer over what is shown (AbsBaseActivity.showFragment puts it in root_container), or closes it. */
    public void openMainMenu() {
        if (!navigationEnabled) {
            return;
        }
        if (isDrawerOpen()) {
            closeDrawer();
            return;
        }
        closeHelp();
        closeInterviewMenu();
        showFragment(new AccountDrawerFragment(), TAG_DRAWER, R.id.root_container);
    }

    public boolean isDrawerOpen() {
        return getSupportFragmentManager().findFragmentByTag(TAG_DRAWER) != null;
    }

    public void closeDrawer() {
        removeFragment(TAG_DRAWER);
    }

    /** The interview menu beside the page, with the sections the page's last tax-type call sent. */
    public void toggleInterviewMenu() {
        View menu = findViewById(R.id.navigation_drawer);
        if (menu.getVisibility() == View.VISIBLE) {
            closeInterviewMenu();
            return;
        }
        closeDrawer();
        closeHelp();
        interviewMenu.getAdapter().onDataRefresh();
        menu.setVisibility(View.VISIBLE);
    }

    private void closeInterviewMenu() {
        findViewById(R.id.navigation_drawer).setVisibility(View.GONE);
    }

    /**
     * A drawer item's tag: opens its screen; an interview menu item takes the page to its section; other texts are
     * addresses for the tax page.
     */
    @Override
    public boolean accept(Object item) {
        closeDrawer();
        closeInterviewMenu();
        if (item instanceof NavMenuItem) {
            navigateTo(((NavMenuItem) item).getId());
            return true;
        }
        if (item instanceof String && openDrawerItem((String) item)) {
            return true;
        }
        WebviewFragment main = getMainFragment();
        if (item instanceof String && main != null && isPageAddress((String) item)) {
            main.loadUrl((String) item);
            return true;
        }
        return false;
    }

    private static boolean isPageAddress(String item) {
        return item.startsWith("javascript:") || item.startsWith("http") || item.startsWith("../") || item.startsWith("/");
    }

    private boolean openDrawerItem(String tag) {
        switch (tag) {
            case "feedback":
                openInBlock(com.fentafen.athome.fragments.FeedbackFragment.class);
                return true;
            case "contactus":
                openInBlock(com.fentafen.athome.fragments.ContactUsFragment.class);
                return true;
            case "deviceinfo":
                try {
                    com.fentafen.athome.util.ExternalLinkOpener.INSTANCE.showDeviceInfo(this);
                } catch (Exception e) {
                    AnalyticsHelper.INSTANCE.logWarning(getScreenName(), "device info", e);
                }
                return true;
            case "myblock":
                com.fentafen.athome.util.ExternalLinkOpener.INSTANCE.openMyBlock(this);
                return true;
            case "previoustaxes":
                com.fentafen.athome.util.ExternalLinkOpener.INSTANCE.showExternalLink(
                        com.fentafen.athome.util.UrlProvider.INSTANCE.getLink("previousTaxesLinkProd"), this, null);
                return true;
            case "efile-quicklook":
                startActivity(new Intent(this, SingleWindowActivity.class));
                return true;
            case "quick-access":
                startActivity(new Intent(this, QuickAccessActivity.class));
                return true;
            case "notification_settings":
                startActivity(new Intent(this, NotificationSettingsActivity.class));
                return true;
            case "signin-settings":
                showSignIn();
                return true;
            case "signout":
                com.fentafen.athome.util.ExternalLinkOpener.INSTANCE.confirmSignOut(this, () -> runOnUiThread(this::handleRestart));
                return true;
            case "messages-settings":
                startActivity(new Intent(this, NotificationListActivity.class));
                return true;
            case "accountsettings":
            case "datasecurity":
            case "privacy":
            case "legal":
                // pages of the tax site, reached through its navigation
                navigateTo(tag);
                return true;
            default:
                return false;
        }
    }

    private void openInBlock(Class<?> fragment) {
        startActivity(new Intent(this, BlockActivity.class).putExtra("classname", fragment.getName()));
    }

    @Override
    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        findViewById(R.id.drawer_button).setEnabled(enabled);
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        findViewById(R.id.drawer_button).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            // shown again (the dashboard), usable again: the opt-in turned it off
            updateNavigationState();
        }
    }

    @Override
    public void setToolbarEnabled(boolean enabled) {
        findViewById(R.id.toolbar).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void updateNavigationState() {
        setNavigationEnabled(!AppPreferences.INSTANCE.isFromFileAnExtensionIntroScreen());
    }

    /** The tax page goes to a destination of its navigation, and comes forward. */
    public void navigateTo(String destination) {
        openTaxes("javascript:IpadAppSupport.Navigation.navigateTo('" + destination + "');");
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

    /** The extension's intro screen; choosing to file leads the tax page to the extension form. */
    public void showFileAnExtension() {
        startActivity(new Intent(this, FileAnExtensionActivity.class)
                .putExtra("classname", com.fentafen.athome.fragments.FileAnExtensionFragment.class.getName())
                .putExtra("title", getString(R.string.file_extension)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // set by the intro screen's Next: the extension's second screen gives way to the page's form
        if (AppPreferences.INSTANCE.getBoolean("isFileAnExtensionSelected", false)) {
            AppPreferences.INSTANCE.setFileAnExtensionSelected(false);
            removeFragment(TAG_EXTENSION);
            navigateTo("fileextension");
        }
        // set by Contact us' app feedback, signed in: the page shows its feedback survey
        if (getMainFragment() != null && AppPreferences.INSTANCE.getBoolean("isShowZalbetia", false)) {
            AppPreferences.INSTANCE.putBoolean("isShowZalbetia", false);
            showTaxPage().loadUrlWithTracking("javascript:PageActions.ShowZalbetiaSurvey();");
        }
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

    /** Called from the page's bridge thread; the reload and the landing page run on the UI thread. */
    public void onTprSubmitted() {
        runOnUiThread(() -> {
            tprUpsellVisible = false;
            refreshMainView();
            // the return went on to the web office: the landing page says where to go on from here
            startActivityForResult(new Intent(this, DDOLandingPageActivity.class).putExtra("TPRDWOPage", true), REQUEST_DDO);
        });
    }

    /**
     * The pop-up call (AbsBaseActivity.openPopUpCall) answers the tax web view that opened it, not the dashboard on
     * top; the interstitial page's Join queue opens the chat; the landing page's options link goes back to the
     * sign-in page, or signs out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebviewFragment main = getMainFragment();
        if (requestCode == 1013 && main != null && getTopFragment() != main) {
            main.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_INTERSTITIAL && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("InterstitialPage", false)) {
            openChatFeed();
        }
        if (requestCode == REQUEST_DDO && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("shouldSignOut", false)) {
                handleRestart();
            } else if (data.getBooleanExtra("reloadLoginPage", false)) {
                showSignIn();
            }
        }
    }

    public void setLearnMoreOpen(boolean open) {
        learnMoreOpen = open;
    }

    public void setOnBoardingShown(boolean shown) {
        onBoardingShown = shown;
    }

    /**
     * The notification opt-in over the tax web view: its app-launch flow while signed out, its PI flow (the web
     * client, leaving the personal-info summary) while signed in.
     */
    public void showNotificationOptIn(boolean fromPIScreen) {
        IntermediateFragment optIn = new IntermediateFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromPIScreen", fromPIScreen);
        optIn.setArguments(args);
        addFragment(optIn, "IntermediateFragment");
    }

    /** At launch, signed out, the opt-in comes first until a choice on it is kept. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null && StateFlags.instance.isSignedOut()
                && AppConfig.INSTANCE.shouldShowIntermediateScreen()) {
            showNotificationOptIn(false);
        }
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
            // signed in through the page: no credential prompt is pending any more; the page's device-info call then
            // loads the user's data (WebviewFragment.sendDeviceInfo)
            StateFlags.instance.setPromptPending(false);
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
