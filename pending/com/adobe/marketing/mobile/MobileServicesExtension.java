package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * An Adobe Mobile Extension built atop the Adobe Mobile Core Extension
 * This extension is responsible for driving actions around Messages
 * and Acquisition.
 * </p>
 */
class MobileServicesExtension extends Extension {

    // builds the data for messages and passes it back for processing
    private MobileServicesMessagesDataBuilder messagesDataBuilder;

    // handles events in FIFO order
    protected ExecutorService executor;

    /**
     * Events waiting for their shared states, in arrival order. The shown code adds, peeks and
     * polls only from executor tasks, so no two threads walk it at once.
     */
    protected ConcurrentLinkedQueue<MobileServicesUnprocessedEvent> unprocessedEvents;
    /**
     * An event wrapped with these names stays queued while any of them is pending for that event.
     */
    private List<String> requiredStates;
    /**
     * These are attached when available and never hold an event back.
     */
    private List<String> optionalStates;

    /**
     * Accumulated from acquisition responses and merged into the lifecycle context data of every
     * later message. The shown code never clears it, so keys persist until overwritten.
     */
    private Map<String, String> persistedData;

    protected MobileServicesExtension(final ExtensionApi extensionApi) {
        super(extensionApi);
        LegacyConfig.b(App.a());
        // One worker thread runs queued tasks in submission order, which keeps the queue order
        // equal to the order events arrived.
        executor = Executors.newSingleThreadExecutor();
        messagesDataBuilder = new MobileServicesMessagesDataBuilder(this);
        unprocessedEvents = new ConcurrentLinkedQueue<>();
        requiredStates = new ArrayList<>();
        requiredStates.add("com.adobe.module.configuration");
        requiredStates.add("com.adobe.module.lifecycle");
        requiredStates.add("com.adobe.module.analytics");
        requiredStates.add("com.adobe.module.identity");

        optionalStates = new ArrayList<>();
        optionalStates.add("com.adobe.module.userProfile");

        final ExtensionErrorCallback errorCallback = new ExtensionErrorCallback<ExtensionError>() {
            @Override
            public void error(final ExtensionError extensionError) {
                Log.f("Mobile Services Extension", "Failed to register listener");
            }
        };

        // Each registration pairs an event type and source with a listener class; a failed
        // registration is only logged.
        a().z(EventType.u.b(),
                EventSource.g.b(), MobileServicesAnalyticsRequestListener.class, errorCallback);

        a().z(EventType.o.b(),
                EventSource.k.b(), MobileServicesRulesResponseContentListener.class, errorCallback);

        a().z(EventType.j.b(),
                EventSource.n.b(), MobileServicesHubSharedStateListener.class, errorCallback);

        // Hears the acquisition and ugid events built by sendAcquisitionRequest and sendUgid,
        // which use this same type and source.
        a().z("mobileservices",
                EventSource.g.b(), MobileServicesRequestListener.class, errorCallback);

        a().z(EventType.l.b(),
                EventSource.k.b(), MobileServicesLifecycleResponseListener.class, errorCallback);

        a().z(EventType.y.b(),
                EventSource.f.b(), MobileServicesGenericDataOSListener.class, errorCallback);

        a().z(EventType.v.b(),
                EventSource.g.b(), MobileServicesLifecycleRequestListener.class, errorCallback);

        persistedData = new HashMap<>();
        //start the acquisition timeout
        LegacyStaticMethods.e().execute(new Runnable() {
            public void run() {
                LegacyAcquisition.o();
            }
        });
    }

    @Override
    protected String d() {
        return "Mobile Services";
    }

    @Override
    protected String e() {
        return "1.1.5";
    }

    @Override
    protected void g() {

    }

