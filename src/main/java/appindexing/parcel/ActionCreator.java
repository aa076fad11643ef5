/*
 * Rebuilds a zzc from a Parcel written in the SafeParcel layout, where each field carries a header
 * with its id and size. Fields are read in whatever order they appear, unknown ids are skipped,
 * and reading must stop exactly at the object's end.
 */
package appindexing.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.appindexing.internal.zzb;
import com.google.firebase.appindexing.internal.zzc;

public final class ActionCreator implements Parcelable.Creator {


    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Returns the offset just past this object; the loop below reads headers until it reaches
        // that offset.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these null defaults, and a repeated id overwrites the
        // earlier value.
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        String fourthText = null;
        zzb metadata = null;
        String fifthText = null;
        Bundle extras = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    firstText = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    secondText = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    thirdText = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    fourthText = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    // The nested object is decoded with zzb's own creator.
                    metadata = SafeParcelReader.createParcelable(parcel, header, zzb.CREATOR);
                    break;
                case 6:
                    fifthText = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    extras = SafeParcelReader.createBundle(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor argument order follows field ids 1 to 7.
        return new zzc(firstText, secondText, thirdText, fourthText, metadata, fifthText, extras);
    }

    @Override
    public final Object[] newArray(int size) {
        // Used for Parcelable arrays; entries start as null.
        return new zzc[size];
    }

}
