// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 request over HTTP and reads the response body.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;
    /**
     * Never read here; in ksoap2, setting debug keeps the request and response text in requestDump
     * and responseDump, which this stub lacks.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Sends envelope.bodyOut; sets envelope.bodyIn to the first element of the response body. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject out = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(SOAP_NS).append("\"><soap:Body><").append(out.name).append(" xmlns=\"").append(escape(out.namespace)).append("\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            String n = out.names.get(i);
            // Each value is written as the text of String.valueOf, so a nested SoapObject does not
            // become child elements and no xsi:type attributes are added, unlike ksoap2's
            // serialization.
            xml.append('<').append(n).append('>').append(escape(String.valueOf(out.getProperty(i)))).append("</").append(n).append('>');
        }
        xml.append("</").append(out.name).append("></soap:Body></soap:Envelope>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setFixedLengthStreamingMode(body.length);
            OutputStream os = con.getOutputStream();
            os.write(body);
            os.close();
            int code = con.getResponseCode();
            if (code >= 400 && !String.valueOf(con.getContentType()).contains("xml")) throw new IOException("HTTP " + code);
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser p = factory.newPullParser();
                p.setInput(in, null);
                int ev;
                while ((ev = p.next()) != XmlPullParser.END_DOCUMENT && !(ev == XmlPullParser.START_TAG && "Body".equals(p.getName()))) {
                }
                if (ev == XmlPullParser.END_DOCUMENT) throw new IOException("No SOAP Body (HTTP " + code + ")");
                envelope.bodyIn = null;
                if (p.nextTag() == XmlPullParser.START_TAG) {
                    boolean fault = "Fault".equals(p.getName()) && SOAP_NS.equals(p.getNamespace());
                    SoapObject in1 = (SoapObject) read(p, true);
                    if (fault) {
                        int f = in1.names.indexOf("faultstring");
                        // A fault comes out here as a plain IOException carrying the faultstring,
                        // whereas ksoap2 models it as SoapFault, an IOException subclass.
                        throw new IOException("SOAP Fault: " + (f < 0 ? "" : in1.getProperty(f)));
                    }
                    envelope.bodyIn = in1;
                }
            } finally {
                in.close();
            }
            if (code >= 400) throw new IOException("HTTP " + code);
        } finally {
            con.disconnect();
        }
    }

    // p stands on a start tag; an element with child elements becomes a SoapObject, else a SoapPrimitive.
    private static Object read(XmlPullParser p, boolean object) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                String n = p.getName();
                o.addProperty(n, read(p, false));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        return object || o.getPropertyCount() > 0 ? o : new SoapPrimitive(text.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
