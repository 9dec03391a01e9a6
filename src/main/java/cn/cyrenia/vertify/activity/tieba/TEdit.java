/*
 * Collects a report reason and sends it as JSON with the app id, user id and post id to the
 * InfoRelease service; on success it returns RESULT_OK and closes.
 */
package cn.cyrenia.vertify.activity.tieba;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.ckj10888823.YYGYContants;
import cn.cyrenia.mcd.util.more.StringUtil;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.network.request.WebServicePool;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报信息：填写原因并发送，成功后返回RESULT_OK
 */
public class TEdit extends AppBaseAct implements View.OnClickListener {
	/**
	 * SOAP operation name, used as the body element and appended to the namespace in the
	 * SOAPAction header.
	 */
	private final String reportMethod = "reportInfoReleaseSource";
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		contentEdit = new EditText(this);
		contentEdit.setHint("举报原因");
		Button sendButton = new Button(this);
		sendButton.setText("发送");
		sendButton.setOnClickListener(this);
		layout.addView(contentEdit);
		layout.addView(sendButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Not trimmed: whitespace-only text is refused, but other text is sent exactly as typed.
		String content = contentEdit.getText().toString();
		if (StringUtil.isNull(content)) {
			initToast("请填写举报原因");
			return;
		}
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("appId", HQCHApplication.CLIENT_FLAG);
		// Null when no user id has been stored.
		paramsMap.put("memberId", getInfo().getUserId());
		paramsMap.put("infoReleaseId", getIntent().getStringExtra("infoReleaseId"));
		paramsMap.put("content", content);
		// The Handler is created on the UI thread in onClick, so the pool thread's reply is
		// handled there and may toast and finish; a failed reply only toasts 举报失败 and leaves the
		// form open.
		WebServicePool pool = new WebServicePool(1, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (checkResult(msg.getData().getString("soresult"), "举报失败", "举报成功")) {
					setResult(RESULT_OK);
					finish();
				}
			}
		}, "json", map2Json(paramsMap), "http://ws.app.example", YYGYContants.INFO_RELEASE_BASE, reportMethod);
		pool.doRequest(pool);
	}
}
