/*
 * Lazily creates one process-wide AppExecutors with double-checked locking on the class. The
 * volatile field lets other threads see the fully built instance once it is published.
 */
package app.concurrent;

import java.util.concurrent.Executors;

public final class AppExecutors {
    public static volatile AppExecutors instance;
    public final Object lock;

    public AppExecutors(int kind) {
        switch (kind) {
            case 1:
                // Backing executor: holds a plain lock object
                this.lock = new Object();
                Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                // Shared executor: wraps a backing executor
                this.lock = new AppExecutors(1);
                return;
        }
    }

    public static AppExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (AppExecutors.class) {
            if (instance == null) {
                // Kind 0 takes the default branch, so the shared instance's lock is a nested
                // kind-1 AppExecutors.
                instance = new AppExecutors(0);
            }
        }
        return instance;
    }
}