    // used for listeners to throw acquisition requests
    protected static void sendAcquisitionRequest(final Map<String, Object> appIdData, final Map<String, Object> routingData) {
        final Map<String, String> cleanPersistedData = new HashMap<>();
        final Map<String, String> cleanAppIdData = new HashMap<>();

        // nothing to do with no data
        if (routingData == null || routingData.size() == 0) {
            return;
        }

        // change persisted data to contain string, string pairs
        for (Map.Entry<String, Object> entry : routingData.entrySet()) {
            // Null values are dropped and the rest become strings, so a value of 5 is sent as "5".
            if (entry.getValue() != null) {
                cleanPersistedData.put(entry.getKey(), entry.getValue().toString());
            }
        }

        if (appIdData != null) {
            for (Map.Entry<String, Object> entry : appIdData.entrySet()) {
                if (entry.getValue() != null) {
                    cleanAppIdData.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        final Event event = new Event.Builder("MobileServices_Acquisition_Request",
                "mobileservices",
                EventSource.g.b()).c(new HashMap<String, Object>() {
            {
                put("acquisitiondata", cleanAppIdData);
                put("persisteddata", cleanPersistedData);
            }
        }).a();

        MobileCore.d(event,null);
    }

    // used for listeners to send the ugid to the extension
    protected static void sendUgid(final String uuid) {
        final Event event = new Event.Builder("MobileServices_Ugid",
                "mobileservices",
                EventSource.g.b()).c(new HashMap<String, Object>() {
            {
                put("guid", uuid);
            }
        }).a();
        MobileCore.d(event,null);
    }

    // used for listeners to throw an analytics track
    protected static void trackAction(final String action, final Map<String, String> data) {
        final EventData eventData = new EventData();
        eventData.J("action", action);
        eventData.K("contextdata", data);
        // This flag makes the messages builder use the "ADBINTERNAL:" prefix and the
        // "a.internalaction" key instead of the "AMACTION:" prefix and "a.action".
        eventData.F("trackinternal", true);
        final Event event = new Event.Builder("MobileServices_Analytics_Track",
                EventType.u,
                EventSource.g).b(eventData).a();
        MobileCore.d(event,null);
    }

    /**
     * Attempts to set configuration values internal to Mobile Services extension,
     * Will use default values when config data is missing
     *
     * @param config Map containing configuration information
     */
    private void applyConfiguration(final Map<String, Object> config) {
        // A null map leaves the previously applied configuration unchanged.
        if (config == null) {
            return;
        }

        // A missing privacy value reaches fromString as the text "null", because
        // String.valueOf(null) returns "null".
        final MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.fromString(String.valueOf(config.get("global.privacy")));
        final String messageUrl = (config.get("mobile.messagesUrl")) != null ? config.get("mobile.messagesUrl").toString() : null;
        final String acquisitionId = (config.get("mobile.acquisitionAppId")) != null ? config.get("mobile.acquisitionAppId").toString() : null;
        // The value goes through toString and Integer.valueOf, so only whole-number text parses. A
        // value such as 10.0 becomes "10.0" and throws NumberFormatException.
        final int acquisitionTimeout = (config.get("mobile.acquisitionTimeout")) != null ? Integer.valueOf(config.get("mobile.acquisitionTimeout").toString()) :
                MobileServicesConstants.b;
        final String acquisitionServer = (config.get("mobile.acquisitionServer")) != null ? config.get("mobile.acquisitionServer").toString() :
                "c00.adobe.com";

        LegacyMobileConfig.j().B(acquisitionServer, messageUrl, privacyStatus, acquisitionId, acquisitionTimeout);
    }

    /**
     * Pass-through method for MobileServicesExtension to access the LegacyMessage method
     * responsible for throwing local messages
     *
     * @param triggerMonitorParams  params from the rules monitor used to evaluate and display the correct message
     * @param lifecycleData         context data to go along with the messages
     * @param lifecycleContextData  lifecycle context data to go along with the messages
     */
    protected void processMessages(final Map<String, Object> triggerMonitorParams, final Map<String, Object> lifecycleData, final Map<String, Object> lifecycleContextData) {
        LegacyMessages.b(triggerMonitorParams, lifecycleData, lifecycleContextData);
    }

    protected void queueEvent(final Event event) {
        // Wrapping and queueing happen on the executor thread, so the event takes its place behind
        // any earlier queued work.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MobileServicesUnprocessedEvent mEvent = new MobileServicesUnprocessedEvent(a(), event, requiredStates, optionalStates);
                unprocessedEvents.add(mEvent);
                processEventQueue();
            }
        });
    }

