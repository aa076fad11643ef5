package com.salesforce.android.service.common.utilities.internal.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.salesforce.android.service.common.utilities.display.ScreenOrientation;
import com.salesforce.android.service.common.utilities.validation.Preconditions;
import com.salesforce.android.service.common.utilities.intents.SessionManager;

/**
 * Used to inspect each time the app orientation changes
 */
public class OrientationTracker extends BroadcastReceiver {
    private final Context context;
    private final OrientationListener listener;

    /**
     * The tracker registers itself while it is being constructed, so a built tracker is already
     * listening. Call stop() exactly once, because unregistering a receiver twice throws
     * IllegalArgumentException.
     */
    protected OrientationTracker(OrientationTrackerBuilder builder) {
        context = builder.context;
        listener = builder.listener;
        // The filter comes from orientationSource, which build() fills with a default instance
        // when it is not set.
        context.registerReceiver(this, builder.orientationSource.createIntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    /**
     * Gets the current device orientation
     *
     * @return the current device orientation
     */
    public ScreenOrientation getOrientation() {
        // Any value other than portrait, including an undefined orientation, is reported as
        // LANDSCAPE.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        return portrait ? ScreenOrientation.PORTRAIT : ScreenOrientation.LANDSCAPE;
    }

    /**
     * Stops listening for device configuration changes
     */
    public void stop() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Configuration changes include more than rotation, such as a locale change, so the
        // listener can receive the same orientation several times in a row.
        if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            listener.onOrientationChanged(getOrientation());
        }
    }

    /**
     * A way to get notified by when the {@link ScreenOrientation} changes
     */
    public interface OrientationListener {
        /**
         * When the orientation is changed for the app this will be called notifying you of the new
         * orientation of the app
         *
         * @param screenOrientation The current orientation of the app
         */
        void onOrientationChanged(ScreenOrientation screenOrientation);
    }

    public static class OrientationTrackerBuilder {
        protected Context context;
        protected OrientationListener listener;
        protected SessionManager orientationSource;

        public OrientationTrackerBuilder() {
        }

        /**
         * Context and listener must both be set before build().
         */
        public OrientationTracker build() {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(listener);
            if (orientationSource == null) {
                orientationSource = new SessionManager();
            }
            return new OrientationTracker(this);
        }

        public OrientationTrackerBuilder setListener(OrientationListener orientationListener) {
            listener = orientationListener;
            return this;
        }

        public OrientationTrackerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }
    }
}
