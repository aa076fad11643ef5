/*
 * Holds a window menu: an optional header, items in insertion order, and a timestamp taken when
 * the object is built rather than one sent by the server. The items and the date are transient,
 * and items are added through addItem with their position as the index. The header is the only
 * field here that Gson would map by name.
 */
package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.salesforce.android.chat.core.model.WindowMenu;

/**
 * "message": {
 * "header": optional,
 * "items": [
 * { "text": "First menu item", "value": "1" },
 * { "text": "Second menu item", "value": "2" },
 * ...
 * ]
 * },
 */

public class ChatWindowMenu implements WindowMenu {
    private transient List<ChatWindowMenuItem> items = new ArrayList<>();
    /**
     * Set at construction, so getTimestamp reports when this menu object was created on the
     * device.
     */
    private transient Date date = new Date();
    private String header = null;

    public ChatWindowMenu(String header) {
        this.header = header;
    }

    @Override
    public Date getTimestamp() {
        return date;
    }

    public void addItem(ChatWindowMenu.ChatWindowMenuItem item) {
        this.items.add(item);
    }

    @Override
    public WindowMenu.Item[] getItems() {
        return items.toArray(new ChatWindowMenu.ChatWindowMenuItem[0]);
    }

    @Override
    public String getHeader() {
        return header;
    }

    @Override
    public String toString() {
        // The header and the list are joined with no space: header "Pick" with items A and B
        // prints "ChatWindowMenu Pick[A, B]", and a missing header prints as "null".
        return String.format("ChatWindowMenu %s%s", header, items);
    }

    public static class ChatWindowMenuItem implements WindowMenu.Item {
        @SerializedName("text")
        private String text;
        @SerializedName("value")
        private String value;

        private transient int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return text;
        }

        @Override
        public String getLabel() {
            return text;
        }
    }
}
