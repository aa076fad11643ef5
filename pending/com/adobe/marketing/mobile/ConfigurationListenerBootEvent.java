package com.adobe.marketing.mobile;

/**
 * Configuration listener class for boot events
 */
class ConfigurationListenerBootEvent extends ModuleEventListener<ConfigurationExtension> {
	/**
	 * Registered for the boot event type and source, and forwards each boot event to the owning
	 * extension.
	 */
	ConfigurationListenerBootEvent(final ConfigurationExtension extension, final EventType type,
								   final EventSource source) {
		super(extension, type, source);
	}

	/**
	 * Handles the boot event
	 * @param event A configuration event of type boot event fired  by the event hub
	 */
	@Override
	public void c(final Event event) {
		a.handleBootEvent(event);
	}
}
