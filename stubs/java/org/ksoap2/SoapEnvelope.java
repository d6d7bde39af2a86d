// Stand-in for ksoap2's SoapEnvelope: the request (bodyOut) and response (bodyIn) of a SOAP 1.1 call.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
