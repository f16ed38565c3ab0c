// Stand-in for the ksoap2 SOAP client library (not served by any registry here): the request
// element of a SOAP call (method name in its namespace) with its parameters in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public void addProperty(PropertyInfo property, Object value) {
        properties.add(property);
        values.add(value);
    }
}
