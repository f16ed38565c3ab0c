// Stand-in for the PayPal Manticore JavaScript bridge (com.paypal.manticore, not served by any
// registry here): runs work on the JavaScript engine on the calling thread, holding the engine's
// lock meanwhile.
package com.paypal.manticore;

import com.eclipsesource.v8.V8Locker;

import java.util.concurrent.Callable;

public class JsExecutor {

    private final V8Locker locker;

    JsExecutor(V8Locker locker) {
        this.locker = locker;
    }

    public synchronized void run(Runnable work) {
        boolean acquired = !locker.hasLock();
        if (acquired) {
            locker.acquire();
        }
        try {
            work.run();
        } finally {
            if (acquired) {
                locker.release();
            }
        }
    }

    public <T> T run(final Callable<T> work) {
        final Object[] result = new Object[1];
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = work.call();
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Same as run: the stand-in's executor does its work on the calling thread. */
    public void runNoWait(Runnable work) {
        run(work);
    }
}
