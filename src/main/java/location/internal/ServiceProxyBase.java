package location.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a Binder interface: each call writes the interface token, then its arguments,
 * and sends one transaction, reading the service's reply for an exception.
 */
public abstract class ServiceProxyBase implements IInterface {
   private final IBinder remote;
   private final String descriptor;

   protected ServiceProxyBase(IBinder remote, String descriptor) {
      this.remote = remote;
      this.descriptor = descriptor;
   }

   @Override
   public IBinder asBinder() {
      return this.remote;
   }

   protected final Parcel obtainParcel() {
      Parcel parcel = Parcel.obtain();
      parcel.writeInterfaceToken(this.descriptor);
      return parcel;
   }

   /**
    * Sends the transaction and recycles the data parcel. A failed transaction or an exception
    * written in the reply is thrown as IllegalStateException.
    */
   protected final void transact(int code, Parcel data) {
      Parcel reply = Parcel.obtain();
      try {
         this.remote.transact(code, data, reply, 0);
         reply.readException();
      } catch (RemoteException e) {
         throw new IllegalStateException(e);
      } finally {
         data.recycle();
         reply.recycle();
      }
   }
}
