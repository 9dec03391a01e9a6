/*
 * Keeps the signed-in user id in a private preferences file that every instance shares.
 */
package cn.cyrenia.vertify.base;

import android.content.Context;
import android.content.SharedPreferences;

/** 当前登录用户信息 */
public class ClientPersionInfo {
	private final SharedPreferences prefs;

	public ClientPersionInfo(Context context) {
		prefs = context.getSharedPreferences("client_persion_info", Context.MODE_PRIVATE);
	}

	/** 未登录时为null */
	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public void setUserId(String userId) {
		// commit writes synchronously, so a reader created right after sees the new id.
		prefs.edit().putString("userId", userId).commit();
	}
}
