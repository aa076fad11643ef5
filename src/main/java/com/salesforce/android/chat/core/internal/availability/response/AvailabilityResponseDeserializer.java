/*
 * Turns a server JSON reply into an AvailabilityResponse by walking the "messages" array chunk by
 * chunk. "Availability" chunks set the agent status and the wait time, and "SwitchServer" chunks
 * replace the host. Chunks of any other type are skipped. The host starts as the constructor value
 * but is kept in a field, so a SwitchServer change stays in place for later calls on the same
 * instance.
 */
package com.salesforce.android.chat.core.internal.availability.response;

import com.salesforce.android.chat.core.internal.availability.AvailabilityResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.Iterator;

import com.salesforce.android.service.common.utilities.logging.ChatLogger;
import com.salesforce.android.service.common.utilities.logging.Loggers;

import com.salesforce.android.chat.core.model.AgentAvailability;

/**
 * This will inspect the Availability chunk from the server, which will include all the results.
 */
public class AvailabilityResponseDeserializer implements JsonDeserializer<AvailabilityResponse> {
    private static final ChatLogger LOG = Loggers.forClass(AvailabilityResponseDeserializer.class);

    /**
     * Host put in each response; rewritten by any SwitchServer chunk whose URL parses.
     */
    private String host;

    public AvailabilityResponseDeserializer(String host) {
        this.host = host;
    }

    @Override
    public AvailabilityResponse deserialize(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Status stays Unknown unless an Availability chunk appears, and the wait time stays null
        // unless some result carries one.
        AgentAvailability.Status availability = AgentAvailability.Status.Unknown;
        Integer estimatedWaitTime = null;

        JsonObject rootChunk = ((JsonObject) element);
        JsonArray chunks = rootChunk.getAsJsonArray("messages");
        Iterator<JsonElement> it = chunks.iterator();
        while (it.hasNext()) {
            JsonObject chunk = (JsonObject) it.next();
            String chunkType = chunk.get("type").getAsString();
            JsonObject message;
            String switchServerUrl;

            // Each Availability chunk resets the status before reading its results, so with two
            // such chunks the later one decides; an empty results array yields NoAgentsAvailable.
            switch (chunkType) {
                case "Availability":
                    // Assume the worst, and only switch to available if we find one
                    availability = AgentAvailability.Status.NoAgentsAvailable;
                    for (JsonElement e : chunk.getAsJsonObject("message").getAsJsonArray("results")) {
                        JsonObject result = (JsonObject) e;
                        JsonElement isAvailableElement = result.get("isAvailable");
                        JsonElement estimatedWaitTimeElement = result.get("estimatedWaitTime");

                        // One available result is enough: for results false, true, false the
                        // status ends as AgentsAvailable, and no later result in the chunk moves
                        // it back.
                        if (isAvailableElement != null
                                && isAvailableElement.getAsBoolean() == true) {
                            availability = AgentAvailability.Status.AgentsAvailable;
                        }

                        // Each result with estimatedWaitTime overwrites the last one, so results
                        // carrying 30 and then 90 give a response with 90.
                        if (estimatedWaitTimeElement != null) {
                            estimatedWaitTime = estimatedWaitTimeElement.getAsInt();
                        }
                    }
                    break;

                case "SwitchServer":
                    message = chunk.getAsJsonObject("message");
                    switchServerUrl = message.get("newUrl").getAsString();
                    try {
                        // URI.getHost keeps only the host part and drops the scheme, port and
                        // path; a URL with no host part sets host to null.
                        URI switchServerUri = new URI(switchServerUrl);
                        host = switchServerUri.getHost();
                    } catch (Exception exception) {
                        LOG.error(exception.toString());
                    }
                    break;

                default:
            }
        }

        return new AvailabilityResponse(availability, host, estimatedWaitTime);
    }
}
