/*
 * Builds SOAP request objects in the service namespace and calls a SOAP 1.1 endpoint through
 * ksoap2, returning the first property of the response body as text. A caller creates the request
 * with buildSoapObject, adds its parameters, and passes it to getResultString with the same method
 * name, because that name also forms the SOAPAction header.
 */
package com.drarevio.tourismapp.service;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/*
* XML的解析，可以直接用ksoap进行解析。
*/
public class SoapUtil{

	/**
	 * 构造SOAP请求的SOAP Object对象
	 * 
	 * @param methodName
	 * @return
	 */
	public static SoapObject buildSoapObject(String methodName) {
		SoapObject soapObject = new SoapObject(ServiceUtil.SERVICE_NS,
				methodName);
		return soapObject;
	}

	/**
	 * 调用SOAP Server端方法，返回SOAP Object对象
	 * @param serviceUrl
	 * @param soapObject
	 * @param methodName
	 * @return
	 * @throws java.io.IOException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 */
	private static SoapObject resultSoapObject(String serviceUrl,
			SoapObject soapObject, String methodName) throws IOException,
			XmlPullParserException {

		HttpTransportSE ht = new HttpTransportSE(serviceUrl);
		ht.debug = true;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Makes ksoap2 format the envelope the way .NET ASMX services expect.
		envelope.dotNet = true;
		envelope.bodyOut = soapObject;
		envelope.setOutputSoapObject(soapObject);
		String SOAP_ACTION = ServiceUtil.SERVICE_NS + methodName;
		ht.call(SOAP_ACTION, envelope);
		// When the call returns no response, null is passed back instead of a body object.
		if (envelope.getResponse() != null) {
			return (SoapObject) envelope.bodyIn;
		}
		return null;
	}

	/**
	 * 调用SOAP Server端方法，返回String类型结果
	 * @param serviceUrl
	 * @param soapObject
	 * @param methodName
	 * @return
	 * @throws java.io.IOException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 */
	public static String getResultString(String serviceUrl,
			SoapObject soapObject, String methodName) throws IOException,
			XmlPullParserException {
		SoapObject resultSoapObject = resultSoapObject(serviceUrl, soapObject,
				methodName);
		if (resultSoapObject != null) {
			// Only property 0 is read; if it is null, String.valueOf yields the text "null" rather
			// than null.
			return String.valueOf(resultSoapObject.getProperty(0));
		}

		return null;
	}

}
