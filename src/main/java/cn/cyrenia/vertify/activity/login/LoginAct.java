/*
 * Signs a user in by storing the typed user id and deriving the chat jid from it, then closes.
 */
package cn.cyrenia.vertify.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.vertify.activity.AppBaseAct;

/**
 * 登录的替身（stand-in）：本程序没有真正的登录服务，输入用户编号即记为已登录。
 */
public class LoginAct extends AppBaseAct implements View.OnClickListener {
	private EditText userIdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		userIdEdit = new EditText(this);
		userIdEdit.setHint("用户编号");
		Button loginButton = new Button(this);
		loginButton.setText("登录");
		loginButton.setOnClickListener(this);
		layout.addView(userIdEdit);
		layout.addView(loginButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Trimmed so surrounding spaces are not stored with the id.
		String userId = userIdEdit.getText().toString().trim();
		if (StringUtil.isNull(userId)) {
			initToast("请输入用户编号");
			return;
		}
		// The preference write is committed synchronously before finish, so the calling screen
		// reads the id on return; the jid is app id, underscore, user id, so 1001 gives
		// 10888823_1001.
		getInfo().setUserId(userId);
		HQCHApplication.selfJid = HQCHApplication.CLIENT_FLAG + "_" + userId;
		finish();
	}
}
