/*
 * Maps the value under one top-level key of a JSON object onto the given type, such as a list
 * type; a missing key gives null.
 */
package cn.cyrenia.mcd.util.jsonparse;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonParserDyn {

	/** 解析返回结果中key节点下的数组 */
	public static <T> T parseItem2Vo(String json, Type type, String key) {
		return new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject().get(key), type);
	}
}
