package com.adobe.marketing.mobile;

/**
 * Configuration listener class for configuration request events
 */
class ConfigurationListenerRequestContent extends ModuleEventListener<ConfigurationExtension> {
	/**
	 * Registered for configuration requests, and forwards each one to handleConfigRequest on the
	 * owning extension.
	 */
	ConfigurationListenerRequestContent(final ConfigurationExtension extension, final EventType type,
										final EventSource source) {
		super(extension, type, source);
	}

	/**
	 * Handles the configuration request event
	 *
	 * @param event A configuration request event fired  by the event hub
	 */
	@Override
	public void c(final Event event) {
		a.handleConfigRequest(event);
	}
}
