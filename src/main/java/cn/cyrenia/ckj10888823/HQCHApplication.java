/*
 * Application-wide static state that screens read and write: the app id, header colour, signed-in
 * chat jid, main activity and default location, plus a factory for progress dialogs.
 */
package cn.cyrenia.ckj10888823;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;

public class HQCHApplication extends Application {
	public static final String CLIENT_FLAG = "10888823";//应用id
	public static String PERSIONCENTER_TOP_COLOR = "FD8F33";//顶部颜色
	public static String selfJid;//当前登录用户的聊天jid，登录后才有
	public static Activity mainActivity;
	//本机位置（本程序无定位代码，使用默认值）
	public static String adCode = "350203";
	public static double currentLng = 118.089425;
	public static double currentLat = 24.479834;

	/**
	 * Only builds the dialog, so callers show and dismiss it themselves; msgId must be a string
	 * resource id or getString throws.
	 */
	public static Dialog createLoadingDialog(Activity activity, int msgId) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(msgId));
		return dialog;
	}
}
