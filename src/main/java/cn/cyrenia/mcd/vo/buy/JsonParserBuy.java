/*
 * Reads one top-level value of a JSON object as text; {"id":5} with key id gives "5".
 */
package cn.cyrenia.mcd.vo.buy;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class JsonParserBuy {

	/** 取返回结果顶层节点的文本值，没有该节点时为空串 */
	public static String parseNodeResult(String json, String key) {
		JsonElement node = JsonParser.parseString(json).getAsJsonObject().get(key);
		return node == null ? "" : node.getAsString();
	}
}