    /**
     * Processes start/pause actions for Acquisition
     *
     * @param event passed in event
     */
    void handleAcquisitionAction(final Event event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A missing action reads as "", which matches neither branch and does nothing.
                String messageAction = event.o().w("action", "");
                // handle start/pause
                if ("start".equals(messageAction)) {
                    LegacyAcquisition.r(App.b());
                } else if ("pause".equals(messageAction)) {
                    LegacyAcquisition.q();
                }
            }
        });
    }



    /**
     * Notifies the config upon lifecycle session start and
     * queues the event for processing
     *
     * @param event passed in lifecycle response event
     */
    void handleSessionEvent(final Event event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only a "start" session event notifies the config, but every session event is
                // queued.
                if (event.o().w("sessionevent", "").equals("start")) {
                    LegacyMobileConfig.j().e();
                }

                // queue the event until its shared states are available
                MobileServicesUnprocessedEvent mEvent = new MobileServicesUnprocessedEvent(a(), event, requiredStates, optionalStates);
                unprocessedEvents.add(mEvent);
                processEventQueue();
            }
        });
    }

    /**
     * Processes the acquisition response.
     * A response with a ugid is queued until configuration and identity states are available,
     * otherwise the persisted data is kept and the acquisition data is dispatched
     *
     * @param event passed in event
     */
    protected void handleAcquisitionResponse(final Event event) {
        final String uuid = event.o().w("guid", null);

        // when ugid exists, another payload is needed from identity
        if (uuid != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // queue the event until configuration and identity states are available
                   List<String> requirements = new ArrayList<>();
                   requirements.add("com.adobe.module.configuration");
                   requirements.add("com.adobe.module.identity");
                    MobileServicesUnprocessedEvent mEvent = new MobileServicesUnprocessedEvent(a(), event, requirements, null);
                    unprocessedEvents.add(mEvent);
                    processEventQueue();
                }
            });
            return;
        }

        final Map<String, String> persistedData = event.o().y("persisteddata", null);
        final Map<String, String> acquisitionData = event.o().y("acquisitiondata", null);

        // keep the persisted data for the next acquisition event
        if (persistedData != null && persistedData.size() > 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Merged, not replaced, so a later response overwrites only the keys it carries.
                    MobileServicesExtension.this.persistedData.putAll(persistedData);
                }
            });
        }

        // package the acquisition data and throw a new event back through the hub
        if (acquisitionData != null && acquisitionData.size() > 0) {
            final Event responseEvent = new Event.Builder("MobileServices_Acquisition_Response",
                    EventType.d.b(),
                    EventSource.k.b()).c(new HashMap<String, Object>() {
                {
                    put("contextdata", acquisitionData);
                }
            }).a();
            MobileCore.d(responseEvent, null);
        }
    }


    /**
     * Hub shared state update event handler.
     * Updates internal shared state caches
     *
     * @param event - The hub shared state update event
     */
    protected void handleSharedStateUpdate(final Event event) {
        // A missing owner reads as "", which updates no cache but still reruns the queue below.
        String stateowner = event.o().w("stateowner", "");

        // update analytics and identity state for tracking
        if (stateowner.equals("com.adobe.module.configuration")) {
            final Map<String, Object> configurationState = a().x("com.adobe.module.configuration", event, null);
            if (configurationState != null) {
                applyConfiguration(configurationState);
            }
        } else if (stateowner.equals("com.adobe.module.identity")) {
            final Map<String, Object> identityMap = a().x("com.adobe.module.identity", event, null);
            MobileServicesState.e().i(identityMap);
        } else if (stateowner.equals("com.adobe.module.analytics")) {
            final Map<String, Object> analyticsStateMap = a().x("com.adobe.module.analytics", event, null);
            MobileServicesState.e().h(analyticsStateMap);
        }
        // A new shared state may unblock the head of the queue, so processing is retried on the
        // executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                processEventQueue();
            }
        });
    }

    /**
     * Processes the unprocessed event queue if all of its shared state dependencies are resolved
     */
    void processEventQueue() {
        // Processing stops at the first event that is not ready, so later ready events wait behind
        // it and order is kept.
        while (!unprocessedEvents.isEmpty()) {
            MobileServicesUnprocessedEvent mEvent = unprocessedEvents.peek();

            if (!mEvent.isReady()) {
                return;
            }

            final Map<String, EventData> sharedStateData = mEvent.getSharedStates();
            final EventSource eventSource = mEvent.getEvent().s();
            final EventType eventType = mEvent.getEvent().t();
            // Configuration is applied as of each event before it is handled, so settings follow
            // the event's own point in the stream.
            applyConfiguration(a().x("com.adobe.module.configuration", mEvent.getEvent(), null));

            // send any messages for display
            if ((eventType == EventType.e || eventType == EventType.u) && eventSource == EventSource.g) {
                messagesDataBuilder.processEvent(mEvent.getEvent(), sharedStateData, persistedData);
            }

            // send lifecycle responses for messages and update acquisition
            if (eventType == EventType.l && eventSource == EventSource.k) {
                messagesDataBuilder.processEvent(mEvent.getEvent(), sharedStateData, persistedData);
                LegacyAcquisition.u(null);
            }

            // handle the returned ugid together with the advertising identifier
            if (eventType.b().equals("mobileservices") && eventSource == EventSource.g) {
                String deviceId = sharedStateData.get("com.adobe.module.identity").w("advertisingidentifier", null);
                String reqUuid = mEvent.getEvent().o().w("guid", null);
                LegacyAcquisition.u(null);
                LegacyReferrerHandler.j(reqUuid, deviceId);
            }

            // pass the OS generic data to acquisition
            if (eventType == EventType.y && eventSource == EventSource.f) {
                LegacyAcquisition.u(mEvent.getEvent().p());
            }

            // The head is removed only after it is handled, so an event that is not ready stays at
            // the front.
            unprocessedEvents.poll();
        }
    }

    /**
     * A configuration event needs only the configuration state and is not held for lifecycle,
     * analytics or identity.
     */
    void handleConfigurationEvent(final Event event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> configRequirements = new ArrayList<>();
                configRequirements.add("com.adobe.module.configuration");
                MobileServicesUnprocessedEvent mEvent = new MobileServicesUnprocessedEvent(a(), event, configRequirements, null);
                unprocessedEvents.add(mEvent);
                processEventQueue();
            }
        });
    }
}
