/*
 * Holds a footer menu as an ordered list of items. Gson fills each item's dialogId, text, value
 * and id by field name, and ChatFooterMenuDeserializer sets the index afterwards. Items are added
 * only through addItem, and getItems hands out a fresh array copy on each call.
 */
package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import com.salesforce.android.chat.core.model.FooterMenu;

/**
 * "message": [
 * { "text": ..., "value": ..., "id": ..., "dialogId": ... },
 * ...
 * ]
 */
public class ChatFooterMenu implements FooterMenu {
    @SuppressWarnings("unused")
    private List<FooterMenu.Item> items = new ArrayList<>();

    public void addItem(ChatFooterMenu.ChatFooterMenuItem item) {
        this.items.add(item);
    }

    @Override
    public String toString() {
        // Uses each item's own toString, so items Yes/d1 and No/d2 print as "ChatFooterMenu [Yes
        // (d1), No (d2)]".
        return String.format("ChatFooterMenu %s", this.items);
    }

    @Override
    public FooterMenu.Item[] getItems() {
        return items.toArray(new FooterMenu.Item[0]);
    }

    public static class ChatFooterMenuItem implements FooterMenu.Item {
        @SerializedName("dialogId")
        private String dialogId;

        @SerializedName("text")
        private String text;

        @SerializedName("value")
        private String value;

        @SerializedName("id")
        private String id;

        /**
         * Transient, so Gson neither reads nor writes it; it stays 0 until setIndex is called.
         */
        private transient int index;

        @Override
        public String getDialogId() {
            return dialogId;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return String.format("%s (%s)", text, dialogId);
        }
    }
}
