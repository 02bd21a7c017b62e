/*
 * Hands out threads named AppExecutors-1, AppExecutors-2 and so on; the atomic counter keeps names
 * distinct when threads are made concurrently.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each pool thread with a running number.
 */
public final class PoolThreadFactory implements ThreadFactory {
    public final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AppExecutors-" + this.count.incrementAndGet());
    }
}
