/*
 * Wraps a script-engine object describing a receipt options panel and exposes its text properties
 * as Java strings, plus one list of strings. Each accessor runs on the engine executor against the
 * shared impl object. Getters return null when a property is undefined or null, and setters
 * overwrite the property in place. The list property is converted element by element in both
 * directions through the engine converter. toString returns the script's JSON.stringify output for
 * the whole object.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.IManticoreTypeConverter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data that describes the content and configuration of the receipt options panel.
 */
public class ReceiptOptionsViewContent extends PayPalRetailObject {
    /**
     * Keeps the given engine object as impl, so this wrapper and any other holder share one script
     * object.
     */
    ReceiptOptionsViewContent(V8Object obj) {
        super(obj);
    }

    /**
     * Yields null for a null or undefined engine value, letting callers treat an absent panel
     * description as a plain Java null.
     */
    static ReceiptOptionsViewContent nativeInstanceForObject(V8Object obj) {
        if (obj == null || obj.isUndefined()) {
            return null;
        }
        return new ReceiptOptionsViewContent(obj);
    }

    public ReceiptOptionsViewContent() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Creates the script object through the engine constructor named
                // "ReceiptOptionsViewContent", passing null as the argument list. impl stays unset
                // until this executor task has run.
                impl = getEngine().createJsObject("ReceiptOptionsViewContent", null);
            }
        });

    }

    /**
     * Title
     */
    public String getTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // The type check maps both a missing title and a script null to Java null instead
                // of reading them as strings.
                int type = impl.getType("title");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("title");
                }
                return null;
            }
        });
    }

    /**
     * Replaces the "title" property on the shared script object; every wrapper of that object sees
     * the change.
     */
    public void setTitle(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("title", value);
            }
        });
    }

    /**
     * Message
     */
    public String getMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Returned exactly as stored; a null or missing message gives Java null.
                int type = impl.getType("message");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("message");
                }
                return null;
            }
        });
    }

    public void setMessage(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("message", value);
            }
        });
    }

    /**
     * Title icon filename
     */
    public String getTitleIconFilename() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Only the stored filename string is returned; no file is looked up or checked
                // here.
                int type = impl.getType("titleIconFilename");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("titleIconFilename");
                }
                return null;
            }
        });
    }

    public void setTitleIconFilename(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("titleIconFilename", value);
            }
        });
    }

    /**
     * Masked email
     */
    public String getMaskedEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // The masked address is returned as the script stored it; no masking is applied on
                // the Java side.
                int type = impl.getType("maskedEmail");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("maskedEmail");
                }
                return null;
            }
        });
    }

    public void setMaskedEmail(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Stores the string as given, without masking or validation.
                impl.add("maskedEmail", value);
            }
        });
    }

    /**
     * Masked phone
     */
    public String getMaskedPhone() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Like the masked email, the phone text is returned unchanged or as null when
                // unset.
                int type = impl.getType("maskedPhone");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("maskedPhone");
                }
                return null;
            }
        });
    }

    public void setMaskedPhone(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("maskedPhone", value);
            }
        });
    }

    /**
     * Disclaimer
     */
    public String getDisclaimer() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Gives null when no disclaimer is set, so callers must handle its absence.
                int type = impl.getType("disclaimer");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("disclaimer");
                }
                return null;
            }
        });
    }

    public void setDisclaimer(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("disclaimer", value);
            }
        });
    }

    /**
     * Email button title
     */
    public String getEmailButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Button titles are read like the other strings: the text as stored, or null when
                // the property is absent.
                int type = impl.getType("emailButtonTitle");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("emailButtonTitle");
                }
                return null;
            }
        });
    }

    public void setEmailButtonTitle(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("emailButtonTitle", value);
            }
        });
    }

    /**
     * Text message receipt text
     */
    public String getSmsButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Reads the "smsButtonTitle" property; null when unset.
                int type = impl.getType("smsButtonTitle");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("smsButtonTitle");
                }
                return null;
            }
        });
    }

    public void setSmsButtonTitle(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("smsButtonTitle", value);
            }
        });
    }

    /**
     * No thanks/no receipt text
     */
    public String getNoThanksButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Reads the "noThanksButtonTitle" property; null when unset.
                int type = impl.getType("noThanksButtonTitle");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    return (String) impl.getString("noThanksButtonTitle");
                }
                return null;
            }
        });
    }

    public void setNoThanksButtonTitle(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("noThanksButtonTitle", value);
            }
        });
    }

    /**
     * Additional options
     */
    public List<String> getAdditionalReceiptOptions() {
        return getEngine().getExecutor().run(new Callable<List<String>>() {

            @Override
            public List<String> call() throws Exception {
                // An absent or null options array gives null, not an empty list.
                int type = impl.getType("additionalReceiptOptions");

                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    V8Array value = impl.getArray("additionalReceiptOptions");
                    return getEngine().getConverter().toNativeArray(value, new IManticoreTypeConverter.NativeElementConverter<String>() {
                        @Override
                        public String convert(Object value){
                            // Each script element is cast to String, so an element of another type
                            // makes the cast throw.
                            return (String) value;
                        }
                    });
                }
                return null;
            }
        });
    }

    public void setAdditionalReceiptOptions(final List<String> value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The engine converter builds a new script array, pushing each string as is. The
                // array then replaces the whole property, rather than merging with the old
                // entries.
                V8Array obj = getEngine().getConverter().toJsArray(value, new IManticoreTypeConverter.JsElementConverter<String>() {
                    @Override
                    public void push(V8Array v8, String value) {
                        v8.push(value);
                    }
                });
                impl.add("additionalReceiptOptions", obj);
            }
        });
    }

    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Uses the engine's global JSON object to stringify impl, so the output reflects
                // the script-side properties and not any Java state.
                V8Object json = getEngine().getJsObject("JSON");
                V8Object obj = impl;
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(obj));
            }
        });
    }
}
