/*
 * Chat screen that shows only the name of the party passed as a serialized RoasterInfoVo under
 * serverInfo.
 */
package cn.cyrenia.vertify.activity.xmpp;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyrenia.mcd.vo.xmpp.RoasterInfoVo;
import cn.cyrenia.vertify.activity.AppBaseAct;

/** 聊天界面：显示聊天对象的名称 */
public class XfChatAct extends AppBaseAct {
	/**
	 * Keys and a value that callers use to say where the chat was opened from; onCreate here does
	 * not read requestFrom.
	 */
	public static final String REQUEST_FROM_PARAM = "requestFrom";
	public static final int REQUEST_FORM_CHATLIST = 1;
	public static final String SERVER_INFO_PARAM = "serverInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoasterInfoVo roaster = (RoasterInfoVo) getIntent().getSerializableExtra(SERVER_INFO_PARAM);
		TextView textView = new TextView(this);
		textView.setText(roaster.getRoasterName());
		setContentView(textView);
	}
}
