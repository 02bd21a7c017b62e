/*
 * Stand-in for androidx's base activity, which is served only as an AAR that Maven can't put on a
 * class path: an activity with its lifecycle registry.
 */
package androidx.core.app;

import android.app.Activity;

import androidx.lifecycle.LifecycleRegistry;

public class ComponentActivity extends Activity {
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry();
}
