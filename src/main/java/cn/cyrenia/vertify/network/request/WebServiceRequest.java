/*
 * Never throws: network, HTTP and parse failures map to WEB_ERROR, and an absent or empty return
 * element maps to NO_DATA, so callers check both markers before parsing JSON.
 */
package cn.cyrenia.vertify.network.request;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SOAP 1.1 请求：把json参数包进信封POST到服务地址，取回return节点的文本
 */
public class WebServiceRequest {
	public static final String NO_DATA = "#NO_DATA#";
	public static final String WEB_ERROR = "#WEB_ERROR#";

	public static String getResult(String paramName, String data, String namespace, String url, String method) {
		// Only namespace and data are escaped; data {"a":1} is sent as {&quot;a&quot;:1} inside an
		// element named after paramName.
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<m:" + method + " xmlns:m=\"" + escape(namespace) + "\"><" + paramName + ">" + escape(data)
				+ "</" + paramName + "></m:" + method + "></soap:Body></soap:Envelope>";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The action header is namespace and method joined with no separator.
			conn.setRequestProperty("SOAPAction", namespace + method);
			OutputStream out = conn.getOutputStream();
			out.write(envelope.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives WEB_ERROR without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return WEB_ERROR;
			}
			InputStream in = conn.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// Stops at the first start tag named return, at any depth.
					if (event == XmlPullParser.START_TAG && "return".equals(parser.getName())) {
						// nextText throws if the element holds child elements, which ends in
						// WEB_ERROR.
						String text = parser.nextText();
						return text == null || text.length() == 0 ? NO_DATA : text;
					}
				}
				return NO_DATA;
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return WEB_ERROR;
		}
	}

	/**
	 * & is replaced first so entities added afterwards are not escaped twice: a quote becomes
	 * &quot;, not &amp;quot;.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
