package cn.cyrenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class TestSupport {

	/** Runs the main looper until the condition holds: the app's requests answer from worker threads. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// The wait fails after about 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs due main-thread work, such as messages posted from worker threads, before each
			// check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			// A real sleep lets worker threads progress between checks.
			Thread.sleep(20);
		}
	}

	/** The text of every shown TextView under the view. */
	public static String shownText(View view) {
		// Views that are not visible add nothing, nor does anything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Each TextView adds its text plus a newline, for example "举报\n分享\n".
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(shownText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}
}
