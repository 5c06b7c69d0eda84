/*
 * Base for binder objects that receive calls. It registers itself under a descriptor, checks that
 * descriptor on each ordinary incoming transaction, then hands the call to the subclass's
 * dispatchTransaction.
 */
package location.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
   protected InterfaceStub(String descriptor) {
      // attachInterface lets queryLocalInterface return this object directly to callers in the
      // same process.
      this.attachInterface(this, descriptor);
   }

   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself.
      if (code > 16777215) {
         if (super.onTransact(code, data, reply, flags)) {
            return true;
         }
      } else {
         // Throws SecurityException if the caller wrote a different descriptor.
         data.enforceInterface(this.getInterfaceDescriptor());
      }

      // System codes that Binder does not handle also reach the subclass here.
      return this.dispatchTransaction(code, data, reply, flags);
   }

   protected abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags);
}
