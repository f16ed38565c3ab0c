// Stand-in for the ksoap2 SOAP client library (not served by any registry here): a fault the
// server answered instead of a result; its message is the fault's reason text.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String reason) {
        super(reason);
    }
}
