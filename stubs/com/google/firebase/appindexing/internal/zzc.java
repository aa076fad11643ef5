// Stand-in for Firebase App Indexing's internal action class (the firebase-appindexing artifact
// is not served): only the constructor appindexing.parcel.ActionCreator calls.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;

public final class zzc {
    private final String firstText;
    private final String secondText;
    private final String thirdText;
    private final String fourthText;
    private final zzb metadata;
    private final String fifthText;
    private final Bundle extras;

    public zzc(String firstText, String secondText, String thirdText, String fourthText, zzb metadata, String fifthText, Bundle extras) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.metadata = metadata;
        this.fifthText = fifthText;
        this.extras = extras;
    }
}
