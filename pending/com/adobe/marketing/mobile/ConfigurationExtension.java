package com.adobe.marketing.mobile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Configuration module. It resolves the app id, loads cached, bundled, downloaded or overridden
 * configuration, keeps the rules engine fed and answers identity requests.
 */
class ConfigurationExtension extends InternalModule {

	static final String LOG_TAG = "ConfigurationExtension";

	// Minimum time in seconds between two rules downloads from the same url
	static int minDownloadIntervalSeconds = 15;

	// Defines the global configuration at the sdk level
	private ConfigurationData currentConfig;
	/**
	 * Device-level values persisted under "config.overridden.map". They are merged on top of every
	 * newly loaded configuration, so a new download never discards them.
	 */
	private ConfigurationData overriddenConfig;
	/**
	 * Unmerged copy of the last configuration JSON that was applied. handleClearUpdates restores
	 * it. It stays null until a configuration has been applied.
	 */
	private ConfigurationData originalConfig;
	/**
	 * True until the first applyRules call. getAndSet lets exactly one caller take the path that
	 * replays queuedEvents.
	 */
	private AtomicBoolean firstRulesPending = new AtomicBoolean(true);

	// Event dispatchers for dispatching the shared state and paired/unpaired events for the response to
	// various requests
    private final ConfigurationDispatcherConfigurationRequestContent requestContentDispatcher;
    private final ConfigurationDispatcherConfigurationResponseContent responseContentDispatcher;
    private final ConfigurationDispatcherConfigurationResponseIdentity responseIdentityDispatcher;

    // Single-threaded executor for rules downloads, so they are performed in FIFO order
	private final ExecutorService executor;
	/**
	 * Identity requests waiting to be answered, in arrival order. The head stays queued until it
	 * can be processed.
	 */
	final ConcurrentLinkedQueue<Event> pendingIdentityEvents = new ConcurrentLinkedQueue<>();

	// A list of events we queue up while waiting for rules to check them to see if they should fire
	private final List<Event> queuedEvents;

	// Keep track of when rules were last downloaded for a given URL
	private ConcurrentHashMap<String, Long> lastDownloadTimes = new ConcurrentHashMap<>();

	/**
	 * Written in j() and read in waitForNetworkConnection, both under the lock on this instance.
	 */
	private boolean shutdown; // Have we received shutdown from the core library


	/**
	 * Constructor for ConfigurationExtension, registers event listeners and allocates
	 * the Event Dispatchers.
	 *
	 * @param eventHub a reference to the {@link EventHub}
	 * @param platformServices reference to a set of {@link PlatformServices} for the {@link ConfigurationExtension}
	 */
	public ConfigurationExtension(final EventHub eventHub, final PlatformServices platformServices) {
		super("com.adobe.module.configuration", eventHub, platformServices);

		// listen for incoming configuration events
		k(EventType.h, EventSource.g, ConfigurationListenerRequestContent.class); // listener for configuration request events
		k(EventType.j, EventSource.d, ConfigurationListenerBootEvent.class); // listener for boot event
		k(EventType.h, EventSource.h , ConfigurationListenerRequestIdentity.class); // listener for identity request events
		l(ConfigurationWildCardListener.class); // add wildcard listener for handing queuing events and updating rules

		// init event dispatchers for shared state
		requestContentDispatcher = createRequestContentDispatcher();
		responseContentDispatcher = createResponseContentDispatcher();
		responseIdentityDispatcher = createResponseIdentityDispatcher();

		// init executor for downloading rules
		executor = Executors.newSingleThreadExecutor();

		// initialize the queue for paused events
		queuedEvents = Collections.synchronizedList(new ArrayList<Event>());

		// Rules are applied at construction, before any boot event. A true result only means the
		// rules downloader was built. Bundled rules load only when no url was persisted or
		// platform services are missing.
		if (!applyCachedRemoteRules(getLastKnownRulesUrl())) {
			// apply the bundled rules as a fallback
			Log.a(LOG_TAG, "Failed to apply cached rules. Attempting to apply bundled rules.");
			loadBundledRules();
		}
	}



	/**
	 * Downloads the rules at the given {@code rulesUrl} and applies them to the Rules Engine
	 * @param rulesUrl The url for which the rules has to be to downloaded
	 */
	private void downloadRulesFromUrl(final String rulesUrl) {
		// Runs on the single-thread executor. With minDownloadIntervalSeconds = 15, a request at
		// t=100 after one at t=90 is skipped (10 < 15), while one at t=105 proceeds.
		final long now;
		// If we downloaded rules from this url recently, ignore this request
		now = TimeUtil.d(); // get the current time in seconds
		Long lastDownloadTime = lastDownloadTimes.get(rulesUrl); // get the time in seconds of the last download from this url
		if (lastDownloadTime != null && now - lastDownloadTime < minDownloadIntervalSeconds) {
			Log.a(LOG_TAG, "Will not download rules from same url in 30 sec. ");
			return;
		}

		// The time is recorded before the download runs, so an empty url or a failed download
		// still throttles repeat requests for the same url.
		lastDownloadTimes.put(rulesUrl, now);

        // persist the url so the cached rules can be applied next time the extension is created
        saveLastRulesUrl(rulesUrl);

		// if the rules url is empty just exit
		if (StringUtils.a(rulesUrl)) {
			return;
		}

		PlatformServices services = v();
		if (services == null) {
			return;
		}

		try {
			// download the rules and apply them
			RulesRemoteDownloader remoteDownloader = new RulesRemoteDownloader(services.a(), services.d(), services.f(), rulesUrl, "configRules");
			// A null or non-directory result is handled by applyRulesFile's early-return path.
			applyRulesFile(remoteDownloader.k());
		} catch (MissingPlatformServicesException e) {
			Log.a(LOG_TAG, "Unable to download remote rules. Exception: %s", e);
		}
	}

