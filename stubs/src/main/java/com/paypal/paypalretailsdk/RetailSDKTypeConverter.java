// Stand-in for the PayPal Retail SDK (com.paypal.paypalretailsdk; the parts its files and the taxi
// app call, not served by any registry here): converts the SDK's values between Java and the script: a decimal is a JavaScript object
// holding its digits as "value".
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.paypal.manticore.IManticoreTypeConverter;
import com.paypal.manticore.ManticoreEngine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class RetailSDKTypeConverter implements IManticoreTypeConverter {

    private final ManticoreEngine engine;

    RetailSDKTypeConverter(ManticoreEngine engine) {
        this.engine = engine;
    }

    @Override
    public BigDecimal asNativeDecimal(V8Object value) {
        return value == null || value.isUndefined() ? null : new BigDecimal(value.getString("value"));
    }

    @Override
    public V8Object asJsDecimal(BigDecimal value) {
        return value == null ? null : engine.createJsObject().add("value", value.toPlainString());
    }

    @Override
    public <T> List<T> toNativeArray(V8Array array, NativeElementConverter<T> converter) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(converter.convert(array.get(i)));
        }
        return list;
    }

    @Override
    public <T> V8Array toJsArray(List<T> list, JsElementConverter<T> converter) {
        if (list == null) {
            return null;
        }
        V8Array array = engine.createJsArray();
        for (T value : list) {
            converter.push(array, value);
        }
        return array;
    }
}
