/*
 * Shows the shop id from the shopId extra after 商家; a missing extra prints as null.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyrenia.vertify.activity.AppBaseAct;

/** 外卖商家详情：显示传入的商家id */
public class TakeawayShopDetail extends AppBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText("商家 " + getIntent().getStringExtra("shopId"));
		setContentView(textView);
	}
}
