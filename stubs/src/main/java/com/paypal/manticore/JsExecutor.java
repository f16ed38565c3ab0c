// Stand-in for the PayPal Manticore JavaScript bridge (com.paypal.manticore, not served by any
// registry here): runs work on the JavaScript engine, on the calling thread (the engine's thread:
// the one that created it).
package com.paypal.manticore;

import java.util.concurrent.Callable;

public class JsExecutor {

    JsExecutor() {
    }

    public void run(Runnable work) {
        work.run();
    }

    public <T> T run(Callable<T> work) {
        try {
            return work.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Same as run: the stand-in's executor does its work on the calling thread. */
    public void runNoWait(Runnable work) {
        run(work);
    }
}
