/*
 * Stand-in for the engine core's life cycle base (not served by any registry):
 * start() runs onStart() once, stop() runs onStop() once after a start.
 */
package com.mobicware.core.lifecycle;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractLifeCycle {

    private final AtomicBoolean running = new AtomicBoolean(false);

    public void start() {
        if (running.compareAndSet(false, true)) {
            try {
                onStart();
            } catch (RuntimeException e) {
                running.set(false);
                throw e;
            }
        }
    }

    public void stop() {
        if (running.compareAndSet(true, false)) {
            onStop();
        }
    }

    protected abstract void onStart();

    protected abstract void onStop();
}
