/*
 * Full-area overlay for loading or failure: show sets a state that ignores taps, showError adds a
 * tap that calls the registered reload callback, and hidden removes it from layout.
 */
package cn.cyrenia.mcd.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cyrenia.ckj10888823.R;
import cn.cyrenia.mcd.util.FunctionPublic;

/**
 * 加载进度/失败提示，失败时点击重新加载
 */
public class LoadDataProgress extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView msgText;
	private IReloadDataProgress reloadRef;

	public LoadDataProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Being clickable makes the overlay take taps, so views beneath don't react while it
		// shows.
		setClickable(true);
		progressBar = new ProgressBar(context);
		msgText = new TextView(context);
		msgText.setTextColor(Color.DKGRAY);
		msgText.setGravity(Gravity.CENTER);
		addView(progressBar);
		addView(msgText);
		// Starts visible in the loading state on an opaque white background.
		show(R.string.loaddata, true, true, "255");
	}

	/**
	 * alpha is a decimal string 0 to 255 for the white background, and unparseable text becomes 0,
	 * fully transparent; clearing the listener stops taps from reloading while loading.
	 */
	public void show(int msgId, boolean showText, boolean showProgress, String alpha) {
		setVisibility(VISIBLE);
		msgText.setText(msgId);
		msgText.setVisibility(showText ? VISIBLE : GONE);
		progressBar.setVisibility(showProgress ? VISIBLE : GONE);
		setBackgroundColor(Color.argb(FunctionPublic.str2int(alpha), 255, 255, 255));
		setOnClickListener(null);
	}

	public void showError(int msgId, boolean showText, boolean showProgress, String alpha) {
		show(msgId, showText, showProgress, alpha);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until setInterfaceRef has supplied a callback.
				if (reloadRef != null) {
					reloadRef.reloadData();
				}
			}
		});
	}

	public void hidden() {
		setVisibility(GONE);
	}

	public void setInterfaceRef(IReloadDataProgress reloadRef) {
		this.reloadRef = reloadRef;
	}
}
