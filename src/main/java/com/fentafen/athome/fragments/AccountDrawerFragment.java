/*
 * Builds and shows the account drawer's list of collapsible sections and handles the actions some
 * of its items trigger. DrawerAdapter rebuilds the list from scratch on each refresh: an account
 * section whose items depend on sign-in state, filing state and the biometric login flag, then
 * Tools and About sections. HeaderItem and DrawerItem each build their own rows. Only one header
 * is expanded at a time; the fragment field expandedHeader tracks which one. Each header's
 * expanded state is saved in AppPreferences under its title, so it survives the rebuild. Tags
 * passed to onItemTagSelected drive the badge-count broadcasts and the peek-token calls.
 */
package com.fentafen.athome.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentafen.AtHome.R;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.data.NotificationCache;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AppPreferences;
import com.fentafen.athome.util.LaunchDarklyManager;
import com.fentafen.athome.util.ListBaseAdapter;
import com.fentafen.athome.util.ViewFactory;
import app.repository.StateFlags;
import app.repository.UserDataManager;
import app.remote.TaxApiClient;
import transition.ChildVisibilityHelper;
import com.zalbetia.dxa.builder.prod.DXA;
import com.zalbetia.dxa.buildercommon.ZalbetiaDXA;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The key compared against each item's tag during a refresh; the matching item is marked selected.
 */
public class AccountDrawerFragment extends AbsDrawerFragment {
    private String selectedKey;

    @Override
    protected ListBaseAdapter createAdapter() {
        return new DrawerAdapter();
    }

    @Override
    protected void onItemTagSelected(Object tag) {
        // Handles only the five tags below; any other tag is ignored.
        if (tag.equals("iconbadge-plus")) {
            AppPreferences app = AppPreferences.INSTANCE;
            // The badge count is stored in preferences, so it survives restarts. For example, a
            // stored 2 becomes 3 and 3 is broadcast.
            int badgeCount = app.getInt("badge-count", 0);
            badgeCount++;
            app.putInt("badge-count", badgeCount);
            sendBadgeCount(getActivity(), badgeCount);
        } else if (tag.equals("iconbadge-reset")) {
            AppPreferences app = AppPreferences.INSTANCE;
            app.putInt("badge-count", 0);
            sendBadgeCount(getActivity(), 0);
        } else if (tag.equals("createpeektoken")) {
            // Token creation runs on the calling thread, while delete and get each start a new
            // background thread.
            TaxApiClient.INSTANCE.createPeekToken();
        } else if (tag.equals("deletepeektoken")) {
            new Thread(AccountDrawerFragment::deletePeekToken).start();
        } else if (tag.equals("getpeektoken")) {
            new Thread(AccountDrawerFragment::getPeekToken).start();
        }


    }


