package com.adobe.marketing.mobile;

/**
 * Configuration listener class for identity request events.
 */
public class ConfigurationListenerRequestIdentity extends ModuleEventListener<ConfigurationExtension> {
	/**
	 * Registered for identity requests, and forwards each one to handleIdentityRequest, which
	 * queues it for processing.
	 */
	ConfigurationListenerRequestIdentity(final ConfigurationExtension extension, final EventType type,
										 final EventSource source) {
		super(extension, type, source);
	}

	/**
	 * Listener for the identity request event
	 * @param event An identity request event fired  by the event hub
	 */
	@Override
	public void c(final Event event) {
		a.handleIdentityRequest(event);
	}
}
