// Stand-in for the PayPal Manticore JavaScript bridge (com.paypal.manticore, not served by any
// registry here): runs work on the JavaScript engine's own thread (J2V8 binds an engine to the
// thread that created it), so that the app may call the engine from any of its threads.
package com.paypal.manticore;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsExecutor {

    private volatile Thread jsThread;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "manticore");
        t.setDaemon(true);
        jsThread = t;
        return t;
    });

    JsExecutor() {
    }

    public void run(Runnable work) {
        run(Executors.callable(work));
    }

    /** Runs the work on the engine's thread and waits for it; on that thread itself, at once. */
    public <T> T run(Callable<T> work) {
        try {
            return Thread.currentThread() == jsThread ? work.call() : thread.submit(work).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Same as run: the stand-in's executor waits for its work to be done. */
    public void runNoWait(Runnable work) {
        run(work);
    }
}
