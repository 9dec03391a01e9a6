/*
 * A ListView that always carries an empty header row.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 带下拉头部的列表：头部占列表第0行且不可选，数据行从1开始
 */
public class PullDownListView extends ListView {

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Added in the constructor, before any adapter is set, so the header is in place when
		// setAdapter wraps the adapter.
		addHeaderView(new View(context), null, false);
	}

	//本程序没有下拉/上拉手势，刷新结束时无状态需要复原
	public void onHeadRefreshComplete() {
	}

	public void onFootRefreshComplete() {
	}

	public void onFootNodata(int total, int shown) {
	}
}
