/*
 * Calls one named web-service method by building a SOAP 1.1 envelope by hand, posting it to the
 * server address and reading the text of the element named after the method plus "Result". Each
 * parameter becomes a child element of the method element, in the map's iteration order. Any
 * failure along the way, or a reply without that element, yields an empty string instead of an
 * exception.
 */
package com.ralrovex.handle;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/*
 *调用服务器的SOAP 1.1 web服务，返回结果元素中的JSON字符串
 */
public class SoapHelper {
	private static final String NAMESPACE="http://tempuri.org/";
	private String methodName;
	public SoapHelper(String methodName){
		this.methodName=methodName;
	}
	//params可以为null；调用失败时返回""
	public Object init(Map<String,Object> params){
		StringBuilder envelope=new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		// The method element carries the namespace, and the SOAPAction header below is built from
		// the same namespace and method name.
		envelope.append("<"+methodName+" xmlns=\""+NAMESPACE+"\">");
		if(params!=null){
			for(Map.Entry<String,Object> param:params.entrySet()){
				// Values go through String.valueOf, so a null value is sent as the text "null".
				envelope.append("<"+param.getKey()+">"+escape(String.valueOf(param.getValue()))+"</"+param.getKey()+">");
			}
		}
		envelope.append("</"+methodName+"></soap:Body></soap:Envelope>");
		try{
			HttpURLConnection conn=(HttpURLConnection) new URL(StreamConvertBitmap.SERVER_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\""+NAMESPACE+methodName+"\"");
			OutputStream out=conn.getOutputStream();
			out.write(envelope.toString().getBytes("UTF-8"));
			out.close();
			InputStream in=conn.getInputStream();
			XmlPullParser parser=Xml.newPullParser();
			// With namespace processing on, getName returns the local name without a prefix, so
			// the match below works whatever prefix the reply uses.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, "UTF-8");
			for(int event=parser.getEventType();event!=XmlPullParser.END_DOCUMENT;event=parser.next()){
				if(event==XmlPullParser.START_TAG&&parser.getName().equals(methodName+"Result")){
					String result=parser.nextText();
					in.close();
					return result;
				}
			}
			in.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	private static String escape(String text){
		// Ampersands are replaced first; done later, they would turn the &lt; and &gt; just
		// produced into &amp;lt; and &amp;gt;.
		return text.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	}
}
