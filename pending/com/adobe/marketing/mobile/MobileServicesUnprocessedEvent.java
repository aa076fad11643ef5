package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents an unprocessed event that has required shared states
 */
class MobileServicesUnprocessedEvent {
    private Event event;
    private ExtensionApi api;
    private List<String> requiredStateNames;
    private List<String> optionalStateNames;

    /**
     * The lists are copied, so later edits by the caller do not change them. A null required list
     * leaves nothing to wait for, so the event is ready at once.
     */
    MobileServicesUnprocessedEvent(final ExtensionApi api, final Event event, final List<String> requiredSharedStates, final List<String> optionalSharedStates) {
        this.event = event;
        this.api = api;
        this.requiredStateNames = requiredSharedStates != null ? new ArrayList<>(requiredSharedStates) : new ArrayList<String>();
        this.optionalStateNames = optionalSharedStates != null ? new ArrayList<>(optionalSharedStates) : new ArrayList<String>();
    }

    /**
     * @return the wrapped unprocessed event
     */
    Event getEvent() {
        return this.event;
    }

    /**
     * Get the shared states this event is dependent on. Returns null if a required state is pending;
     * optional states that are pending or not available are skipped.
     *
     * @return a map containing the shared states for this event
     */
    Map<String, EventData> getSharedStates() {
        Map<String, EventData> sharedStates = new HashMap<>();

        // get the dependent shared states from extension registry for this event
        for (String stateName : requiredStateNames) {
            EventData stateData = api.g(stateName, event);

            // The state is compared by reference with EventHub.u, which the log treats as pending.
            // One such required state voids the whole map.
            if (stateData == EventHub.u) {
                Log.a("Mobile Services Extension", "Couldn't retrieve shared state for %s, it was pending", stateName);
                return null;
            }

            // Each state is copied into a new EventData before being stored.
            sharedStates.put(stateName, new EventData(stateData));
        }

        for (String stateName : optionalStateNames) {
            EventData stateData = api.g(stateName, event);

            // A skipped optional state is left out of the map entirely, so callers get null for
            // that key.
            if (stateData == EventHub.u || stateData == null) {
                Log.a("Mobile Services Extension", "Couldn't retrieve shared state for %s, it was pending", stateName);
                continue;
            }

            sharedStates.put(stateName, new EventData(stateData));
        }

        return sharedStates;
    }

    /**
     * Get the shared states this event is dependent on, check if the states are ready.
     * A shared state is ready if it is not PENDING for this event.
     *
     * @return true if all the states this event is dependent on is ready
     */
    boolean isReady() {
        // Only required states are checked here; optional ones never keep an event waiting.
        Iterator<String> iterator = requiredStateNames.iterator();
        while (iterator.hasNext()) {
            String stateName = iterator.next();
            EventData stateData = api.g(stateName, event);
            if (stateData == EventHub.u) {
                Log.a("Mobile Services Extension", "Couldn't retrieve shared state for %s, it was pending", stateName);
                return false;
            }
        }
        return true;
    }
}