	/**
	 * Parses json array of consequences into a list of {@link Event}
	 * @param jsonArray  The array containing the consequences
	 * @return A list of {@link Event}s created from the given {@code jsonArray}
	 * @throws JsonException if there is a problem parsing the jsonArray
	 */
	private List<Event> parseConsequences(final JsonUtilityService.JSONArray jsonArray) throws JsonException {
		// A null array gives an empty list. Consequences that fail to parse are dropped, and each
		// remaining one becomes a "Rules Event".
		final List<Event> out = new ArrayList<>();

		if (jsonArray == null) {
			return out;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			RuleConsequence consequence = RuleConsequence.a(jsonArray.a(i), v().e());

			if (consequence != null) {
				Event triggeredEvent = new Event.Builder("Rules Event", EventType.o, EventSource.k)
						.b(consequence.b())
						.a();
				out.add(triggeredEvent);
			}
		}

		return out;
	}

	/**
	 * Reads the AppId value from the manifest file
	 *
	 * @return appID retrieved successfully, {@code null} otherwise
	 */
	private String loadAppIdFromManifest() {
		if (v() == null) {
			Log.a(LOG_TAG, "%s (Platform services)", "Unexpected Null Value");
			return null;
		}

		if (v().d() == null) {
			Log.a(LOG_TAG, "%s (System Info services)", "Unexpected Null Value");
			return null;
		}

		final SystemInfoService systemInfoService = v().d();

		if (systemInfoService == null) {
			Log.a(LOG_TAG, "%s (System info service), unable to read AppID from manifest", "Unexpected Null Value");
			return null;
		}

		final String appIDFromManifest = systemInfoService.getProperty("ADBMobileAppID");
		if (StringUtils.a(appIDFromManifest)) {
			return null;
		}

		Log.e(LOG_TAG, " Valid AppID is retrieved from manifest - %s", appIDFromManifest);
		// Persisting the manifest value means getAppId finds it in persistence next time.
		saveAppId(appIDFromManifest);
		return appIDFromManifest;
	}


	/**
	 * Returns null when platform or storage services are missing. Every caller checks for null and
	 * logs instead of failing.
	 */
	private LocalStorageService.DataStore getDataStore() {
		if (v() == null) {
			Log.a(LOG_TAG, "%s (Platform services)", "Unexpected Null Value");
			return null;
		}

		if (v().h() == null) {
			Log.a(LOG_TAG, "%s (Local Storage services)", "Unexpected Null Value");
			return null;
		}

		return v().h().a("AdobeMobile_ConfigState");
	}

	/**
	 * @return a reference to an instance of {@link JsonUtilityService}, may be null if no instance is available
	 */
	private JsonUtilityService getJsonUtility() {
		if (v() == null) {
			Log.a(LOG_TAG, "%s (Platform services)", "Unexpected Null Value");
			return null;
		}

		if (v().e() == null) {
			Log.a(LOG_TAG, "%s (JSON Utility services)", "Unexpected Null Value");
			return null;
		}

		return v().e();
	}


	/**
	 * Retrieves the App ID from persistence, falling back to the manifest.
	 * An appID read from the manifest is saved to persistence.
	 *
	 * @return String appID
	 */
	private String getAppId() {
		// try to get the app id from persistence
		final String appIdFromPersistence = loadAppIdFromPersistence();

		// A persisted value wins over the manifest. An empty persisted value counts as absent.
		if (!StringUtils.a(appIdFromPersistence)) {
			Log.e(LOG_TAG, "Valid AppID is retrieved from persistence - %s", appIdFromPersistence);
			return appIdFromPersistence;
		}

		// try to get the app id from manifest
		return loadAppIdFromManifest();
	}

	/**
	 * Loads the cached configuration file (if any) for the given {@code appId}.
	 * The cached configuration is then merged with the sdk overridden configuration.
	 *
	 * @param appId The application Id for which the configuration is to be loaded
	 *
	 * @return True if a valid cache file is found
	 */
	private boolean loadCachedConfiguration(final String appId, final Event event) {
		// Reads only the downloader's cached copy, with no network. It is applied with rules
		// download off, so boot from cache relies on the rules applied in the constructor.
		ConfigurationDownloader downloader = createDownloader(appId);

		if (downloader == null) {
			return false;
		}

		final String cachedConfigurationJson = downloader.m();

		// quit if no cached file is loaded
		if (StringUtils.a(cachedConfigurationJson)) {
			Log.e(LOG_TAG, "Nothing is loaded from cached file");
			return false;
		}

		Log.a(LOG_TAG, "Cached configuration loaded. \n %s", cachedConfigurationJson);
		applyConfigurationJson(cachedConfigurationJson, event, false);
		return true;
	}

	/**
	 * Helper method to check and apply the overridden config
	 *
	 * @param event {@link Event} to be used for creating new shared state
	 *
	 * @return true if overridden configuration is present and is applied, false if overridden configuration is empty and is not applied
	 */
	private boolean applyOverriddenConfig(final Event event) {
		// loadOverriddenConfig must have run first, as processBootEvent does, so that
		// overriddenConfig is set.
		if (overriddenConfig.d()) {
			return false;
		}

		// apply the overridden configuration
		applyConfiguration(event, overriddenConfig, true);
		return true;
	}

