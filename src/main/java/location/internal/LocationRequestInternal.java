/*
 * Parcelable request carrying a version code, two optional binders, an optional PendingIntent and
 * a tag. It is written in SafeParcel's field-numbered format, so LocationRequestInternalCreator
 * can read the fields back by ID. Field 5 is never written.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public final class LocationRequestInternal extends AbstractSafeParcelable {
   /**
    * Creator that the Parcelable machinery uses to rebuild instances from a parcel.
    */
   public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new LocationRequestInternalCreator();
   private final int versionCode;
   private final IBinder firstBinder;
   private final IBinder secondBinder;
   private final PendingIntent pendingIntent;
   private final String tag;

   LocationRequestInternal(int versionCode, IBinder firstBinder, IBinder secondBinder, PendingIntent pendingIntent, String tag) {
      this.versionCode = versionCode;
      this.firstBinder = firstBinder;
      this.secondBinder = secondBinder;
      this.pendingIntent = pendingIntent;
      this.tag = tag;
   }

   public static LocationRequestInternal fromPendingIntent(PendingIntent pendingIntent) {
      // Builds a version 3 request that carries only the intent; both binders and the tag stay
      // null.
      return new LocationRequestInternal(3, null, null, pendingIntent, null);
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int versionCode = this.versionCode;
      // beginObjectHeader reserves a length slot, which finishObjectHeader fills in from start so
      // readers can find the object's end.
      int start = SafeParcelWriter.beginObjectHeader(dest);
      SafeParcelWriter.writeInt(dest, 1, versionCode);
      // With the false flag, a null binder is left out entirely instead of being written as a null
      // field.
      SafeParcelWriter.writeIBinder(dest, 2, this.firstBinder, false);
      SafeParcelWriter.writeIBinder(dest, 3, this.secondBinder, false);
      SafeParcelWriter.writeParcelable(dest, 4, this.pendingIntent, flags, false);
      // Field IDs jump from 4 to 6, so a reader never sees field 5 from this writer.
      SafeParcelWriter.writeString(dest, 6, this.tag, false);
      SafeParcelWriter.finishObjectHeader(dest, start);
   }
}
