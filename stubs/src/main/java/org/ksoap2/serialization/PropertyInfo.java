// Stand-in for the ksoap2 SOAP client library (not served by any registry here): name and type
// of one parameter of a SOAP call. The type is kept for the caller; values go out as their text.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class INTEGER_CLASS = Integer.class;
    public static final Class STRING_CLASS = String.class;

    String name;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
