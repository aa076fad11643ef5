/*
 * Rebuilds a zzac from a SafeParcel-layout Parcel, taking five fields by id and skipping any
 * others until the object's end offset.
 */
package appindexing.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.zzac;

public final class OptionsCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults used when a field is missing: false, 0 and null.
        boolean flag = false;
        int number = 0;
        String text = null;
        Bundle bundle = null;
        Bundle secondBundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1:
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    // continue goes straight to the next header, so only ids outside 1 to 5 fall
                    // out of the switch to the skip call below.
                    continue;
                case 2:
                    number = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 3:
                    text = SafeParcelReader.createString(parcel, header);
                    continue;
                case 4:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    continue;
                case 5:
                    secondBundle = SafeParcelReader.createBundle(parcel, header);
                    continue;
            }
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        // Checks that reading stopped exactly at the end offset given by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzac(flag, number, text, bundle, secondBundle);
    }

    @Override
    public final Object[] newArray(int size) {
        // Sized for Parcelable array reads; elements start as null.
        return new zzac[size];
    }

}
