/*
 * Reads a rich message's "type" and chooses how to parse the rest. The two menu types are handed
 * back to Gson and parsed as typed menus, and any other type is kept as the raw JSON object.
 */
package com.salesforce.android.chat.core.internal.chatbot.response.message;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import com.salesforce.android.chat.core.internal.richmessage.RichMessage;

public class RichMessageDeserializer implements JsonDeserializer<RichMessage> {
    @Override
    public RichMessage deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        final String type = jsonObject.get("type").getAsString();
        switch (type) {
            case "ChatWindowButton":
                // The wire type "ChatWindowButton" becomes a ChatWindowButtonMenu, and the whole
                // object, type field included, goes to Gson.
                return new RichMessage(type, context.deserialize(jsonObject, ChatWindowButtonMenu.class));
            case "ChatWindowMenu":
                return new RichMessage(type, context.deserialize(jsonObject, ChatWindowMenu.class));
            default:
                return new RichMessage(type, jsonObject);
        }
    }
}
