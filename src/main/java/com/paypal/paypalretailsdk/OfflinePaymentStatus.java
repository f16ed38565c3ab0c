/*
 * Wraps an object held by the JavaScript engine and exposes its offline-transaction fields as
 * typed Java getters and setters. Every accessor runs its work through the engine executor and
 * reads or writes one named property on the shared impl object, so impl must already be set by one
 * of the constructors. Getters check the property's V8 type first. When the property is undefined
 * or null they return null, 0, false, or the state mapped from code 0. Decimals and lists pass
 * through the engine converter, and enums are stored as integer codes.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.IManticoreTypeConverter;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * State of offline transaction
 */
public class OfflinePaymentStatus extends PayPalRetailObject {
    /**
     * Adopts an existing engine object by storing the reference in impl. Changes made through this
     * wrapper are therefore visible to anything else holding the same V8Object.
     */
    OfflinePaymentStatus(V8Object obj) {
        super(obj);
    }

    /**
     * Returns null instead of a wrapper when the engine hands back null or undefined, so callers
     * receiving optional values from the script can test for null.
     */
    static OfflinePaymentStatus nativeInstanceForObject(V8Object obj) {
        if (obj == null || obj.isUndefined()) {
            return null;
        }
        return new OfflinePaymentStatus(obj);
    }

    /**
     * Builds a new script-side instance by calling the engine constructor named
     * "OfflinePaymentStatus" with an empty argument array. impl is assigned only inside the
     * executor task.
     */
    public OfflinePaymentStatus() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array params = getEngine().createJsArray();
                impl = getEngine().createJsObject("OfflinePaymentStatus", params);
            }
        });

    }

    /**
     * Transaction ID
     */
    public String getId() {
        // The executor runs the callable and its result becomes the return value, so all V8 access
        // happens inside the executor's task.
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Checking the type first lets both a missing property and a script null map to
                // Java null, instead of being read as strings.
                int type = impl.getType("id");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("id");
                }
                return null;
            }
        });
    }

    /**
     * Overwrites the "id" property on the shared script object. Later reads through this or any
     * other wrapper of the same object see the new value.
     */
    public void setId(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("id", value);
            }
        });
    }

    /**
     * Transaction create time
     */
    public String getCreateTime() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // The create time is kept and returned as a plain string; no date parsing happens
                // on the Java side.
                int type = impl.getType("createTime");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("createTime");
                }
                return null;
            }
        });
    }

    /**
     * Stores the string unchanged; nothing checks its format.
     */
    public void setCreateTime(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("createTime", value);
            }
        });
    }

    /**
     * Transaction amount
     */
    public BigDecimal getAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {

            @Override
            public BigDecimal call() throws Exception {
                // The amount is stored in the script as an object rather than a number. It is
                // therefore fetched with getObject and turned into a BigDecimal by the engine
                // converter's asNativeDecimal.
                int type = impl.getType("amount");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    V8Object value = impl.getObject("amount");
                    return getEngine().getConverter().asNativeDecimal(value);
                }
                return null;
            }
        });
    }

    public void setAmount(final BigDecimal value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Converts with asJsDecimal, the counterpart of the asNativeDecimal call in
                // getAmount, so a value written here reads back through that getter.
                impl.add("amount", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }

    /**
     * Card issuer
     */
    public List<CardIssuer> getCardIssuer() {
        return getEngine().getExecutor().run(new Callable<List<CardIssuer>>() {

            @Override
            public List<CardIssuer> call() throws Exception {
                // The property is an array of integer codes. An absent array gives null, not an
                // empty list.
                int type = impl.getType("cardIssuer");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    V8Array value = impl.getArray("cardIssuer");
                    return getEngine().getConverter().toNativeArray(value, new IManticoreTypeConverter.NativeElementConverter<CardIssuer>() {
                        @Override
                        public CardIssuer convert(Object value){
                            // Each element is cast to Integer before CardIssuer.fromInt, so an
                            // element that is not an integer makes the cast throw.
                            return CardIssuer.fromInt((Integer) value);
                        }
                    });
                }
                return null;
            }
        });
    }

    public void setCardIssuer(final List<CardIssuer> value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Each CardIssuer is pushed as its getValue code, the same integer the getter maps
                // back with fromInt. For example, an issuer whose value is 3 is stored as 3.
                V8Array obj = getEngine().getConverter().toJsArray(value, new IManticoreTypeConverter.JsElementConverter<CardIssuer>() {
                    @Override
                    public void push(V8Array v8, CardIssuer value) {
                        v8.push(value.getValue());
                    }
                });
                impl.add("cardIssuer", obj);
            }
        });
    }

    /**
     * Retry
     */
    public Integer getRetry() {
        return getEngine().getExecutor().run(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                // A missing or null retry property reads as 0, so callers cannot tell an unset
                // count from an explicit zero.
                int type = impl.getType("retry");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return impl.getInteger("retry");
                }
                return 0;
            }
        });
    }

    public void setRetry(final Integer value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The Integer is unboxed before storing, so value must not be null.
                impl.add("retry", value.intValue());
            }
        });
    }

    /**
     * Error code
     */
    public Integer getErrNo() {
        return getEngine().getExecutor().run(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                // As with retry, an unset error code reads as 0.
                int type = impl.getType("errNo");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return impl.getInteger("errNo");
                }
                return 0;
            }
        });
    }

    public void setErrNo(final Integer value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Unboxed with intValue, so a null value cannot be stored.
                impl.add("errNo", value.intValue());
            }
        });
    }

    /**
     * Is offline payment declined
     */
    public Boolean getIsDeclined() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // A missing or null flag reads as false.
                int type = impl.getType("isDeclined");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return impl.getBoolean("isDeclined");
                }
                return false;
            }
        });
    }

    public void setIsDeclined(final Boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Unboxed with booleanValue, so value must be non-null.
                impl.add("isDeclined", value.booleanValue());
            }
        });
    }

    /**
     * Transaction expiry
     */
    public String getExpiry() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // The expiry is stored and returned as a plain string, with no conversion to a
                // date.
                int type = impl.getType("expiry");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("expiry");
                }
                return null;
            }
        });
    }

    public void setExpiry(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("expiry", value);
            }
        });
    }

    /**
     * Transaction state
     */
    public OfflineTransactionState getState() {
        return getEngine().getExecutor().run(new Callable<OfflineTransactionState>() {

            @Override
            public OfflineTransactionState call() throws Exception {
                // The state is stored as an integer code. For example, a stored 3 returns Active,
                // and an unknown code such as 7 gives null from fromInt.
                int type = impl.getType("state");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return OfflineTransactionState.fromInt(impl.getInteger("state"));
                }
                // An unset state is reported as whatever fromInt(0) returns, which is Deleted,
                // rather than null.
                return OfflineTransactionState.fromInt(0);
            }
        });
    }

    public void setState(final OfflineTransactionState value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Stores the enum's integer code, so value must not be null.
                impl.add("state", value.getValue());
            }
        });
    }

    @Override
    public String toString() {
        // Serialises by calling the engine's global JSON.stringify with impl as its only argument.
        // The text therefore shows the script-side properties, including amount in whatever form
        // the converter stored it.
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object json = getEngine().getJsObject("JSON");
                V8Object obj = impl;
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(obj));
            }
        });
    }
}
