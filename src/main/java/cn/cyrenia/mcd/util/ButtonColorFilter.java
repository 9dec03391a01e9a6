/*
 * Gives a button a pressed look by darkening its background while a finger is down.
 */
package cn.cyrenia.mcd.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class ButtonColorFilter {

	/** 按下时按钮变暗，松开恢复 */
	public static void setButtonFocusChanged(Button button) {
		// Returning false lets the button still handle the touch and fire clicks, and CANCEL is
		// cleared too so sliding off leaves no tint.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().clearColorFilter();
				}
				return false;
			}
		});
	}
}
