/*
 * Base for objects backed by a script-engine object. impl holds that object, and one static
 * engine, built by createManticoreEngine, serves every instance. getEngine returns null until
 * createManticoreEngine has run, so that call must come before any wrapper is constructed or used.
 */
package com.paypal.paypalretailsdk;

import android.content.Context;

import com.eclipsesource.v8.V8Object;
import com.paypal.manticore.ManticoreEngine;

public class PayPalRetailObject {
    protected V8Object impl;

    protected PayPalRetailObject() {

    }

    protected PayPalRetailObject(V8Object v8) {
        this.impl = v8;
    }

    private static ManticoreEngine jsEngine;
    public static ManticoreEngine getEngine() {
        return jsEngine;
    }

    private static NativeInterface nativeInterface;

    static void createManticoreEngine(Context appContext, String script) {

        // Setup JavaScript engine with converter and injected native methods.
        ManticoreEngine engine = new ManticoreEngine(appContext);
        nativeInterface = NativeInterface.getInstance();
        engine.setConverter(new RetailSDKTypeConverter(engine));
        nativeInterface.register(engine);
        // Assigned before loadScript, so getEngine already returns this engine while the script is
        // loading.
        jsEngine = engine;

        // Load the SDK script into the engine
        engine.loadScript(script);
    }
}
