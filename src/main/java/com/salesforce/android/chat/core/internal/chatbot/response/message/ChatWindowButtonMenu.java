/*
 * Holds a button menu's buttons in insertion order. The list is transient, so Gson's reflective
 * reading leaves it empty, and ChatButtonDeserializer fills it through addButton. getButtons
 * returns a new array on each call, so changing that array does not change the menu.
 */
package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import com.salesforce.android.chat.core.model.ButtonMenu;

/**
 * "message": {
 * "items": [
 * { "text": "button1" },
 * { "text": "button2" },
 * ...
 * ]
 * },
 */

public class ChatWindowButtonMenu implements ButtonMenu {
    private transient List<ChatWindowButton> buttons = new ArrayList<>();

    public ChatWindowButtonMenu() { }

    public void addButton(ChatWindowButton button) {
        buttons.add(button);
    }

    @Override
    public ChatWindowButton[] getButtons() {
        return buttons.toArray(new ChatWindowButton[0]);
    }

    @Override
    public String toString() {
        return String.format("ChatWindowButtonMenu %s", buttons);
    }

    public static class ChatWindowButton implements ButtonMenu.Button {
        @SerializedName("text")
        private String text;
        /**
         * Not read from JSON; it stays 0 until setIndex gives the button its position.
         */
        private transient int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public String getLabel() {
            return text;
        }
    }
}