    /**
     * Rebuilds the drawer items in place; it does nothing if the adapter has not been created yet.
     */
    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().onDataRefresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reports a new screen on every configuration change, using getLogTag as the screen name;
        // requireNonNull fails fast if the tag is null.
        DXA.getInstance(requireActivity()).startNewScreen(Objects.requireNonNull(getLogTag()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen only when the fragment is actually shown, so resuming while the
        // drawer is hidden is not counted.
        if(isVisible()) {
            DXA.getInstance(requireActivity()).startNewScreen(Objects.requireNonNull(getLogTag()));
        }
    }
    /**
     * Broadcasts the badge count along with this package and its launcher activity class. If no
     * launcher activity is found, nothing is sent.
     */
    public static void sendBadgeCount(Context context, int unreadCount) {
        String launcherClassName = findLauncherActivity(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", unreadCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Get the launch activity of the application
     * @return the launch activity class name if found, otherwise null
     */
    public static String findLauncherActivity(Context context) {
        // Queries every MAIN/LAUNCHER activity on the device and returns the first one whose
        // package matches this app, ignoring case.
        PackageManager packageManager = context.getPackageManager();
        Intent queryIntent = new Intent(Intent.ACTION_MAIN);
        queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(queryIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                return resolveInfo.activityInfo.name;
        }
        return null;
    }


    private static void deletePeekToken(){
    }

    private static void getPeekToken() {
    }

    @Override
    public String getLogTag() {
        return "AccountDrawerFragment";
    }

    /**
     * Adapter whose items are HeaderItem objects; each header renders its own children as rows
     * inside itself.
     */
    class DrawerAdapter extends ListBaseAdapter {

        public DrawerAdapter() {
            // Fills the items in the constructor, so the list is populated as soon as the adapter
            // exists.
            onDataRefresh();
        }

        /**
         * Account section for a user signed in without a prompt. Previous Taxes needs a selected
         * filing type; Account Settings needs a selected filing type or a linked account; Quick
         * sign in needs the biometric login flag. Alerts, notification settings and Sign Out are
         * always added.
         */
        private void addAccountItems() {
            HeaderItem myAcct = new HeaderItem("My Account");
            items.add(myAcct);
            UserDataManager userDataManager = UserDataManager.INSTANCE;

            // Add Previous taxes item.
            if (userDataManager.isFilingTypeSelected()) {
                DrawerItem item = new DrawerItem("Previous Taxes", "previoustaxes");
                if (item.tag.equals(selectedKey)) {
                    item.markSelected();
                }
                myAcct.addChild(item);
            }

            //add account settings item
            if (userDataManager.isFilingTypeSelected() || userDataManager.isLinked()) {
                DrawerItem item = new DrawerItem("Account Settings", "accountsettings");
                if (item.tag.equals(selectedKey)) {
                    item.markSelected();
                }
                myAcct.addChild(item);
            }

            // Add quick access.
            if (LaunchDarklyManager.INSTANCE.isBiometricLoginEnabled()) {
                DrawerItem quickAccessItem = new DrawerItem(MobileApplication.getAppContext().getString(R.string.quick_sign_in), "quick-access");
                if (quickAccessItem.tag.equals(selectedKey)) {
                    quickAccessItem.markSelected();
                }
                myAcct.addChild(quickAccessItem);
            }

            // Add Messages item.
            DrawerItem messageSettings = new DrawerItem("Alerts", "messages-settings");
            if (messageSettings.tag.equals(selectedKey)) {
                messageSettings.markSelected();
            }
            myAcct.addChild(messageSettings);

            // This item is never checked against selectedKey, so it cannot be marked selected.
            myAcct.addChild(new DrawerItem(MobileApplication.getAppContext().getString(R.string.notification_header), "notification_settings"));

            // Add sign-out item.
            {
                DrawerItem signout = new DrawerItem("Sign Out", "signout");
                if (signout.tag.equals(selectedKey)) {
                    signout.markSelected();
                }
                myAcct.addChild(signout);
            }
        }

        /**
         * Account section when not signed in without a prompt. Sign in appears only if the user is
         * signed out. Quick sign in also needs the stored isBiometricAvailable preference to be
         * true. There is no sign-out item here.
         */
        private void addSignedOutItems() {
            HeaderItem myAcct = new HeaderItem("My Account");
            items.add(myAcct);
            StateFlags stateManager = StateFlags.INSTANCE;
            if (stateManager.isSignedOut()) {
                DrawerItem signInSettings = new DrawerItem("Sign in", "signin-settings");
                if (signInSettings.tag.equals(selectedKey)) {
                    signInSettings.markSelected();
                }
                myAcct.addChild(signInSettings);
            }
            boolean isBiometricAvailable = AppPreferences.INSTANCE.getBoolean("isBiometricAvailable", false);
            if(isBiometricAvailable && LaunchDarklyManager.INSTANCE.isBiometricLoginEnabled()) {
                DrawerItem quickAccessItem = new DrawerItem(MobileApplication.getAppContext().getString(R.string.quick_sign_in), "quick-access");
                if (quickAccessItem.tag.equals(selectedKey)) {
                    quickAccessItem.markSelected();
                }
                myAcct.addChild(quickAccessItem);
            }
            // Add Messages item.
            DrawerItem messageSettings = new DrawerItem("Alerts", "messages-settings");
            if (messageSettings.tag.equals(selectedKey)) {
                messageSettings.markSelected();
            }
            myAcct.addChild(messageSettings);

            myAcct.addChild(new DrawerItem(MobileApplication.getAppContext().getString(R.string.notification_header), "notification_settings"));

        }

        @Override
        public void onDataRefresh() {
            // Clears the list first so that repeated refreshes do not duplicate sections; new
            // HeaderItem objects are created each time.
            items.clear();

            // Picks between the two account variants. Tools and About are then appended in the
            // same order in both cases.
            if (StateFlags.INSTANCE.isSignedInWithoutPrompt()) {
                addAccountItems();
            } else {
                addSignedOutItems();
            }

            HeaderItem tools = new HeaderItem("Tools");
            this.items.add(tools);

            // Add E-file quick look item.
            if (StateFlags.INSTANCE.isSignedInWithoutPrompt()) {
                DrawerItem quickLook = new DrawerItem("E-File quick look", "efile-quicklook");
                tools.addChild(quickLook);
            }

            // Add MyBlock link.
            tools.addChild(new DrawerItem("MyBlock app", "myblock"));

            // Add Feedback item.
            if (StateFlags.INSTANCE.isSignedInWithoutPrompt() && StateFlags.INSTANCE.isSignedIn()) {
                DrawerItem createFeedback = new DrawerItem("Send app feedback", "feedback");
                if (createFeedback.tag.equals(selectedKey)) {
                    createFeedback.markSelected();
                }
                tools.addChild(createFeedback);
            }


            // Add Device and App info item.
            tools.addChild(new DrawerItem("Device and app info", "deviceinfo"));

            HeaderItem about = new HeaderItem("About H&R Block");
            this.items.add(about);

            DrawerItem dataSecurity = new DrawerItem("Data security", "datasecurity");
            if (dataSecurity.tag.equals(selectedKey)) {
                dataSecurity.markSelected();
            }
            about.addChild(dataSecurity);

            // Add Privacy policy item.
            about.addChild(new DrawerItem("Privacy policy", "privacy"));

            // Add Legal info item.
            about.addChild(new DrawerItem("Legal info", "legal"));

            // Add Contact us item.
            DrawerItem contactUs = new DrawerItem("Contact us", "contactus");
            if (contactUs.tag.equals(selectedKey)) {
                contactUs.markSelected();
            }
            about.addChild(contactUs);
            // Notifies the list only after all three sections are built, so it redraws once per
            // refresh.
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object o = getItem(position);
            // Every item added in onDataRefresh is a HeaderItem, so rendering goes through its
            // createView. The base adapter is used only for other item types.
            if (o instanceof ViewFactory) {
                ViewFactory factory = (ViewFactory) o;
                return factory.createView(convertView, parent);

            }
            return super.getView(position, convertView, parent);
        }

        @Override
        public String getAdapterName() {
            return "RHS.ItemsAdapter";
        }
    }

    /**
     * Currently expanded header, or null. It is set from saved state in createView and updated on
     * every header click.
     */
    private HeaderItem expandedHeader;

    /**
     * A collapsible section row whose children are drawn into its R.id.contents container. A
     * header with a non-empty key acts as a link instead: it has no chevron and passes its key to
     * drawerCallbacks.
     */
    class HeaderItem implements ViewFactory {
        String title, key, buttonLabel, contentDescriptionText;

        ArrayList<Object> children = new ArrayList<>();
        boolean expanded;
        /**
         * Inflated once and reused across createView calls; only its contents are rebuilt.
         */
        View headerView;

        public HeaderItem(String text) {
            this.title = text;
        }

        public void addChild(Object item) {
            children.add(item);
        }

        /**
         * Flips the given header's state. The heights are nonzero only for the side that is open.
         * For example, with 3 children, expanding gives oldHeight 0 and newHeight 3 × dp(65), so
         * the children are shown and the new state is announced. Collapsing reverses this and the
         * children are hidden. With no children, both heights are 0, so both branches run.
         */
        private void toggleExpanded(HeaderItem header) {
            boolean targetExpanded = header.expanded;
            int oldHeight = 0;
            LinearLayout contentView = header.headerView.findViewById(R.id.contents);
            ImageView expandCollapse = header.headerView.findViewById(R.id.expand_collapse);
            if (targetExpanded) {
                oldHeight = contentView.getChildCount() * AppConfig.INSTANCE.dp(65);
            }
            int newHeight = 0;
            if (!targetExpanded) {
                newHeight = contentView.getChildCount() * AppConfig.INSTANCE.dp(65);
            }
            header.expanded = !targetExpanded;
            int imageResId = header.expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down;
            expandCollapse.setImageResource(imageResId);
            AppPreferences sp = AppPreferences.INSTANCE;
            // Saves the new state under the header title; applyExpandedState reads the same key on
            // the next build.
            sp.putBoolean(header.title + "-expanded", header.expanded);

            TextView textView = header.headerView.findViewById(R.id.text);
            // The {label} and {state} placeholders in the resource string are replaced so the
            // description names the action the next tap will perform.
            contentDescriptionText = MobileApplication.getAppContext().getString(R.string.header_content_description)
                    .replace("{label}", header.title).replace("{state}", header.expanded ? "collapse" : "expand");
            buttonLabel = MobileApplication.getAppContext().getString(R.string.button);
            textView.setContentDescription(contentDescriptionText + " " + buttonLabel);
            AnalyticsHelper.INSTANCE.logDebug(getLogTag(),"mText order: "+header.title);

            if (oldHeight == 0) {
                ChildVisibilityHelper.showChildren(contentView);
                AppConfig.INSTANCE.announce(textView, textView.getContentDescription());

            }
            if (newHeight == 0) {
                ChildVisibilityHelper.hideChildren(contentView);
            }
        }

        private void onHeaderClicked(View view) {
            // The click listener is bound to content_layout, whose tag createView sets to the
            // owning HeaderItem.
            if (!(view.getTag() instanceof HeaderItem)) {
                return;
            }

            HeaderItem header = (HeaderItem) view.getTag();
            if (!TextUtils.isEmpty(header.key)) {
                if (drawerCallbacks != null)
                    drawerCallbacks.accept(header.key);
                return;
            }
            // if another header is currently expanded, collapse it
            if (expandedHeader != null && !expandedHeader.title.equals(header.title)) {
                toggleExpanded(expandedHeader);
            }
            toggleExpanded(header);
            // Records the header only if it ended up expanded, which keeps expandedHeader null
            // once every section is collapsed.
            expandedHeader = header.expanded ? header : null;
        }

        @SuppressLint("InflateParams")
        @Override
        public View createView(View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (headerView == null) {
                // The view is inflated with no parent and the listener is bound only here, so
                // reusing the view never adds a second listener.
                headerView = LayoutInflater.from(context).inflate(R.layout.drawer_header_item, null);
                headerView.setId(R.id.drawer_header_item);
                bindClickListener();
            }

            LinearLayout contents = headerView.findViewById(R.id.contents);
            // Children are recreated on every call because onDataRefresh supplies new DrawerItem
            // objects.
            contents.removeAllViews();
            for (Object item : children) {
                if (item instanceof ViewFactory) {
                    ViewFactory f = (ViewFactory) item;
                    contents.addView(f.createView(null, parent));
                }
            }
            // The saved state overrides the in-memory expanded flag before the chevron and
            // description below read it.
            applyExpandedState(contents);

            TextView textView = headerView.findViewById(R.id.text);
            textView.setText(title);
            contentDescriptionText = context.getString(R.string.header_content_description).replace("{label}", title)
                    .replace("{state}", expanded ? "collapse" : "expand");
            buttonLabel = context.getString(R.string.button);
            textView.setContentDescription(contentDescriptionText + " " + buttonLabel);
            textView.setTextColor(ContextCompat.getColor(context, R.color.primary_black)); //drawer header
            float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
            // Pixel size of 25 times scaledDensity, which is equivalent to 25sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,25 * scaledDensity);

            ImageView expandCollapse = headerView.findViewById(R.id.expand_collapse);
            if (!TextUtils.isEmpty(key)) {
                expandCollapse.setVisibility(View.GONE);
            } else {
                int resId = expanded ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down;
                expandCollapse.setVisibility(View.VISIBLE);
                expandCollapse.setImageResource(resId);

                // Restores the fragment's expandedHeader after a rebuild, so the next click on
                // another header collapses this one.
                if (expanded) {
                    expandedHeader = this;
                }
            }

            headerView.findViewById(R.id.content_layout).setTag(this);
            TextView notifCount = headerView.findViewById(R.id.notif_count);
            // The unread badge is hidden by default and shown only for a header keyed
            // "messagecenter" with more than zero unread notifications.
            notifCount.setVisibility(View.GONE);
            if (key != null) {
                switch (key) {
                    case "messagecenter":
                        int unreadcnt = NotificationCache.getInstance().getUnreadCount();
                        if (unreadcnt > 0) {
                            notifCount.setText(String.valueOf(unreadcnt));
                            notifCount.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            return headerView;
        }

        private void applyExpandedState(LinearLayout contents) {
            AppPreferences sp = AppPreferences.INSTANCE;
            // Defaults to collapsed when no state has been saved for this title.
            expanded = sp.getBoolean(title + "-expanded", false);

            contents.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }

        private void bindClickListener() {
            View content = headerView.findViewById(R.id.content_layout);
            content.setOnClickListener(HeaderItem.this::onHeaderClicked);
        }
    }

    /**
     * A leaf row in a section, identified by its tag.
     */
    class DrawerItem implements ViewFactory {
        Object tag;
        boolean selected;
        String text;

        public DrawerItem(String label, Object tag) {
            this.text = label;
            this.tag = tag;
        }

        @SuppressLint("InflateParams")
        @Override
        public View createView(View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            View view = convertView;
            // A convertView is reused only if it is a drawer item row; headers always pass null,
            // so a new row is inflated each time.
            if (view == null || view.getId() != R.id.drawer_list_item) {
                view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, null);
                view.setId(R.id.drawer_list_item);
                view.setOnClickListener(getItemClickListener());
            }
            // Building any row makes the activity toolbar visible if it was gone; this cast needs
            // R.id.toolbar to be a LinearLayout.
            LinearLayout appBar = (LinearLayout) requireActivity().findViewById(R.id.toolbar);
            if(appBar.getVisibility() == View.GONE){
                appBar.setVisibility(View.VISIBLE);
            }

            TextView textView = view.findViewById(R.id.text);

            textView.setTextColor(context.getColor(R.color.drawer_item_text));

            textView.setText(text);
            textView.setContentDescription(text + " "+context.getString(R.string.button));
            textView.setTextColor(ContextCompat.getColor(context, R.color.primary_black));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.leftMargin = AppConfig.INSTANCE.dp(50);
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.graphik_semibold));

            // The tag is attached to the row so the click listener set above can identify the
            // item.
            view.setTag(tag);
            return view;
        }

        public void markSelected() {
            selected = true;
        }
    }

}
