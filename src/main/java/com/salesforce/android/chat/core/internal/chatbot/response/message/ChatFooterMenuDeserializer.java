/*
 * Turns a JSON array of footer items into a ChatFooterMenu, letting Gson fill each item and then
 * giving it its array position as its index.
 */
package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * "message": [
 * { "text": ..., "value": ..., "id": ..., "dialogId": ... },
 * ...
 * ]
 * Each item gets its index from its position in the array.
 */
public class ChatFooterMenuDeserializer implements JsonDeserializer<ChatFooterMenu> {

    @Override
    public ChatFooterMenu deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The message itself is the array, unlike the window and button menus, whose items sit
        // under an "items" key; input that is not an array makes Gson throw here.
        JsonArray array = json.getAsJsonArray();

        ChatFooterMenu menu = new ChatFooterMenu();
        for (int i = 0; i < array.size(); i++) {
            ChatFooterMenu.ChatFooterMenuItem item = context.deserialize(array.get(i), ChatFooterMenu.ChatFooterMenuItem.class);
            item.setIndex(i);
            menu.addItem(item);
        }
        return menu;
    }
}
