package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.widget.ScrollView;

import cn.cyrenia.ckj10888823.HQCHApplication;
import cn.cyrenia.vertify.activity.AppBaseAct;
import cn.cyrenia.vertify.activity.free.dyn.DynTakeawayShopList;

/**
 * 外卖商家列表（启动界面），extras: label, subLabel
 */
public class TakeAwayShopList extends AppBaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HQCHApplication.mainActivity = this;
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(new DynTakeawayShopList(this, getIntent().getStringExtra("label"), getIntent().getStringExtra("subLabel")));
		setContentView(scrollView);
	}
}
