/*
 * Entry screen that registers itself as the main activity and hosts one dynamic shop list, built
 * from the label and subLabel extras, inside a scroll view.
 */
package cn.cyrenia.vertify.activity.take_away;

import android.os.Bundle;
import android.widget.LinearLayout;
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
		// Overwritten on every creation, so it points to the latest instance.
		HQCHApplication.mainActivity = this;
		//列表自己计算高度，放在纵向布局中以便其高度生效
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(new DynTakeawayShopList(this, getIntent().getStringExtra("label"), getIntent().getStringExtra("subLabel")));
		// A ScrollView takes only one direct child, so the list is wrapped in the linear layout
		// first.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content);
		setContentView(scrollView);
	}
}
