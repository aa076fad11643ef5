/*
 * Rebuilds a Thing from a SafeParcel-layout Parcel: a bundle, a nested zzac, two strings and a
 * version number, each found by field id, with unknown ids skipped.
 */
package appindexing.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.Thing;
import com.google.firebase.appindexing.internal.zzac;

public final class ThingCreator implements Parcelable.Creator {


    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        zzac metadata = null;
        String firstText = null;
        String secondText = null;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 2:
                    // The nested zzac is decoded by its own CREATOR.
                    metadata = SafeParcelReader.createParcelable(parcel, header, zzac.CREATOR);
                    break;
                case 3:
                    firstText = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    secondText = SafeParcelReader.createString(parcel, header);
                    break;
                // The version is stored under id 1000, apart from data fields 1 to 4, and stays 0
                // if absent.
                case 1000:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading ended exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Version comes first in the constructor even though its field id is the highest.
        return new Thing(version, bundle, metadata, firstText, secondText);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Thing[size];
    }

}
