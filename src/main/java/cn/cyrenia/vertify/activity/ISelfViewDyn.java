/*
 * Lifecycle and data hooks a host screen forwards to an embedded view, plus a listener through
 * which the view reports load results.
 */
package cn.cyrenia.vertify.activity;

import android.content.Intent;

/** 可嵌入宿主界面的动态视图 */
public interface ISelfViewDyn {
	void init();

	void initData();

	void onDestroy();

	void onPause();

	void onResume();

	void onRefresh();

	void onActivityResult(int requestCode, int resultCode, Intent intent);

	boolean isCache();

	boolean isOnMethod();

	void setLoadendListener(ILoadDataEndListener loadEndListener);
}
