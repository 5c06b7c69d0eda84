package location.internal;

import android.os.BadParcelableException;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers shared by the service proxy and the callback stubs. A typed object is written as
 * a presence flag (1 or 0) followed by the object.
 */
public final class ParcelUtils {
   private ParcelUtils() {
   }

   public static void writeTypedObject(Parcel parcel, Parcelable value) {
      if (value == null) {
         parcel.writeInt(0);
      } else {
         parcel.writeInt(1);
         value.writeToParcel(parcel, 0);
      }
   }

   public static void writeStrongInterface(Parcel parcel, IInterface value) {
      parcel.writeStrongBinder(value == null ? null : value.asBinder());
   }

   public static <T> T createTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
      return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
   }

   /**
    * Throws if the parcel holds bytes after the fields the reader expected.
    */
   public static void enforceNoDataAvail(Parcel parcel) {
      int available = parcel.dataAvail();
      if (available > 0) {
         throw new BadParcelableException("Parcel data not fully consumed, unread size: " + available);
      }
   }
}
