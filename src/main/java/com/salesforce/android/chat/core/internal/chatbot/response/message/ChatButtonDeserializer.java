/*
 * Builds a ChatWindowButtonMenu from a message object whose "items" array holds button objects.
 * Gson fills each button's text, and the loop then stamps the button's array position as its
 * index, which Gson leaves unset because that field is transient.
 */
package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * "message": {
 * "items": [
 * { "text": "button1" },
 * { "text": "button2" },
 * ...
 * ]
 * },
 * Each button gets its index from its position in the "items" array.
 */

public class ChatButtonDeserializer implements JsonDeserializer<ChatWindowButtonMenu> {

    @Override
    public ChatWindowButtonMenu deserialize(JsonElement json, Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        // Needs an "items" array; an empty one gives a menu with no buttons.
        JsonArray array = jsonObject.get("items").getAsJsonArray();
        ChatWindowButtonMenu chatWindowButtonMenu = new ChatWindowButtonMenu();

        for (int i = 0; i < array.size(); i++) {
            // Deserialize into a ChatWindowButton object
            JsonElement actionableElement = array.get(i);
            ChatWindowButtonMenu.ChatWindowButton buttonOption = context.deserialize(
                    actionableElement, ChatWindowButtonMenu.ChatWindowButton.class);
            // The index equals the position: items button1, button2 become buttons with indexes 0
            // and 1, added in that order.
            buttonOption.setIndex(i);
            chatWindowButtonMenu.addButton(buttonOption);
        }
        return chatWindowButtonMenu;
    }
}
