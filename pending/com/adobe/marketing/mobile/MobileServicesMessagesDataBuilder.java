package com.adobe.marketing.mobile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class builds the trigger parameters and context data for app messages
 * and passes them to the extension for processing.
 */
class MobileServicesMessagesDataBuilder {

    /**
     * Owner of processMessages; every built message is handed back through it.
     */
    final MobileServicesExtension extension;

    protected MobileServicesMessagesDataBuilder(final MobileServicesExtension extension) {
        this.extension = extension;
    }

    /**
     * Builds the shared states, context data map, lifecycle context data map and passes to the
     * extension for messages processing
     *
     * @param event         {@link Event} which trigger this matching
     * @param data          {@link Map<>} containing the shared state data used for the messages
     * @param persistedData {@link Map<>} String, String containing data to persist along wih the messages request.
     */
    private void buildAndSendMessage(final Event event, final Map<String, EventData> data, final Map<String, String> persistedData) {
        // Configuration is read unguarded in buildContextData, so queued events reaching here need
        // it as a required state. The profile state is optional and may be null.
        EventData configuration = data.get("com.adobe.module.configuration");
        EventData lifecycle = data.get("com.adobe.module.lifecycle");
        EventData analytics = data.get("com.adobe.module.analytics");
        EventData identity = data.get("com.adobe.module.identity");
        EventData profile = data.get("com.adobe.module.userProfile");
        // Later putAll calls overwrite earlier ones, so visitor and audience ids replace action
        // data with the same key.
        Map<String, Object> triggerMonitorParams = buildActionData(event);
        triggerMonitorParams.putAll(buildVisitorIds(analytics));
        triggerMonitorParams.putAll(buildAudienceData(identity));
        Map<String, Object> contextData = buildContextData(event, lifecycle, configuration);
        Map<String, Object> lifecycleContextData = buildLifecycleContextData(lifecycle);
        Map<String, String> userProfile = getUserProfileData(profile);
        // Profile data is added last and wins over persisted data on the same key.
        lifecycleContextData.putAll(persistedData);
        lifecycleContextData.putAll(userProfile);

        Iterator<Map.Entry<String, Object>> iterator = contextData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            // remove entries with null keys from contextdata
            if (key == null) {
                iterator.remove();
                continue;
            }

            // move &&-prefixed values from contextdata to data
            if (key.startsWith("&&")) {
                triggerMonitorParams.put(key.substring(2), entry.getValue());
                iterator.remove();
            }
        }

