/*
 * Sends KnoxAnalyticsData to a remote service over binder: sendData writes the interface token and
 * the data into a parcel and transacts synchronously on remote, which must be set before any call.
 */
package knox.analytics.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.analytics.KnoxAnalyticsData;

public final class KnoxAnalyticsProxy implements KnoxAnalyticsService {

    public IBinder remote;

    @Override
    public final void sendData(KnoxAnalyticsData data) throws RemoteException {
        var parcelData = Parcel.obtain();
        var parcelReply = Parcel.obtain();
        try {
            parcelData.writeInterfaceToken("com.samsung.android.knox.analytics.IKnoxAnalyticsService");
            // The 1 marks a non-null parcelable ahead of its fields, the AIDL layout.
            parcelData.writeInt(1);
            data.writeToParcel(parcelData, 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, parcelData, parcelReply, 0);
            // Rethrows any exception the service wrote into the reply.
            parcelReply.readException();
        } finally {
            parcelReply.recycle();
            parcelData.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
