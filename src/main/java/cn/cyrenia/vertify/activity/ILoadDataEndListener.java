/*
 * Reports the end of a load, with what identifying which load finished.
 */
package cn.cyrenia.vertify.activity;

public interface ILoadDataEndListener {
	void onLoadSuccess(int what);

	void onLoadFail(int what);
}
