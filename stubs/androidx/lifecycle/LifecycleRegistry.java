/*
 * Stand-in for androidx's lifecycle registry, which is served only as an AAR that Maven can't put
 * on a class path: it records the event it is handed.
 */
package androidx.lifecycle;

public class LifecycleRegistry {
    public Lifecycle.Event event;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        this.event = event;
    }
}
