// Stand-in for the ksoap2 SOAP client library (not served by any registry here): writes the SOAP
// 1.2 envelope around the request and reads the answer: the text of the result element, or the
// fault's reason.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** True for .NET services: the parameters are written in the method's namespace. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private SoapPrimitive response;
    private SoapFault fault;

    /** Only SOAP 1.2 (VER12) is written, whatever the version. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The result element of the last call, or the fault the server answered. */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV12).append("\"><soap:Body>");
        String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.properties.size(); i++) {
            String name = bodyOut.properties.get(i).name;
            Object value = bodyOut.values.get(i);
            xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        return xml.append("</").append(method).append("></soap:Body></soap:Envelope>").toString();
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        response = null;
        fault = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        boolean inBody = false, inFault = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            int depth = parser.getDepth();
            if (depth == 2) {
                inBody = "Body".equals(parser.getName());
            } else if (inBody && depth == 3) {
                inFault = "Fault".equals(parser.getName());
            } else if (inFault && "Text".equals(parser.getName())) {
                fault = new SoapFault(parser.nextText());
            } else if (inBody && !inFault && depth == 4 && response == null) {
                response = new SoapPrimitive(parser.nextText());
            }
        }
        if (inFault && fault == null) {
            fault = new SoapFault("SOAP fault");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
