/*
 * Small helpers for showing a popup, encoding a map as JSON and converting dp to pixels.
 */
package cn.cyrenia.mcd.util;

import android.content.res.Resources;
import android.view.View;
import android.widget.PopupWindow;

import com.google.gson.Gson;

import java.util.Map;

public class PublicUtil {

	public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff) {
		popup.showAsDropDown(anchor, xoff, yoff);
	}

	public static String map2Json(Map<String, Object> map) {
		return new Gson().toJson(map);
	}

	/**
	 * Adds 0.5 before truncating so the result rounds: at density 1.5, 5 dp is 7.5 and gives 8 px;
	 * system display metrics are used, not a context's.
	 */
	public static int dip2px(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
