// Stand-in for Firebase App Indexing's internal Thing (the firebase-appindexing artifact is not
// served): only the constructor appindexing.parcel.ThingCreator calls.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;

public final class Thing {
    private final int version;
    private final Bundle properties;
    private final zzac metadata;
    private final String firstText;
    private final String secondText;

    public Thing(int version, Bundle properties, zzac metadata, String firstText, String secondText) {
        this.version = version;
        this.properties = properties;
        this.metadata = metadata;
        this.firstText = firstText;
        this.secondText = secondText;
    }
}
