/*
 * Represents one notification message with its title, HTML body, ids, priority and read flag.
 * markRead records the read state in one of two places, then sets the flag and broadcasts the same
 * update action that NotificationCache.publish sends, so screens refresh their counts.
 */
package com.fentafen.athome.data;

import android.content.Intent;

import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.api.model.request.SetUserMesageReadData;
import com.fentafen.athome.util.AppPreferences;

import app.remote.NotificationApi;

public class NotificationItem {
	private String title;

	private String bodyHtml;

	private String toastId;

	private String messageId;

	private boolean read = false;

	private int priority;

	private String category;

	private String timestamp;
	private String userKey;

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getToastId() {
		return toastId;
	}

	public void setToastId(String toastId) {
		this.toastId = toastId;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBodyHtml() {
		return bodyHtml;
	}

	public void setBodyHtml(String bodyHtml) {
		this.bodyHtml = bodyHtml;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String id) {
		messageId = id;
	}

	public void markRead() {
		// The locally made welcome message is remembered in preferences, while server messages are
		// reported through NotificationApi with the user key.
		if ("welcome".equals(messageId)) {
			AppPreferences.INSTANCE.putBoolean("notif-welcome-read", true);
		} else {
			// messageId must be a decimal integer here; "12" becomes 12, while a non-numeric id
			// throws NumberFormatException before read is set or the broadcast goes out.
			NotificationApi.instance.markMessageRead(new SetUserMesageReadData(userKey, Integer.parseInt(messageId)));
		}
		read = true;
		MobileApplication.getAppContext().sendBroadcast(new Intent("com.fentafen.AtHome.notifications_updated"));
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTimestamp(String date) {
		this.timestamp = date;
	}
}
