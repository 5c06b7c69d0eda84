/*
 * Carries an operation code and a PendingIntent to the service in SafeParcel form: writeToParcel
 * writes them as numbered fields inside an object header, and CREATOR reads them back in any
 * order, so both sides must agree on the ids. fromPendingIntent is the public way to build one,
 * and it always sets the removal operation.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable update of registrations the service keeps, keyed by the PendingIntent they deliver
 * to. Field ids: 1 the operation, 2 the PendingIntent.
 */
public final class LocationRequestUpdate extends AbstractSafeParcelable {
   /** Removal of what was registered with the PendingIntent. */
   public static final int OPERATION_REMOVE = 2;

   public static final Parcelable.Creator<LocationRequestUpdate> CREATOR = new Parcelable.Creator<LocationRequestUpdate>() {
      @Override
      public LocationRequestUpdate createFromParcel(Parcel parcel) {
         // Returns where this object's data ends; the loop reads fields until that position.
         int end = SafeParcelReader.validateObjectHeader(parcel);
         // Defaults kept when a field is absent: operation 0 and no PendingIntent.
         int operation = 0;
         PendingIntent pendingIntent = null;
         while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
               case 1:
                  operation = SafeParcelReader.readInt(parcel, header);
                  break;
               case 2:
                  pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR);
                  break;
               default:
                  // Unknown ids are skipped, so a parcel with extra fields still reads.
                  SafeParcelReader.skipUnknownField(parcel, header);
            }
         }
         // Checks that reading stopped exactly at the header's end.
         SafeParcelReader.ensureAtEnd(parcel, end);
         return new LocationRequestUpdate(operation, pendingIntent);
      }

      @Override
      public LocationRequestUpdate[] newArray(int size) {
         return new LocationRequestUpdate[size];
      }
   };

   private final int operation;
   private final PendingIntent pendingIntent;

   /**
    * Package-private; outside this package, instances come from fromPendingIntent or CREATOR.
    */
   LocationRequestUpdate(int operation, PendingIntent pendingIntent) {
      this.operation = operation;
      this.pendingIntent = pendingIntent;
   }

   public static LocationRequestUpdate fromPendingIntent(PendingIntent pendingIntent) {
      return new LocationRequestUpdate(OPERATION_REMOVE, pendingIntent);
   }

   public int getOperation() {
      return this.operation;
   }

   public PendingIntent getPendingIntent() {
      return this.pendingIntent;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeInt(dest, 1, this.operation);
      // With writeNull false, a null PendingIntent writes no field, and reading back leaves it
      // null by default.
      SafeParcelWriter.writeParcelable(dest, 2, this.pendingIntent, flags, false);
      // Fills in the object length now that all fields are written.
      SafeParcelWriter.finishObjectHeader(dest, start);
   }
}
