package com.vellalia.talkingmoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric the way the launcher does: the manifest's launcher activity first,
 * then each activity it starts until one stays; prints that one's name and the texts it shows.
 * Not a test: run it with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		// An activity that finishes itself at once is skipped for the one it starts.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs posted main-thread work, so a start that is posted rather than made in onCreate
			// is seen before isFinishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			// A finishing activity that starts nothing ends the loop and stays the one printed.
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		System.out.println(activity.getClass().getName());
		printTexts(activity.getWindow().getDecorView());
	}

	private void printTexts(View view) {
		// isShown ignores clipping; a false getGlobalVisibleRect means no part is on screen, so
		// only visible texts print.
		if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
