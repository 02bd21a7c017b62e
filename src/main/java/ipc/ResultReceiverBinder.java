/*
 * Binder stub for IResultReceiver that registers itself under DESCRIPTOR and answers interface
 * queries with that descriptor. For the first call code it reads a result code and an optional
 * Bundle from the parcel. Any other code falls back to Binder's default handling.
 */
package ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

public final class ResultReceiverBinder extends Binder implements IResultReceiver {
  public final ResultReceiver receiver;
  public static final int transactionBase;

  public ResultReceiverBinder(ResultReceiver receiver) {
    super();
    this.receiver = receiver;
    this.attachInterface(this, DESCRIPTOR);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    String descriptor = DESCRIPTOR;
    // Only codes in the call range are checked with enforceInterface. INTERFACE_TRANSACTION lies
    // outside that range and is answered without the check.
    if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
      data.enforceInterface(descriptor);
    }

    switch (code) {
      case INTERFACE_TRANSACTION:
        reply.writeString(descriptor);
        return true;
      case FIRST_CALL_TRANSACTION:
        // the result code and the optional bundle are read but not delivered
        data.readInt();
        Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
    }
  }

  static {
    transactionBase = 0;
  }
}