	/**
	 * Applies the rules image file to the rules engine, overwriting any existing registered rules.
	 *
	 * @param extractedFileDirectory {@link File} representing the directory containing the extracted rules
	 */
	private void applyRulesFile(final File extractedFileDirectory) {
		// Nothing is parsed when the directory is missing. r() runs instead.
		if (extractedFileDirectory == null || !extractedFileDirectory.isDirectory()) {
			r();
			return;
		}

		// read the rules file from the directory
		final String rulesFilePath = extractedFileDirectory.getPath() + File.separator + "rules.json";
		final File rulesFile = new File(rulesFilePath);
		final String rulesJson = readFileToString(rulesFile);


		// convert the JSON into a rules object
		final JsonUtilityService.JSONObject rulesJsonObject = v().e().b(rulesJson);

		// Parse the rules json into rules and apply them
		this.applyRules(parseRules(rulesJsonObject));
	}

	/**
	 * Parses a JSON object into a list of {@link Rule}.
	 *
	 * @param rulesJsonObj The JSONObject to be parsed.
	 * @return A list of {@link Rule} created from the given {@code rulesJsonObj}
	 */
	private List<Rule> parseRules(final JsonUtilityService.JSONObject rulesJsonObj) {
		// A missing "rules" key gives an empty list. A failure inside one rule skips only that
		// rule, and the others still apply.
		final List<Rule> out = new ArrayList<>();

		if (rulesJsonObj == null) {
			return out;
		}

		JsonUtilityService.JSONArray rulesArr;

		try {
			rulesArr = rulesJsonObj.j("rules");
		} catch (final JsonException exception) {
			Log.a(LOG_TAG, "Unable to parse rules. Exception: (%s)", exception);
			return out;
		}

		for (int i = 0; i < rulesArr.length(); ++i) {
			try {
				JsonUtilityService.JSONObject ruleJson = rulesArr.a(i);
				// first parse the conditions
				RuleCondition condition = RuleCondition.b(ruleJson.c("condition"));

				// next parse the consequences
				List<Event> consequences = parseConsequences(ruleJson.j("consequences"));

				out.add(new Rule(condition, consequences));
			} catch (final JsonException exception) {
				Log.a(LOG_TAG, "Unable to parse individual rule json. Exception: (%s)", exception);
			} catch (final UnsupportedConditionException exception) {
				Log.a(LOG_TAG, "Unable to parse individual rule conditions. Exception: (%s)", exception);
			} catch (final IllegalArgumentException exception) {
				Log.a(LOG_TAG, "Unable to create rule object. Exception: (%s)", exception);
			}
		}

		return out;
	}

	/**
	 * Helper method to handle processing of the boot configuration event.
	 *
	 * @param event the current boot {@link Event}
	 */
	private void processBootEvent(final Event event) {
		// 1. Boot, Load persistence config settings and overridden settings
		Log.e(LOG_TAG, "Processing boot configuration event");
        // Overridden values are loaded first, so whichever branch below applies a configuration
        // can merge them.
        loadOverriddenConfig();

		String appId = getAppId();

		// Boot order is cached config for the app id, then the bundled asset, then overridden
		// values alone. Only the last two trigger a rules download.
		if (!StringUtils.a(appId)) {
			//  The 'appId' was not null or empty, use it as the current app id
			this.requestContentDispatcher.b(appId);

			// 2.1 attempt to load a cached configuration
			if (loadCachedConfiguration(appId, event)) {
				return;
			}
		}

		// 2.2 attempt to load bundled configuration (from an ADBMobileConfig.json file)
		if (loadBundledConfig(event, "ADBMobileConfig.json")) {
			return;
		}

		// 2.3 attempt to load from overridden config
		applyOverriddenConfig(event);
	}

	/**
	 * Helper method to read a bundled asset file.
	 * @param fileName The file to be read
	 * @return A string containing the file contents, {@code null} if the given file doesn't exist or has no contents
	 */
	private String readBundledAsset(final String fileName) {
		if (StringUtils.a(fileName)) {
			Log.a(LOG_TAG, "Invalid asset file name.");
			return null;
		}

		if (v() == null) {
			Log.a(LOG_TAG, "%s (Platform services)", "Unexpected Null Value");
			return null;
		}

		SystemInfoService infoService = v().d();
		if (infoService == null) {
			Log.a(LOG_TAG, "%s (System info services), unable to read bundled configuration",
					   "Unexpected Null Value");
			return null;
		}

		InputStream inputStream = infoService.g(fileName);
		if (inputStream == null) {
			return null;
		}

		return StringUtils.b(inputStream);
	}


	/**
	 * Helper method which reads the content of a file to a String
	 * @param rulesFile {@link File} pointing to the file to be read to String
	 * @return  final string contents of the {@code rulesFile} or null if the file doesn't exist or the file has no contents
	 */
	private String readFileToString(final File rulesFile) {
		// Returns null on a read error. The stream is closed in finally, and a failure to close is
		// only logged.
		String out = null;

		if (rulesFile != null) {
			InputStream inputStream = null;

			try {
				inputStream = new FileInputStream(rulesFile);
				out = StringUtils.b(inputStream);
			} catch (IOException e) {
				Log.a(LOG_TAG, "Could not read the rules json file! Exception: (%s)", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ex) {
						Log.e(LOG_TAG, "Failed to close stream for %s, with Exception: %s", rulesFile, ex);
					}
				}
			}
		}

