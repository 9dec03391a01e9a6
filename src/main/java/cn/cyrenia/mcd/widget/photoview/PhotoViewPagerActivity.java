/*
 * Shows the picture chosen by index from a list of URLs passed in the intent.
 */
package cn.cyrenia.mcd.widget.photoview;

import android.os.Bundle;
import android.widget.TextView;

import cn.cyrenia.vertify.activity.AppBaseAct;

import java.util.ArrayList;

/** 大图浏览：显示第几张/共几张及其地址 */
public class PhotoViewPagerActivity extends AppBaseAct {
	public static final String PARAM_PICURLS = "picUrls";
	public static final String PARAM_INITPOSITION = "initPosition";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> picUrls = getIntent().getStringArrayListExtra(PARAM_PICURLS);
		int position = getIntent().getIntExtra(PARAM_INITPOSITION, 0);
		TextView textView = new TextView(this);
		// The extra is zero-based and shown one-based: index 1 with two URLs shows "2/2" over the
		// second URL; the list must be present and the index within it.
		textView.setText((position + 1) + "/" + picUrls.size() + "\n" + picUrls.get(position));
		setContentView(textView);
	}
}
