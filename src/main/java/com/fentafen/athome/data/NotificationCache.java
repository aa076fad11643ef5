/*
 * Keeps one process-wide cache of notification items, server rules and toast ids, seeded with a
 * welcome message. getInstance builds the cache lazily under a shared lock, and initialize then
 * swaps in a fresh instance that holds the welcome item and, for a silently signed-in user, is
 * handed to NotificationApi to fill. publish installs a replacement cache and broadcasts an
 * update, plus a toast request when toasts are pending and none is shown. Counts span both items
 * and rules, while lookups by index or id see only items.
 */
package com.fentafen.athome.data;

import android.content.Intent;

import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.api.model.response.Rules;
import com.fentafen.athome.util.AppPreferences;

import app.repository.StateFlags;

import app.remote.NotificationApi;

import java.util.ArrayList;

public class NotificationCache {
	// Cache for notification messages
	private static NotificationCache instance;

	/**
	 * Only getInstance and publish take this lock, so creating the singleton and swapping it in
	 * cannot interleave; the other methods run unlocked.
	 */
	private static final Object lock = new Object();

	private ArrayList<NotificationItem> items;

	private ArrayList<Rules> rules;

	private ArrayList<String> pendingKeys;

	/**
	 * Ids of messages waiting to be shown as toasts; they are matched case-insensitively and are
	 * not cleared by reset.
	 */
	private ArrayList<String> toastIds;

	private String lastTitle = "";

	private NotificationCache() {
		items = new ArrayList<NotificationItem>();
		rules = new ArrayList<Rules>();
		pendingKeys = new ArrayList<String>();
		toastIds = new ArrayList<String>();
	}

