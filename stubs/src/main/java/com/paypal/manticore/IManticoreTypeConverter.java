// Stand-in for the PayPal Manticore JavaScript bridge (com.paypal.manticore, not served by any
// registry here): converts values between Java and the engine's JavaScript.
package com.paypal.manticore;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.math.BigDecimal;
import java.util.List;

public interface IManticoreTypeConverter {

    interface NativeElementConverter<T> {
        T convert(Object value);
    }

    interface JsElementConverter<T> {
        void push(V8Array array, T value);
    }

    BigDecimal asNativeDecimal(V8Object value);

    V8Object asJsDecimal(BigDecimal value);

    <T> List<T> toNativeArray(V8Array array, NativeElementConverter<T> converter);

    <T> V8Array toJsArray(List<T> list, JsElementConverter<T> converter);
}
