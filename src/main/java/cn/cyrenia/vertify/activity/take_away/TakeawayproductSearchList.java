/*
 * Shows only a fixed heading in a single TextView.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyrenia.vertify.activity.AppBaseAct;

/** 外卖商家搜索 */
public class TakeawayproductSearchList extends AppBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("外卖商家搜索");
		setContentView(textView);
	}
}
