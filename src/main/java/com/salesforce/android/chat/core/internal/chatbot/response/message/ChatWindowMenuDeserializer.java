package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * "message": {
 * "header": optional,
 * "items": [
 * { "text": "First menu item", "value": "1"},
 * { "text": "Second menu item", "value": "2"},
 * ...
 * ]
 * },
 * Each item gets its index from its position in the "items" array.
 */

public class ChatWindowMenuDeserializer implements JsonDeserializer<ChatWindowMenu> {

    @Override
    public ChatWindowMenu deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
        String header = null;
        // "header" is optional. When the key is absent the menu keeps a null header.
        if (json.getAsJsonObject().has("header")) {
            header = json.getAsJsonObject().get("header").getAsString();
        }
        // "items" is required, and a missing key makes this call throw.
        JsonArray array = json.getAsJsonObject().get("items").getAsJsonArray();

        ChatWindowMenu menu = new ChatWindowMenu(header);
        for (int i = 0; i < array.size(); i++) {
            ChatWindowMenu.ChatWindowMenuItem item = context.deserialize(array.get(i), ChatWindowMenu.ChatWindowMenuItem.class);
            // The item list and index are transient in ChatWindowMenu, so both come only from this
            // loop, in array order.
            item.setIndex(i);
            menu.addItem(item);
        }
        return menu;
    }
}
