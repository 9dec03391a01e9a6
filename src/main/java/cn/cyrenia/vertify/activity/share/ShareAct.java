/*
 * Hands content and link to the system share chooser and closes itself at once.
 */
package cn.cyrenia.vertify.activity.share;

import android.content.Intent;
import android.os.Bundle;

import cn.cyrenia.vertify.activity.AppBaseAct;

/** 分享：把内容和链接交给系统分享 */
public class ShareAct extends AppBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// Text is content, newline, targetUrl; a missing extra appears as the word null.
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("content") + "\n" + getIntent().getStringExtra("targetUrl"));
		startActivity(Intent.createChooser(send, "分享"));
		finish();
	}
}