	public static NotificationCache getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new NotificationCache();
				// initialize installs a different instance from the one just built, so the return
				// below hands back that newer object.
				instance.initialize();
			}
			return instance;
		}
	}

	private void addWelcomeItem() {
		NotificationItem welcome = new NotificationItem();

		// Read state survives restarts through this preference, which NotificationItem.markRead
		// sets for the welcome id.
		boolean welcomeRead = AppPreferences.INSTANCE.getBoolean("notif-welcome-read", false);
		welcome.setRead(welcomeRead);
		welcome.setMessageId("welcome");
		welcome.setTitle("Welcome to Example Tax App.");

		// Each call draws a new id, so every reset gives the welcome item a fresh toast id; that
		// id is not added to toastIds.
		String toastId = AppPreferences.INSTANCE.nextNotificationId();
		welcome.setToastId(toastId);

		welcome.setPriority(1);

		// Limited welcome message for Amazon devices
		if (MobileApplication.isAmazonDevice()) {
			welcome.setBodyHtml(
					"<!DOCTYPE html><html>" +
							"<body style=\"font-family:NotoSans;font-size:14px;color:#222\">" +
							"<p>Whether you're a simple filer or knee-deep in tax docs, Example Tax App is for you!</p>" +
							"<p>We've crammed 60 years of tax expertise into this app so you'll know your return's done right. " +
							"Plus, we've added <b><u>all new features</u></b> to make Tax Prep simpler than ever!</p>" +
							"<UL><LI>Import last year's return from any tax prep service.</LI>" +
							"<LI>Upload one or more W-2s using the PDF from your employer. " +
							"</LI>" +
							"<LI>One-tap Help access. View common questions for the section of your taxes you're working on, " +
							"or search by keyword. Then, click My Taxes to return to exactly where you left.</LI>" +
							"</UL>" +
							"<p>Enjoy <b>even more benefits</b> when you log in or create your free account:</p>" +
							"<UL><LI>Save-as-you-go - Your work's always up-to-date, so you can pick up right where you " +
							"left off. Then, file from the app or app.example - it's up to you!</LI>" +
							"<LI><b>New!</b> Notifications for personalized tax info and offers!</LI></UL>" +
							"<p>We want your feedback. To share yours, tap Settings -> Tools -> Send App Feedback.</p>" +
							"</body></html>"
			);
		} else
		{
			welcome.setBodyHtml(
				"<!DOCTYPE html><html>" +
					"<body style=\"font-family:NotoSans;font-size:14px;color:#222\">" +
					"<p>Whether you're a simple filer or knee-deep in tax docs, Example Tax App is for you!</p>" +
					"<p>We've crammed 60 years of tax expertise into this app so you'll know your return's done right. " +
					"Plus, we've added <b><u>all new features</u></b> to make Tax Prep simpler than ever!</p>" +
					"<UL><LI>Import last year's return from any tax prep service.</LI>" +
					"<LI>Upload one or more W-2s using the PDF from your employer. " +
					"(Don't worry, you can still take pics, too!)</LI>" +
					"<LI>One-tap Help access. View common questions for the section of your taxes you're working on, " +
					"or search by keyword. Then, click My Taxes to return to exactly where you left.</LI>" +
					"<LI>Access your Example Wallet or Example Card apps directly from Example Tax App.</LI></UL>" +
					"<p>Enjoy <b>even more benefits</b> when you log in or create your free account:</p>" +
					"<UL><LI>Save-as-you-go - Your work's always up-to-date, so you can pick up right where you " +
					"left off. Then, file from the app or app.example - it's up to you!</LI>" +
					"<LI><b>New!</b> Notifications for personalized tax info and offers!</LI></UL>" +
					"<p>We want your feedback. To share yours, tap Settings -> Tools -> Send App Feedback.</p>" +
					"</body></html>"
			);
		}
		// The welcome item is appended last, and it sits at index 0 only because initialize and
		// reset call this on an empty list.
		items.add(welcome);
	}

	// replace the cached messages with the ones held in 'cache' and notify the UI
	public static void publish(NotificationCache cache) {
		synchronized (lock) {
			setInstance(cache);
			MobileApplication.getAppContext().sendBroadcast(new Intent("com.fentafen.AtHome.notifications_updated"));

			// The toast broadcast fires only if the new cache has toast ids and no toast id is
			// stored as displayed; a missing preference reads as empty and so counts as none
			// shown.
			if (!instance.toastIds.isEmpty() &&
					AppPreferences.INSTANCE.getString(
							"currently_displayed_toastmsg_id", "").isEmpty()) {
				MobileApplication.getAppContext().sendBroadcast(new Intent(
						"com.fentafen.AtHome.show_toast"
				));
			}
		}
	}

	private static void setInstance(NotificationCache instance) {
		NotificationCache.instance = instance;
	}

	/**
	 * After reset getCount returns 1, the welcome item alone, while the toast ids stay as they
	 * were.
	 */
	public void reset() {
		items.clear();
		rules.clear();
		addWelcomeItem();
	}

	/**
	 * Builds and installs a separate cache rather than filling this one, and the server fetch
	 * writes into that new object.
	 */
	public void initialize() {
		NotificationCache newInstance = new NotificationCache();

		newInstance.addWelcomeItem();

		setInstance(newInstance);

		// fetch messages from the server
		if(StateFlags.instance.isSignedInWithoutPrompt()) {
			NotificationApi.instance.fetchNotifications(newInstance);
		}
	}

	public NotificationItem getItem(int i) {
		// An out-of-range index gives null rather than an exception; with only the welcome item,
		// getItem(1) is null even when getCount is 3 because of two rules.
		if (i >= items.size() || i < 0)
			return null;

		return items.get(i);
	}

	public int getUnreadItemCount() {
		int unreadCount=0;
		for(NotificationItem item : items)
			if(!item.isRead())
				unreadCount++;
		return unreadCount;
	}

	public int getCount() {
		return items.size() + rules.size();
	}

	/**
	 * Counts unread items plus rules whose message is not read; for example, 1 unread item and 2
	 * unread rules give 3.
	 */
	public int getUnreadCount() {
		int unread = getUnreadItemCount();
		for(Rules rule: rules)
			if(!rule.isMsgRead())
				unread++;
		return unread;
	}

	public void addItem(NotificationItem item) {
		items.add(item);
	}

	public void addToastId(String toastId) {
		toastIds.add(toastId);
	}

	public boolean hasToastId(String toastId) {
		if (toastIds.isEmpty())
			return false;

		for(String id : toastIds)
			if(toastId.equalsIgnoreCase(id))
				return true;

		return false;
	}

	/**
	 * Matches the id exactly and case-sensitively; the first match wins, and an unknown id gives
	 * an empty string.
	 */
	public String getBodyById(String id) {
		for (NotificationItem item : items) {
			if (item.getMessageId().equals(id))
				return item.getBodyHtml();
		}
		return "";
	}

	public void removeToastId(String toastId) {
		// i stops at the first case-insensitive match, or reaches size when nothing matches, so
		// only the first duplicate is removed and a miss removes nothing.
		int i = 0;
		for (String id: toastIds) {
			if (id.equalsIgnoreCase(toastId))
				break;
			i++;
		}
		if (i < toastIds.size())
			toastIds.remove(i);
	}

	public boolean hasToasts() {
		return !toastIds.isEmpty();
	}

	/**
	 * Throws IndexOutOfBoundsException when no toasts remain, so check hasToasts first.
	 */
	public String getFirstToastId() {
		return toastIds.get(0);
	}

	public NotificationItem findItemById(String id) {
		for (NotificationItem item : items) {
			if (item.getMessageId().equals(id))
				return item;
		}
		return null;
	}
}
