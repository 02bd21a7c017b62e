/*
 * Abstract binder base for implementing the analytics service on the receiving side.
 */
package knox.analytics.ipc;

import android.os.Binder;

public abstract class KnoxAnalyticsStub extends Binder implements KnoxAnalyticsService {

    public static final int DEFAULT_CODE = 0;
}