        // pass the data on for the messages
        extension.processMessages(triggerMonitorParams, contextData, lifecycleContextData);
    }

    /**
     * Extracts Ids from analytics map to be bundled with the event.
     *
     * @param analyticsStateData data for analytics tracking state
     * @return Map<String, Object> containing the extracted os visitor ids
     */
    private Map<String, Object> buildVisitorIds(final EventData analyticsStateData) {
        Map<String, Object> results = new HashMap<>();

        if (analyticsStateData == null) {
            return results;
        }

        String aid = analyticsStateData.w("aid", null);

        if (!StringUtils.a(aid)) {
            results.put("aid", aid);
        }

        String vid = analyticsStateData.w("vid", null);

        if (!StringUtils.a(vid)) {
            results.put("vid", vid);
        }

        return results;
    }

    /**
     * build action data
     *
     * @param event {@link Event} receieved for app messages
     * @return {@link Map<>} containing action data information for triggering a message
     */
    private Map<String, Object> buildActionData(final Event event) {
        Map<String, Object> data = new HashMap<>();
        String action = event.o().w("action", null);
        String state = event.o().w("state", null);
        final boolean isTrackInternal = event.o().t("trackinternal", false);

        if (!StringUtils.a(action)) {
            data.put("pe", "lnk_o");
            // For example, action "Login" gives pev2 "AMACTION:Login", or "ADBINTERNAL:Login" when
            // trackinternal is set.
            data.put("pev2", (isTrackInternal ? "ADBINTERNAL:" : "AMACTION:") + action);
            data.put("pageName", LegacyStaticMethods.g());
        } else {
            // A missing or empty state falls back to the same page name value used for actions.
            state =  (state == null || state.length() <= 0) ? LegacyStaticMethods.g() : state; 
            data.put("pageName", state);
            
        }
        data.put("ts", Long.toString(event.z()));
        data.put("t", LegacyStaticMethods.D());
        data.put("cp", AppLifecycleListener.f().e() ==
                UIService.AppState.FOREGROUND ? "foreground" : "background");

        return data;
    }

    /**
     * Builds a context data map
     *
     * @param event               {@link Event} receieved for app messages
     * @param lifecycleMap        {@link EventData} of lifecycle state data
     * @param configurationStates {@link EventData} of configuration states data
     * @return {@link Map<>} containing context data information for triggering a message
     */
    private Map<String, Object> buildContextData(final Event event, final EventData lifecycleMap, final EventData configurationStates) {
        // hydrate the required query parameters
        HashMap<String, Object> contextData = new HashMap<>();
        String action = event.o().w("action", null);
        final boolean isTrackInternal = event.o().
                t("trackinternal", false);

        if (!StringUtils.a(action)) {
            if (isTrackInternal) {
                contextData.put("a.internalaction", action);
            } else {
                contextData.put("a.action", action);
            }
        }
        contextData.putAll(LegacyStaticMethods.p());

        // add launch info from lifecycle
        final long timeSinceLaunch = getSecondsSinceLaunch(lifecycleMap);
        // Only a positive result is added; zero or a negative value leaves the key out.
        if (timeSinceLaunch > 0) {
            contextData.put("a.TimeSinceLaunch",  String.valueOf(timeSinceLaunch));
        }

        // copy lifecycle contextDatas
        if (event.o().b("lifecyclecontextdata")) {
            Map<String, String> lifecycleData = event.o().y("lifecyclecontextdata", new HashMap<String, String>());
            Map<String, String> unTranslatedLifecycleData = new HashMap<>(lifecycleData);

            // translate the LifecycleMetricKeys we understand
            Map<String, String> translatedData = new HashMap<>();

            // Known lifecycle keys are renamed and the rest are kept as they are. An untranslated
            // key equal to a translated name overwrites it at the putAll below.
            for (Map.Entry<String, String> entry : MobileServicesConstants.c.entrySet()) {
                String value = lifecycleData.get(entry.getKey());
                if (!StringUtils.a(value)) {
                    translatedData.put(entry.getValue(), value);
                    unTranslatedLifecycleData.remove(entry.getKey());
                }
            }
            translatedData.putAll(unTranslatedLifecycleData);
            contextData.putAll(translatedData);
        }

        // add the context data specified with the action call
        Map<String , String> customContextData = event.o().y("contextdata", new HashMap<String, String>());

        // add the lifecycle context data to the event data modified for the message
        Map<String, Object> modifiedLifecycleContextData = buildLifecycleContextData(event.o());

        // Custom context data goes in first, then the lowercased lifecycle data overwrites any key
        // they share.
        contextData.putAll(customContextData);
        contextData.putAll(modifiedLifecycleContextData);

        // defaults to unknown if not set by the customer
        MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.fromString(configurationStates.w("global.privacy", MobilePrivacyStatus.UNKNOWN.getValue()));
        if (privacyStatus == MobilePrivacyStatus.UNKNOWN) {
            contextData.put("a.privacy.mode", "unknown");
        }

        return contextData;
    }


    /**
     * Build the audience data using the passed in identity map.
     *
     * @param identityState identity state data containing mid, blob and location hint
     * @return {@link Map<>} containing audience data information for triggering a message
     */
    private Map<String, Object> buildAudienceData(final EventData identityState) {
        Map<String, Object> results = new HashMap<>();

        if (identityState == null) {
            return results;
        }
        String mid = identityState.w("mid", null);
        String blob = identityState.w("blob", null);
        String lhid = identityState.w("locationhint", null);

        if (!StringUtils.a(mid)) {
            results.put("mid", mid);
        }

        if (!StringUtils.a(blob)) {
            // The blob is sent as "aamb" and the location hint as "aamlh".
            results.put("aamb", blob);
        }

        if (!StringUtils.a(lhid)) {
            results.put("aamlh", lhid);
        }

        return results;
    }

    /**
     * Build the lifecycle context data, translating the known lifecycle metric keys
     * and lowercasing all keys
     *
     * @param lifecycleStateData {@link EventData} containing the lifecycle context data
     * @return Map<String, Object> containing lifecycle context data information suitable for triggering a message
     */
    private Map<String, Object> buildLifecycleContextData(final EventData lifecycleStateData) {
        if (lifecycleStateData == null) {
            return new HashMap<>();
        }
        Map<String, String> rawLifecycleData = lifecycleStateData.y("lifecyclecontextdata", new HashMap<String, String>());
        Map<String, String> unTranslatedLifecycleData = new HashMap<>(rawLifecycleData);

        // map the known lifecycle metric keys before adding them to data
        Map<String, String> translatedContextData = new HashMap<>();

        for (Map.Entry<String, String> entry : MobileServicesConstants.c.entrySet()) {
            String value = rawLifecycleData.get(entry.getKey());
            if (!StringUtils.a(value)) {
                translatedContextData.put(entry.getValue(), value);
                unTranslatedLifecycleData.remove(entry.getKey());
            }
        }

        translatedContextData.putAll(unTranslatedLifecycleData);

        // lowercase the lifecycle keys
        Map<String, Object> lowercaseLifecycleData = new HashMap<>();

        // Keys that differ only by case collapse to one entry, and which value survives depends on
        // HashMap iteration order.
        for (Map.Entry<String, String> entry : translatedContextData.entrySet()) {
            lowercaseLifecycleData.put(entry.getKey().toLowerCase(), entry.getValue());
        }

        return lowercaseLifecycleData;
    }

    /**
     * Fetches the user profile data
     *
     * @param profileStateData {@link EventData} containing the user profile state data
     * @return Map<String, String> containing user profile information suitable for triggering a mesage
     */
    private Map<String, String> getUserProfileData(final EventData profileStateData) {
        if (profileStateData == null) {
            return new HashMap<>();
        }
        return profileStateData.y("userprofiledata", new HashMap<String, String>());
    }

    /**
     * Calculates the seconds since launch from the session start timestamp in the passed data
     *
     * @param lifecycleEventData the lifecycle shared state data
     * @return the current time in seconds minus the session start timestamp
     */
    private long getSecondsSinceLaunch(final EventData lifecycleEventData) {
        if (lifecycleEventData == null) {
            return 0;
        }

        Long appStartTimestamp = lifecycleEventData.v("starttimestampmillis", 0L);
        long currentTimestamp = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return currentTimestamp - TimeUnit.MILLISECONDS.toSeconds(appStartTimestamp);
    }

    /**
     * Processes events for messages
     *
     * @param event         event containing the trigger parameters and shared states to display the correct messages
     * @param sharedStates  shared states used to extract data for the messages
     * @param persistedData {@link Map<>} String, String containing data to persist along wih the messages request.
     */
    void processEvent(final Event event, final Map<String, EventData> sharedStates, final Map<String, String> persistedData) {
        // An event without data is logged and produces no message.
        if (event == null || event.o() == null) {
            Log.a("Mobile Services Extension", "Failed to process this event; invalid event or null data");
            return;
        }

        buildAndSendMessage(event, sharedStates, persistedData);
    }
}
