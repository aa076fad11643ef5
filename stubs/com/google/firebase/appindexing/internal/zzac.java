// Stand-in for Firebase App Indexing's internal indexing-options parcel (the firebase-appindexing
// artifact is not served). Fields in the order appindexing.parcel.OptionsCreator reads them.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import appindexing.parcel.OptionsCreator;

public final class zzac extends AbstractSafeParcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<zzac> CREATOR = new OptionsCreator();

    private final boolean flag;
    private final int number;
    private final String text;
    private final Bundle bundle;
    private final Bundle secondBundle;

    public zzac(boolean flag, int number, String text, Bundle bundle, Bundle secondBundle) {
        this.flag = flag;
        this.number = number;
        this.text = text;
        this.bundle = bundle;
        this.secondBundle = secondBundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBoolean(parcel, 1, flag);
        SafeParcelWriter.writeInt(parcel, 2, number);
        SafeParcelWriter.writeString(parcel, 3, text, false);
        SafeParcelWriter.writeBundle(parcel, 4, bundle, false);
        SafeParcelWriter.writeBundle(parcel, 5, secondBundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
