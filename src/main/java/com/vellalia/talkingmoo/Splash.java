/*
 * Routes each launch straight on: to the Ftuto tutorial while the "firsttime" flag in the "Inner"
 * preferences is absent or true, and otherwise to Tsugi, finishing itself in both cases.
 */
package com.vellalia.talkingmoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Splash extends Activity {
	SharedPreferences prefs;
	private boolean firstTime;
	/**
	 * Set on pause so that onResume repeats the routing if the activity comes back before it has
	 * finished.
	 */
	private boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("Inner", Context.MODE_PRIVATE);
		firstTime = prefs.getBoolean("firsttime", true);

		if(firstTime) {
			startActivity(new Intent(this, Ftuto.class));
			finish();
		} else {
			startActivity(new Intent(this, Tsugi.class));
			finish();
		}


	}


	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (paused) {
			if (firstTime) {
				startActivity(new Intent(this, Ftuto.class));
				finish();
			} else {
				startActivity(new Intent(this, Tsugi.class));
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back routes the same way instead of leaving.
		if (firstTime) {
			startActivity(new Intent(this, Ftuto.class));
			finish();
		} else {
			startActivity(new Intent(this, Tsugi.class));
			finish();
		}
	}
}
