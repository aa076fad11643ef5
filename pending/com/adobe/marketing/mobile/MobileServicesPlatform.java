package com.adobe.marketing.mobile;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Static helpers for logging, app state and the "ADBMobileServices" preferences.
 */
class MobileServicesPlatform {
    /**
     * Guards the lazy fetch and caching of the shared preferences, so only one thread fetches
     * them.
     */
    private static final Object sharedPreferencesLock = new Object();
    private static SharedPreferences sharedPreferences;
    /**
     * Writes debug logging given the specified logTag and message
     *
     * @param logTag        An identifier used when writing to the log
     * @param messageFormat A format string used to compose the log message
     * @param formatArgs    Variable args used to format the message
     */
    protected static void logDebug(final String logTag, final String messageFormat, final Object... formatArgs) {
        // The message always goes through String.format, so a literal % in messageFormat must be
        // written as %%.
        String message = String.format(messageFormat, formatArgs);
        Log.a(logTag, message);
    }

    /**
     * Writes warning logging given the specified logTag and message
     *
     * @param logTag        An identifier used when writing to the log
     * @param messageFormat A format string used to compose the log message
     * @param formatArgs    Variable args used to format the message
     */
    protected static void logWarning(final String logTag, final String messageFormat, final Object... formatArgs) {
        String message = String.format(messageFormat, formatArgs);
        Log.b(logTag, message);
    }

    /**
     * @return the current {@link Activity} by delegating to {@link App#b()}
     */
    protected static Activity getCurrentActivity() {
        return App.b();
    }

    /**
     * @return the activity count by delegating to {@link App#c()}
     */
    protected static int getActivityCount() {
        return App.c();
    }
    /**
     * Returns the {@link SharedPreferences} named "ADBMobileServices"
     *
     * @return a SharedPreferences instance
     * @throws LegacyStaticMethods.NullContextException if the {@link SharedPreferences} instance could not be retrieved
     */
    protected static SharedPreferences getSharedPreferences2() throws LegacyStaticMethods.NullContextException {
        synchronized (sharedPreferencesLock) {
            if (sharedPreferences == null) {
                // Fetched once and cached; mode 0 is Context.MODE_PRIVATE.
                sharedPreferences = LegacyStaticMethods.A().getSharedPreferences("ADBMobileServices", 0);

                // in some case, SharedPreferences is acquired with null value
                if (sharedPreferences == null) {
                    // The field stays null after this, so the next call tries the fetch again.
                    logError("Mobile Services Extension", "Config - No SharedPreferences available");
                }
            }

            // if for some reason the SharedPreferences still haven't been retrieved throw an exception
            if (sharedPreferences == null) {
                throw new LegacyStaticMethods.NullContextException("Config - No SharedPreferences available");
            }

            return sharedPreferences;
        }
    }
    /**
     * Gets an instance of {@link android.content.SharedPreferences#edit()} by delegating to {@link #getSharedPreferences2()}.
     * This method will never return null. If {@link android.content.SharedPreferences#edit()} returns null, a
     * {@link LegacyStaticMethods.NullContextException} will be thrown instead.
     *
     * @return a {@code SharedPreferences.Editor} instance
     * @throws LegacyStaticMethods.NullContextException if no editor could be created
     */
    protected static SharedPreferences.Editor getSharedPreferencesEditor() throws LegacyStaticMethods.NullContextException {
        // A missing SharedPreferences throws from getSharedPreferences2 before edit is reached.
        SharedPreferences.Editor editor = getSharedPreferences2().edit();

        if (editor != null) {
            return editor;
        }

        throw new LegacyStaticMethods.NullContextException("Config - Unable to create an instance of a SharedPreferences Editor");
    }


    /**
     * @return the app version code int delegating to {@link App#d()}
     */
    protected static int getAppVersionCode() {
        return App.d();
    }

    /**
     * Writes error logging given the specified logTag and message
     *
     * @param logTag        An identifier used when writing to the log
     * @param messageFormat A format string used to compose the log message
     * @param formatArgs    Variable args used to format the message
     */
    protected static void logError(final String logTag, final String messageFormat, final Object... formatArgs) {
        String message = String.format(messageFormat, formatArgs);
        Log.f(logTag, message);
    }
}
