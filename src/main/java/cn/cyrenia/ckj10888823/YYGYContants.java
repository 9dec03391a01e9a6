/*
 * Builds the SOAP service endpoints from one base address and decides whether a JSON reply reports
 * success.
 */
package cn.cyrenia.ckj10888823;

import cn.cyrenia.vertify.activity.login.LoginAct;

import com.google.gson.JsonParser;

public class YYGYContants {
	//服务器地址：系统属性 cyrenia.server，默认本机
	public static final String SERVER_URL = System.getProperty("cyrenia.server", "http://127.0.0.1:18823");
	public static final String INFO_RELEASE_BASE = SERVER_URL + "/services/InfoRelease";
	public static final String XMPP_MEG = SERVER_URL + "/services/XmppMessage";
	public static final String TAKEAWAY_BASE = SERVER_URL + "/services/Takeaway";
	public static final String LOCATION = "118.089425,24.479834";

	public static Class<?> getLoginClass() {
		return LoginAct.class;
	}

	/**
	 * Only a top-level "result" equal to "1" (string or number) counts as success; {"result":"0"},
	 * a missing key or non-JSON text give false because every exception is caught.
	 */
	public static boolean checkResult(String result) {
		try {
			return "1".equals(JsonParser.parseString(result).getAsJsonObject().get("result").getAsString());
		} catch (Exception e) {
			return false;
		}
	}
}
