/*
 * Colours views to contrast with the configurable header colour, and parses integers and hex
 * colour strings.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.HQCHApplication;

public class FunctionPublic {

	/** 顶部颜色是否为深色 */
	private static boolean isDarkTop() {
		int color = convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR);
		// Weighted brightness: for FD8F33, 253*299 + 143*587 + 51*114 = 165402, not below 128000,
		// so the header counts as light and text goes black.
		return Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 < 128000;
	}

	/** 深色顶部用白字，浅色顶部用黑字 */
	public static void setTextColorFromRootView(View root) {
		// Walks the tree depth-first and recolours only TextView leaves; Button and EditText
		// extend TextView, so they change too.
		if (root instanceof TextView) {
			((TextView) root).setTextColor(isDarkTop() ? Color.WHITE : Color.BLACK);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextColorFromRootView(group.getChildAt(i));
			}
		}
	}

	public static void setButtonBg(Context context, Button button, int forDark, int forLight) {
		button.setBackgroundResource(isDarkTop() ? forDark : forLight);
	}

	public static void setImageBg(Context context, ImageView image, int forDark, int forLight) {
		image.setImageResource(isDarkTop() ? forDark : forLight);
	}

	public static void setBackgroundColor(String hex, View view) {
		view.setBackgroundColor(convertColor(hex));
	}

	/**
	 * Gives 0 for null, blank or non-numeric text; " 255 " gives 255.
	 */
	public static int str2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Expects hex without the leading #, such as "FD8F33"; malformed text throws from
	 * Color.parseColor.
	 */
	public static int convertColor(String hex) {
		return Color.parseColor("#" + hex);
	}
}
