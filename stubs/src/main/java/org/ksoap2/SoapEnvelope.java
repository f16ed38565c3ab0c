// Stand-in for the ksoap2 SOAP client library (not served by any registry here): the SOAP
// versions; only SOAP 1.2 is spoken.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER12 = 120;

    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";
}
