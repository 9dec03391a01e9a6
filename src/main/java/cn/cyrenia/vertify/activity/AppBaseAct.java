/*
 * Base for the screens: keeps the activity as its context and wraps dialog creation, toasts,
 * stored user info, JSON encoding and the shared reply check.
 */
package cn.cyrenia.vertify.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.ckj10888823.YYGYContants;
import cn.cyrenia.mcd.util.PublicUtil;
import cn.cyrenia.vertify.base.ClientPersionInfo;
import cn.cyrenia.vertify.network.request.WebServiceRequest;

import java.util.Map;

public class AppBaseAct extends FragmentActivity {
	protected Context mContext;
	protected Dialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	protected Dialog createLoadingDialog(int msgId) {
		return HQCHApplication.createLoadingDialog(this, msgId);
	}

	/** 顶部菜单配色，由各界面重写 */
	public void setTopMenuViewColor() {
	}

	/**
	 * Creates a new reader on each call; all instances use one preferences file, so every screen
	 * sees the same user id.
	 */
	protected ClientPersionInfo getInfo() {
		return new ClientPersionInfo(this);
	}

	protected String map2Json(Map<String, Object> map) {
		return PublicUtil.map2Json(map);
	}

	protected void initToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected boolean checkResult(String result, String failMsg) {
		return checkResult(result, failMsg, null);
	}

	/**
	 * Fails with a toast on either WebServiceRequest marker or a reply whose result is not "1", so
	 * #WEB_ERROR# toasts failMsg and returns false; the success toast appears only when successMsg
	 * is non-null.
	 */
	protected boolean checkResult(String result, String failMsg, String successMsg) {
		if (WebServiceRequest.NO_DATA.equals(result) || WebServiceRequest.WEB_ERROR.equals(result)
				|| !YYGYContants.checkResult(result)) {
			initToast(failMsg);
			return false;
		}
		if (successMsg != null) {
			initToast(successMsg);
		}
		return true;
	}
}
