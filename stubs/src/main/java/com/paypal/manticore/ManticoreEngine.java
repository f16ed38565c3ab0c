// Stand-in for the PayPal Manticore JavaScript bridge (com.paypal.manticore, not served by any
// registry here): a JavaScript engine (J2V8) that runs the SDK's script and makes its objects, all
// on the engine's own thread (its executor's), whichever thread calls.
package com.paypal.manticore;

import android.content.Context;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ManticoreEngine {

    private final V8 v8;
    private final JsExecutor executor;
    private final V8Function construct;
    private IManticoreTypeConverter converter;

    public ManticoreEngine(Context context) {
        executor = new JsExecutor();
        v8 = executor.run(() -> V8.createV8Runtime());
        construct = executor.run(() -> (V8Function) v8.executeObjectScript(
                "(function (name, args) { return Reflect.construct(this[name], args || []); })"));
    }

    public JsExecutor getExecutor() {
        return executor;
    }

    public void setConverter(IManticoreTypeConverter converter) {
        this.converter = converter;
    }

    public IManticoreTypeConverter getConverter() {
        return converter;
    }

    public void loadScript(String script) {
        executor.run(() -> v8.executeVoidScript(script));
    }

    public V8Object createJsObject() {
        return executor.run(() -> new V8Object(v8));
    }

    /** A new object of the script's constructor with that global name, given args (or none). */
    public V8Object createJsObject(String constructorName, V8Array args) {
        return executor.run(() -> {
            V8Array params = new V8Array(v8).push(constructorName);
            if (args == null) {
                params.pushNull();
            } else {
                params.push(args);
            }
            return (V8Object) construct.call(v8, params);
        });
    }

    public V8Array createJsArray() {
        return executor.run(() -> new V8Array(v8));
    }

    /** A global object of the engine, such as "JSON". */
    public V8Object getJsObject(String name) {
        return executor.run(() -> v8.getObject(name));
    }

    public V8Object asJsError(String message, String code, String stack) {
        return executor.run(() -> {
            V8Object error = createJsObject("Error", createJsArray().push(message));
            error.add("code", code);
            error.add("stack", stack);
            return error;
        });
    }

    public V8Object asJsError(Exception exception) {
        StringWriter stack = new StringWriter();
        exception.printStackTrace(new PrintWriter(stack));
        return asJsError(exception.getMessage(), exception.getClass().getSimpleName(), stack.toString());
    }
}
