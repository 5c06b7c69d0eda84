/*
 * Reads a LocationRequestInternal from a SafeParcel-format parcel. It validates the object header
 * to learn where the object ends, then loops over field headers, decoding IDs 1 to 4 and 6 and
 * skipping any other ID. Fields absent from the parcel keep their defaults: null, or 0 for the
 * version code.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      // Returns the end position of the object, which bounds the loop below.
      int end = SafeParcelReader.validateObjectHeader(parcel);
      IBinder firstBinder = null;
      IBinder secondBinder = null;
      PendingIntent pendingIntent = null;
      String tag = null;
      int versionCode = 0;

      // For example, a parcel written from fromPendingIntent holds only field 1 (value 3) and
      // field 4, so both binders and the tag end up null.
      while (parcel.dataPosition() < end) {
         int header = SafeParcelReader.readHeader(parcel);
         switch (SafeParcelReader.getFieldId(header)) {
            case 1:
               versionCode = SafeParcelReader.readInt(parcel, header);
               break;
            case 2:
               firstBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 3:
               secondBinder = SafeParcelReader.readIBinder(parcel, header);
               break;
            case 4:
               pendingIntent = (PendingIntent)SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
               break;
            case 5:
            default:
               // ID 5 and any unknown ID are skipped by their length, so unrecognised fields do
               // not break decoding.
               SafeParcelReader.skipUnknownField(parcel, header);
               break;
            // This is the last case, so it needs no break.
            case 6:
               tag = SafeParcelReader.createString(parcel, header);
         }
      }

      // Throws if the loop stopped anywhere other than exactly at end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new LocationRequestInternal(versionCode, firstBinder, secondBinder, pendingIntent, tag);
   }

   @Override
   public final Object[] newArray(int size) {
      // Typed array used when a parcel holds an array of these objects.
      return new LocationRequestInternal[size];
   }
}
