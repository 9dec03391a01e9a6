/*
 * Shows the jid from the jid extra as plain text; without it the TextView receives null and shows
 * nothing.
 */
package cn.cyrenia.vertify.activity.xmpp.xf;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyrenia.vertify.activity.AppBaseAct;

/** 聊天用户资料：显示传入的jid */
public class XfPersonDetail extends AppBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getIntent().getStringExtra("jid"));
		setContentView(textView);
	}
}
