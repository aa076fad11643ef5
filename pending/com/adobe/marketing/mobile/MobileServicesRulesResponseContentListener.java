package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns triggered rule consequences of type "an" into track events and queues them on the
 * extension.
 */
class MobileServicesRulesResponseContentListener extends ExtensionListener {

    /**
     * Constructor.
     *
     * @param extensionApi {@link ExtensionApi} instance which owns this listener.
     * @param type         {@code String} containing the {@link EventType} this listener will hear.
     * @param source       {@code String} containing the {@link EventSource} this listener will hear.
     */
    protected MobileServicesRulesResponseContentListener(final ExtensionApi extensionApi, final String type, final String source) {
        super(extensionApi, type, source);
    }

    @Override
    public void c(final Event event) {
        EventData eventData = event.o();

        // Events with no data or empty data are ignored.
        if (eventData == null || eventData.O() == 0) {
            return;
        }

        // check for triggered consequence and make sure it is an analytics consequence
        Map<String, Variant> triggeredConsequence = eventData.C("triggeredconsequence", null);

        if (triggeredConsequence == null || triggeredConsequence.isEmpty()) {
            return;
        }

        String consequenceType = Variant.O(triggeredConsequence, "type").N(null);

        if (StringUtils.a(consequenceType)) {
            return;
        }

        // only process analytics type consequences
        if (!"an".equals(consequenceType)) {
            return;
        }

        // only process if we have a valid data payload
        if (triggeredConsequence.get("detail") == null) {
            return;
        }

        // The consequence "detail" map becomes the whole data of the new event.
        EventData eventDataPayload = new EventData(triggeredConsequence.get("detail").S(new HashMap<String, Object>()));
        Event analyticsEvent = new Event.Builder("Rule Analytics Request", EventType.u, EventSource.g).b(eventDataPayload).a();
        // Queued rather than handled at once, so it waits for shared states behind earlier events.
        getExtension().queueEvent(analyticsEvent);
    }

    protected MobileServicesExtension getExtension() {
        return (MobileServicesExtension) super.d();
    }
}
