package location.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      // end marks where this object's fields stop. The loop reads headers until the position
      // reaches it.
      int end = ParcelReader.validateObjectHeader(parcel);
      IBinder firstBinder = null;
      IBinder secondBinder = null;
      PendingIntent pendingIntent = null;
      String tag = null;
      // Fields absent from the parcel keep these defaults: 0 and null.
      int versionCode = 0;

      while (parcel.dataPosition() < end) {
         int header = ParcelReader.readHeader(parcel);
         switch (ParcelReader.getFieldId(header)) {
            case 1:
               versionCode = ParcelReader.readInt(parcel, header);
               break;
            case 2:
               firstBinder = ParcelReader.readIBinder(parcel, header);
               break;
            case 3:
               secondBinder = ParcelReader.readIBinder(parcel, header);
               break;
            case 4:
               pendingIntent = (PendingIntent)ParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
               break;
            // Ids 5 and any unknown id are skipped, so a writer adding fields still parses here.
            case 5:
            default:
               ParcelReader.skipUnknownField(parcel, header);
               break;
            // Case order does not matter here. Id 6 is matched directly and is the last case, so
            // nothing falls through.
            case 6:
               tag = ParcelReader.createString(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new LocationRequestInternal(versionCode, firstBinder, secondBinder, pendingIntent, tag);
   }

   @Override
   public final Object[] newArray(int size) {
      // Returns a LocationRequestInternal array despite the raw Creator type.
      return new LocationRequestInternal[size];
   }
}
