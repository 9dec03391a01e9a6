/*
 * Shows the member id from the infoReleaseMemberId extra after 会员; a missing extra prints as null.
 */
package cn.cyrenia.vertify.activity.infoRelease;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyrenia.vertify.activity.AppBaseAct;

/** 发布者名片：显示传入的会员id */
public class InfoReleaseMemberDetail extends AppBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("会员 " + getIntent().getStringExtra("infoReleaseMemberId"));
		setContentView(textView);
	}
}
