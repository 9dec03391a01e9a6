/*
 * Maps a whole JSON reply onto an instance of the given class by Gson field binding.
 */
package cn.cyrenia.mcd.util.jsonparse;

import com.google.gson.Gson;

public class JsonParserUtil {

	/** 整个返回结果解析为vo */
	public static Object parseJson2Vo(String json, Class<?> voClass) {
		return new Gson().fromJson(json, voClass);
	}
}
