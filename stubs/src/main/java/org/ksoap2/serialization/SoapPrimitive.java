// Stand-in for the ksoap2 SOAP client library (not served by any registry here): a simple result
// element; toString() gives its text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
