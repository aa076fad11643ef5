package com.salesforce.android.chat.core.internal.service;

import android.content.Intent;

import com.salesforce.android.chat.core.ChatConfiguration;

/**
 * Interface between {@link ChatConfiguration} and {@link Intent} objects.
 */
class ChatConfigurationIntents {

    /**
     * Set the the provided {@link Intent} with the serialized chat configuration.
     * @param intent The intent to be modified.
     * @param configuration The configuration to serialize into the intent.
     * @return The provided {@link Intent}.
     */
    Intent putConfiguration(Intent intent, ChatConfiguration configuration) {
        // getConfiguration reads this same key back, so renaming it in one place breaks the other.
        intent.putExtra("com.salesforce.android.chat.core.ChatConfiguration", configuration);
        return intent;
    }

    /**
     * Read a {@link ChatConfiguration} from the provided {@link Intent}.
     * @param intent The intent containing a chat configuration.
     * @return A non-null {@link ChatConfiguration}.
     */
    ChatConfiguration getConfiguration(Intent intent) {
        // getExtras returns null for an intent without extras, and then this throws before the
        // check. A missing key reads as null, which requireNonNull is there to reject.
        final ChatConfiguration configuration = (ChatConfiguration) intent.getExtras()
                .getSerializable("com.salesforce.android.chat.core.ChatConfiguration");
        com.salesforce.android.service.common.utilities.checks.ArgumentChecks.requireNonNull(configuration);
        return configuration;
    }
}
