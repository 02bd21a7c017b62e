/*
 * Binder interface with one call, sendData, which can fail with RemoteException across processes.
 */
package knox.analytics.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.knox.analytics.KnoxAnalyticsData;

public interface KnoxAnalyticsService extends IInterface {
    void sendData(KnoxAnalyticsData data) throws RemoteException;
}