		return out;
	}

	/**
	 * Clears the app id from persistence if it exists.
	 */
	private void removeAppIdFromPersistence() {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			Log.e(LOG_TAG, "Removing appID from persistence");
			dataStore.remove("config.appID");
		} else {
			Log.a(LOG_TAG, "%s (Storage Service), unable to remove appId from persistence", "Unexpected Null Value");
		}
	}

	/**
	 * Clears the overridden configuration from persistence if it exists.
	 */
	private void removeOverriddenConfigFromPersistence() {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			Log.e(LOG_TAG, "Removing overridden configuration from persistence");
			dataStore.remove("config.overridden.map");
		} else {
			Log.a(LOG_TAG, "%s (Storage Service), unable to remove overridden configuration from persistence",
					  "Unexpected Null Value");
		}
	}

	/**
	 * Returns the app id from persistence if it exists.
	 *
	 * @return String appID
	 */
	private String loadAppIdFromPersistence() {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			final String appIdFromPersistence = dataStore.getString("config.appID", null);
			Log.e(LOG_TAG, "AppID loaded from persistence - %s", appIdFromPersistence);
			return appIdFromPersistence;
		} else {
			Log.a(LOG_TAG, "%s (Storage Service), unable to load appId from persistence", "Unexpected Null Value");
		}

		return null;
	}


	/**
	 * Reads the cached rules (if any) at the {@code rulesPath}.
	 *
	 * @param rulesPath the {@code String} containing the url where the last known rules were downloaded for
	 */
	private boolean applyCachedRemoteRules(final String rulesPath) {
		if (StringUtils.a(rulesPath)) {
			Log.e(LOG_TAG, "Remote rules URL is empty.");
			return false;
		}
		PlatformServices services = v();
		if (services == null) {
			Log.e(LOG_TAG,"Cannot retrieve cached rules. PlatformServices are missing.");
			return false;
		}

		try {
			RulesRemoteDownloader rulesDownloader = new RulesRemoteDownloader(services.a(), services.d(), services.f(),
																 rulesPath, "configRules");
			// l() reads the cached copy for this url rather than downloading it.
			applyRulesFile(rulesDownloader.l());
			return true;
		} catch (final MissingPlatformServicesException exception) {
			Log.a(LOG_TAG, "Unable to read cached remote rules. Exception: (%s)", exception);
			return false;
		}
	}

	private void loadOverriddenConfig() {
        if (getJsonUtility() == null) {
            return;
        }

        // Starts from an empty object so overriddenConfig is non-null even when the data store is
        // missing.
        overriddenConfig = new ConfigurationData(getJsonUtility());

		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			final String overriddenConfigStr =  dataStore.getString("config.overridden.map", null);
			Log.e(LOG_TAG, "Loading overridden configuration from persistence - \n %s", overriddenConfigStr);

            // convert this overridden config to event data
            overriddenConfig = new ConfigurationData(getJsonUtility()).g(overriddenConfigStr);
		}
		else {
			Log.a(LOG_TAG, "%s (Local storage service), unable to load overridden config from persistence",
					   "Unexpected Null Value");
		}
	}

	/**
	 * Returns the url of the last known rules from persistence, if present.
	 *
	 * @return  String rules url
	 */
	private String getLastKnownRulesUrl() {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			final String rulesUrlString = dataStore.getString("config.last.rules.url", null);
			Log.e(LOG_TAG, "Last known rules URL loaded from persistence - %s", rulesUrlString);
			return rulesUrlString;
		} else {
			Log.a(LOG_TAG, "%s (Storage Service), unable to load the last known rules URL from persistence",
					  "Unexpected Null Value");
		}

		return null;
	}


	/**
	 * Saves the appId to persistence.
	 *
	 * @param appId the app id value to be saved
	 */
	private void saveAppId(final String appId) {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			Log.e(LOG_TAG, "Saving appID to persistence - %s", appId);
			dataStore.c("config.appID", appId);
		} else {
			Log.a(LOG_TAG, "%s (Storage Service), unable to save appId to persistence", "Unexpected Null Value");
		}
	}


	private void saveOverriddenConfig(final ConfigurationData overriddenConfig) {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
            // save overridden config as string to persistence
			Log.e(LOG_TAG, "Saving the overridden configuration to persistence - \n %s", overriddenConfig);
			// b() gives the string form that loadOverriddenConfig parses back with g().
			dataStore.c("config.overridden.map", overriddenConfig.b());
		} else {
			Log.a(LOG_TAG, "%s (Local storage service), unable to save overridden config to persistence",
					   "Unexpected Null Value");
		}
	}

	/**
	 * Saves the last known rules url to persistence.
	 *
	 * @param url the rules url value to be saved
	 */
	private void saveLastRulesUrl(final String url) {
		final LocalStorageService.DataStore dataStore = getDataStore();

		if (dataStore != null) {
			Log.e(LOG_TAG, "Saving last known rules URL to persistence - %s", url);
			dataStore.c("config.last.rules.url", url);
		} else {
			Log.a(LOG_TAG, "%s (Storage Service), unable to save the last known rules URL to persistence",
					   "Unexpected Null Value");
		}
	}

	/**
	 * Determines whether the given {@code eventData} should be processed based on the {@code appId}
	 *
	 * @param eventData the {@link EventData} for the event currently being processed
	 * @param appId the app id carried by the event
	 * @return {@code true} if the event is not internal, or its {@code appId} matches the current app id
	 */
	private boolean shouldIgnoreInternalAppId(final EventData eventData, final String appId) {
		// True means process the event: it is not internal, or its app id equals the current one.
		// False drops an internal event that carries a stale app id. getAppId may also persist the
		// manifest app id as a side effect.
		return !eventData.t("config.isinternalevent", false) || appId.equals(this.getAppId());
	}

	/**
	 * Sets the {@code config} as the current configuration and creates a shared state.
	 *
	 * @param event reference to the {@link Event} for which the configuration is to be applied.
	 * @param configuration the {@link ConfigurationData} object representing the configuration to apply
	 */
	private void applyConfiguration(Event event, ConfigurationData configuration, final boolean shouldDownloadRules) {
		// 1. change configuration state and create shared state
		EventData newConfigState = configuration.a();
		// Steps run in this order: shared state for this event, then the queued rules download,
		// then the response dispatch.
		b(event.r(), newConfigState);
		Log.e(LOG_TAG,
				  "Shared state is created for event number %d with data \n %s", event.r(),
				  newConfigState);

		if (shouldDownloadRules) {
            // 2. download rules if needed
            final String rulesUrl = configuration.a().w("rules.url", "");

            // The single thread keeps rule downloads in FIFO order and keeps them off the calling
            // thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    downloadRulesFromUrl(rulesUrl);
                }
            });
        }


		// 3. dispatch event with updated configuration state data
		responseContentDispatcher.b(newConfigState, event.w());
	}

	/**
	 * Sets the {@code json} as the current configuration.
	 *
	 * @param json the {@link String} object contains the json for the new configuration to apply
	 *
	 * @param event reference to the {@link Event} for which the configuration is to be applied.
	 */
	void applyConfigurationJson(final String json, final Event event, final boolean shouldDownloadRules) {
		if (getJsonUtility() == null) {
            return;
        }

        ConfigurationData newConfiguration = new ConfigurationData(getJsonUtility()).g(json);

		// An empty or unparsable configuration is rejected here, and the previous configuration
		// stays in force.
		if (newConfiguration.d()) {
			Log.a(LOG_TAG, "Empty configuration found when processing JSON string.");
			return;
		}

		// 0. fetch overridden config
        loadOverriddenConfig();

        // keep an unmerged copy of the loaded configuration
        originalConfig = new ConfigurationData(getJsonUtility()).g(json);
		currentConfig = newConfiguration;

		// 1. setting current state of configuration to the new configuration loaded (e.g. network originated or other)
		// this should be done before merging with overridden settings
		// then send overridden config to override the new configuration

		// this is to make sure that device level changes (overriddenConfig) are not overwritten when new config loaded

		// apply overridden configuration ( device level changes )
		currentConfig.e(overriddenConfig);

		// 3. create shared state with the final loaded configuration
		applyConfiguration(event, currentConfig, shouldDownloadRules);
	}

    /**
     * Creates a {@link ConfigurationDispatcherConfigurationRequestContent} used in dispatching configuration request content
     */
    ConfigurationDispatcherConfigurationRequestContent createRequestContentDispatcher() {
        return a(ConfigurationDispatcherConfigurationRequestContent.class);
    }

    /**
     * Creates a {@link ConfigurationDispatcherConfigurationResponseContent} used in dispatching configuration response content
     */
    ConfigurationDispatcherConfigurationResponseContent createResponseContentDispatcher() {
        return a(ConfigurationDispatcherConfigurationResponseContent.class);
    }

    ConfigurationDispatcherConfigurationResponseIdentity createResponseIdentityDispatcher() {
        return a(ConfigurationDispatcherConfigurationResponseIdentity.class);
    }

	ConfigurationDownloader createDownloader(final String appId) {
        if (v() == null) {
            Log.a(LOG_TAG, "%s (Platform services)", "Unexpected Null Value");
            return null;
        }

        if (v().d() == null) {
            Log.a(LOG_TAG, "%s (System Info services)", "Unexpected Null Value");
            return null;
        }

        // The override property must hold a format placeholder for the app id. String.format
        // ignores the extra argument, so without a placeholder every app id maps to the same url.
        String serverUrlFormat = String.format("https://assets.adobedtm.com/%s.json", appId);

        SystemInfoService infoService = v().d();
        if (infoService != null) {
            String overrideUrlFormat = infoService
                    .getProperty("com.adobe.marketing.mobile.RemoteConfigServer");

            if (!StringUtils.a(overrideUrlFormat)) {
                serverUrlFormat = String.format(overrideUrlFormat, appId);
            }
        }

        if (v().a() == null) {
            Log.a(LOG_TAG, "%s (Network services)", "Unexpected Null Value");
            return null;
        }

        ConfigurationDownloader configurationDownloader = null;

        try {
            // null is returned whenever a required service is missing, and callers treat null as
            // failure.
            configurationDownloader = new ConfigurationDownloader(v().a(), v().d(), serverUrlFormat);
        } catch (final MissingPlatformServicesException exception) {
            Log.f(LOG_TAG, "Unable to Initialize Downloader (%s)", exception);
        }

        return configurationDownloader;
	}

    /*
    Configuration event listeners' handlers
     */

	/**
	 * Handles the boot config event
	 *
	 * @param event A configuration event of type boot event fired  by the event hub
	 */
	void handleBootEvent(final Event event) {
		processBootEvent(event);
	}

	/**
	 * Listener for configuration request events
	 * All config request events are queued and processed sequentially.
	 *
	 * @param event A configuration request event fired  by the event hub
	 */
	void handleConfigRequest(final Event event) {
		Log.e(LOG_TAG, "Handling the configuration event: %s", event.r());
		final EventData configurationEventData = event.o();

		// Keys are checked in this order and only the first one present is handled. An event
		// carrying several keys is processed once.
		if (configurationEventData.b("config.appId")) {
			// queue configuration with appId event
			c().execute(new Runnable() {
				@Override
				public void run() {
					handleConfigureWithAppId(event);
				}
			});
		} else if (configurationEventData.b("config.assetFile")) {
			// queue configuration with assetFile event
			c().execute(new Runnable() {
				@Override
				public void run() {
					String assetFileName = event.o()
											   .w("config.assetFile", null);
					// The name may be null. readBundledAsset rejects empty names, and then nothing
					// is applied.
					loadBundledConfig(event, assetFileName);
				}
			});
		} else if (configurationEventData.b("config.filePath")) {
			//queue configuration with filePath event
			c().execute(new Runnable() {
				@Override
				public void run() {
					handleConfigFromFile(event);

				}
			});

		} else if (event.o().b("config.update")) {
			// queue config update event
			c().execute(new Runnable() {
				@Override
				public void run() {
					handleUpdateConfig(event);
				}
			});

		} else if (event.o().b("config.clearUpdates")) {
			// queue clear update event
			c().execute(new Runnable() {
				@Override
				public void run() {
					handleClearUpdates(event);

				}
			});

		} else if (event.o().b("config.getData")) {
			// queue get data event
			c().execute(new Runnable() {
				@Override
				public void run() {
					handleGetData(event);

				}
			});

		}
	}

	/**
	 * Add the event to a queue for processing
	 *
	 * @param event the identity request event fired from the event hub
	 */
	void handleIdentityRequest(final Event event) {
		c().execute(new Runnable() {
			@Override
			public void run() {
				// The whole queue is retried each time, so earlier requests that were waiting get
				// another chance.
				pendingIdentityEvents.add(event);

				processPendingIdentityEvents();
			}
		});
	}

	/**
	 * Adds an event to queued events
	 *
	 * @param event the non config event triggered from the Event Hub
	 */
	void queueEvent(final Event event) {
		// The synchronized list lets listener threads add events while applyRules takes a snapshot
		// for replay.
		queuedEvents.add(event);
	}


	/**
	 * Helper method to read the content of the bundled configuration files to string and passes it on
	 * for applying to the sdk
	 *
	 * @param event the event which triggered the load bundled config
	 * @param configFileName Name of the asset configuration file
	 * @return True if bundled configuration is applied, false otherwise
	 */
	protected boolean loadBundledConfig(final Event event, final String configFileName) {
		final String assetFileContent = readBundledAsset(configFileName);

		if (assetFileContent == null) {
			Log.e(LOG_TAG, "%s (Failed to read bundled config file content from asset file %s)", "Unexpected Null Value",
					configFileName);
			return false;
		}

		Log.a(LOG_TAG, "Bundled configuration loaded from asset file (%s). \n %s", configFileName, assetFileContent);
		applyConfigurationJson(assetFileContent, event, true);
		return true;
	}

	/**
	 * Handles the clear overridden config event, helper method to update
	 * overridden configuration file with the new configuration.
	 *
	 * @param event the clear updates event to be handled
	 */
	void handleClearUpdates(final Event event) {
		Log.e(LOG_TAG, "Processing clear updated configuration event");

        // With no configuration loaded yet, clearing falls back to an empty configuration.
        if (originalConfig == null) {
            if (getJsonUtility() == null) {
                return;
            }

            originalConfig = new ConfigurationData(getJsonUtility());
        }

        // 1. clear overridden config, persist the clear
        this.removeOverriddenConfigFromPersistence();

        // 2. load from persistence config settings and overridden settings
        loadOverriddenConfig();

		// 3. apply basic configuration options loaded from file as current config
		currentConfig = new ConfigurationData(getJsonUtility()).e(originalConfig);

		// 4. apply clear overridden config
		applyConfiguration(event, currentConfig, true);
	}

	/**
	 * Handles the configure with filepath event
	 *
	 * @param event the event to configure with filepath event
	 */
	void handleConfigFromFile(final Event event) {
		String filePath = event.o().w("config.filePath", null);
		if (StringUtils.a(filePath)) {
			Log.f(LOG_TAG,
					  "Unable to read config from provided file (filePath is invalid)");
			return;
		}

		Log.e(LOG_TAG, "Processing configWithFilePath Event. \n %s", filePath);
		String fileContent = FileUtil.c(new File(filePath));
		Log.e(LOG_TAG, "Configuration obtained from filePath %s is \n %s", filePath,
				  fileContent);


		// An empty or unreadable file ends in applyConfigurationJson's empty-configuration check,
		// and nothing is applied.
		applyConfigurationJson(fileContent, event, true);
	}

	/**
	 * Handles the configure with appId event
	 *
	 * @param event the configure with appId event to be processed
	 */
	void handleConfigureWithAppId(final Event event) {
		EventData configurationEventData = event.o();
		if (configurationEventData == null) {
			Log.e(LOG_TAG, "%s (event data), for ConfigureWithAppID event, Ignoring event", "Unexpected Null Value");
			return;
		}

		final String appId = event.o().i("config.appId");

		// An empty app id only removes the persisted one. The current configuration is left as is.
		if (StringUtils.a(appId)) {
			// an empty app id removes any previously saved app id from persistence
			Log.e(LOG_TAG, "App ID was null or empty while processing ConfigureWithAppID event");
			removeAppIdFromPersistence();
			return;
		}

		// Internal requests carrying an app id other than the current one are dropped, so a stale
		// internal event cannot switch the app.
		if (!this.shouldIgnoreInternalAppId(configurationEventData, appId)) {
			Log.e(LOG_TAG, "App ID is changed. Ignoring the setAppID Internal event %s", appId);
			return;
		}

		Log.e(LOG_TAG, "Processing configureWithAppID event. AppID -(%s)", appId);
		// persist this app id
		saveAppId(appId);

        ConfigurationDownloader downloader = createDownloader(appId);

		if (downloader == null) {
			Log.e(LOG_TAG, "%s (Configuration Downloader).", "Unexpected Null Value");
			return;
		}

		// 1. attempt to download
		String configurationJSONString = downloader.l();

		// 2. if fails, attempt to load cached config
		if (StringUtils.a(configurationJSONString)) {
			configurationJSONString = downloader.m();
		}

		// 3. if there's still no config to use, let's check if we have a network connection and retry the
		// download if we have a connection
		if (StringUtils.a(configurationJSONString)) {
			// if there's no network connection and there's no cached config, let's wait patiently for the
			// connection to come back up and download the config
			final SystemInfoService infoService;
			PlatformServices services = v();
			if (services == null) {
				infoService = null;
			} else {
				infoService = services.d();
			}
			// When the info service is missing, the network counts as online and there is no wait.
			// Otherwise waitForNetworkConnection blocks this thread until connected or shut down.
			final boolean networkOffline = (infoService != null) &&
												   (infoService.j() != SystemInfoService.ConnectionStatus.CONNECTED);

			if (networkOffline && waitForNetworkConnection()) {
				// we know now that the network is online, let's try the download again
				configurationJSONString = downloader.l();
			}
		}

		// 4. apply the configuration
		if (StringUtils.a(configurationJSONString)) {
			// Nothing is applied, so the previously applied configuration and shared state remain.
			Log.f(LOG_TAG, "Unable to fetch config. Rolling back to previous configuration.");
			return;
		}

		// 5. config was successfully obtained, process the new config
		applyConfigurationJson(configurationJSONString, event, true);
	}

	/**
	 * Processes the pending identity events presents in the event queue (pendingIdentityEvents)
	 */
	void processPendingIdentityEvents() {
		// The head is peeked and polled only after a response goes out. An event that cannot be
		// processed yet blocks the ones behind it until the next call.
		while (!pendingIdentityEvents.isEmpty()) {
			Event event = pendingIdentityEvents.peek();

            // create sdk identities from the event
            JsonUtilityService jsonUtilityService = getJsonUtility();

            if (jsonUtilityService == null) {
                Log.a(LOG_TAG, "%s (JSON Utility Service), unable to retrieve sdk identities", "Unexpected Null Value");
                // Without the JSON service, "{}" is sent so the requester still gets a response,
                // and the event is dropped.
                responseIdentityDispatcher.b("{}", event.x());
                pendingIdentityEvents.poll();
                continue;
            }

            // stop processing if the event cannot be processed yet; it stays in the queue
            if (!MobileIdentities.a(event, this)) {
                break;
            }

            // create sdk identities from the event
            String sdkIdentities = MobileIdentities.c(jsonUtilityService, event, this);

            // attach sdkIdentities to sharedEventState and dispatch
            this.responseIdentityDispatcher.b(sdkIdentities, event.x());

            // remove the processed event from queue
            pendingIdentityEvents.poll();
        }

    }

	/**
	 * Handles the get config request event
	 *
	 * @param event Request event for the current configuration
	 */
	void handleGetData(final Event event) {
		Log.e(LOG_TAG, "Processing publish configuration event");
        if (getJsonUtility() == null) {
            return;
        }

        // A fresh object is built so the merges do not alter currentConfig. Overridden values are
        // merged last, so they win.
        ConfigurationData finalConfiguration = new ConfigurationData(getJsonUtility());
        finalConfiguration = finalConfiguration.e(currentConfig);

        // apply overridden configuration again,
        // in case it contains privacy modifications
        finalConfiguration = finalConfiguration.e(overriddenConfig);

		//dispatch event with configuration state data
		responseContentDispatcher.b(finalConfiguration.a(), event.x());
	}


	/**
	 * Handles the update configuration event. Helper method to persist the overridden configuration from the
	 * one passed in update event, updating the currently applied configuration with the updated
	 * overridden configuration and applying the overridden configuration to the sdk.
	 *
	 * @param configurationEvent Configuration event to update the overridden configuration
	 */
	void handleUpdateConfig(final Event configurationEvent) {
		// get the update map from the event data
		final Map<String, Variant> updatedConfig = configurationEvent.o()
													   .C("config.update", null);

		// A null or empty update is ignored, and nothing is persisted or applied.
		if (updatedConfig == null || updatedConfig.isEmpty()) {
			Log.a(LOG_TAG, "Configuration update data was either not provided in event or is empty.");
			return;
		}

		Log.e(LOG_TAG, "Processing updateConfiguration Event. \n %s", updatedConfig);

		// 1. fetch overridden config
        loadOverriddenConfig();

		// 2. overwrite with updated config values and persist
		overriddenConfig.h(updatedConfig);
		saveOverriddenConfig(overriddenConfig);

        // An update that arrives before any configuration was loaded is applied on top of an empty
        // configuration.
        if (currentConfig == null) {
            if (getJsonUtility() == null) {
                return;
            }

            currentConfig = new ConfigurationData(getJsonUtility());
        }


		// 3. apply changes
		currentConfig.e(overriddenConfig);
		applyConfiguration(configurationEvent, currentConfig, true);
	}

	/**
	 * Local api to apply the rules to rules engine
	 *
	 * @param rules {@link List} of the rules to be applied to rule engine
	 */
	void applyRules(final List<Rule> rules) {
		// Only the first call hands queuedEvents to the engine for replay. Later calls just
		// replace the rules.
		if (firstRulesPending.getAndSet(false)) {
			// Apply the rules, then loop through any queued events and process any rules
			this.n(rules, new ReprocessEventsHandler() {
				private List<Event> snapshot = new ArrayList<Event>();

				@Override
				public void a() {
					// run the queued events through the rules checks, then remove them from the queue
					t();

					queuedEvents.removeAll(snapshot);
				}

				@Override
				public List<Event> b() {
					// A copy gives the replay a fixed snapshot while listener threads keep adding
					// events.
					snapshot = new ArrayList<Event>(queuedEvents);
					return snapshot;
				}
			});
		} else {
			// Default case
			m(rules);
		}
	}


	/**
	 * Setting the flag under the same lock lets a pending waitForNetworkConnection return false
	 * within about a second.
	 */
	@Override
	protected void j() {
		synchronized (ConfigurationExtension.this) {
			shutdown = true;
		}

		executor.shutdown();
	}

	/**
	 * Waits for a network connection to be active
	 * @return true once connected, false if the services are missing or the extension was shut down
	 */
	boolean waitForNetworkConnection() {
		final SystemInfoService infoService;
		PlatformServices services = v();

		if (services == null) {
			return false;
		}

		infoService = services.d();

		if (infoService == null) {
			return false;
		}

		// wait until a network connection is available to try again
		class State {
			public boolean listenerRegistered = false;
		}

		final State state = new State();

		// Each pass checks shutdown, then connectivity. At most one listener is registered at a
		// time, and its callback clears the flag so the next pass can register another.
		while (true) {
			synchronized (ConfigurationExtension.this) {
				if (shutdown) {
					return false;
				}
			}

			if (infoService.j() == SystemInfoService.ConnectionStatus.CONNECTED) {
				return true;
			}

			synchronized (state) {
				if (!state.listenerRegistered) {
					state.listenerRegistered = true;
					infoService.q(new SystemInfoService.NetworkConnectionActiveListener() {
						@Override
						public void a() {
							// we have something to process
							synchronized (state) {
								state.notifyAll();
								state.listenerRegistered = false;
							}
						}
					});
				}

				try {
					// The timeout bounds the delay when a notification is missed. It also covers
					// shutdown, which never notifies this monitor. An interrupt does not end the
					// wait; only connection or shutdown do.
					state.wait(1000);    // check back at least once per second in case we miss an update
				} catch (InterruptedException ex) {
					// ignored, the loop checks the connection again
				}
			}
		}
	}

	/**
	 * Unpackage the bundled rules and apply them to the Rules Engine
	 */
	void loadBundledRules() {
		PlatformServices services = v();
		if (services == null) {
			Log.e(LOG_TAG,"Cannot retrieve bundled rules. PlatformServices are missing.");
			return;
		}

		CompressedFileService compressedFileService = services.f();
		SystemInfoService infoService = services.d();
		if (compressedFileService == null || infoService == null) {
			Log.e(LOG_TAG,"Cannot retrieve bundled rules. PlatformServices are missing.");
			return;
		}

		InputStream inputStream = infoService.g(
									  "ADBMobileConfig-rules.zip");
		if (inputStream == null) {
			Log.a(LOG_TAG,"No bundled rules found.");
			return;
		}

		File cacheDir = new File(infoService.e().getAbsolutePath() + File.separator +
									 "adbdownloadcache");

		// The zip is copied into the cache directory first because extraction works on a file.
		if (cacheDir.exists() || cacheDir.mkdir()) {
			String cachePath = cacheDir.getPath() + File.separator + "ADBMobileConfig-rules.zip";

			// Save the bundled rules zip into the "adbdownloadcache" directory
			File cacheFile = new File(cachePath);
			if (!FileUtil.b(cacheFile, inputStream, false)) { // no need to append bytes, clear the file
				Log.e(LOG_TAG,"Failed to read bundled rules into cache.");
				return;
			}

			// Extract bundled rule files from the cached zip file
			if (!compressedFileService.a(cacheFile,
											 CompressedFileService.FileType.ZIP,
											 cacheDir.getPath())) { // extract the zip to same dir as the zip so contents aren't deleted
				Log.e(LOG_TAG,"Failed to extract bundled rules.");
				return;
			}

			// We have successfully loaded and unpacked the bundled rules. Now apply these rules to the Rules Engine!
			Log.a(LOG_TAG,"Applying bundled rules.");
			applyRulesFile(cacheDir);
		} else {
			Log.e(LOG_TAG,"Unable to write to or create cache directory for storing bundled rules.");
		}
	}

}
