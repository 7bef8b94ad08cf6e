/*
 * Shows the tutorial as a portrait-locked, swipeable pager of TutorialFragment pages with a dot
 * indicator. Back shows a localized hint toast, except on page index 4, where it moves on to
 * Tsugi. On page index 5, a second tap through HEYYYYAAAAA clears the "firsttime" flag in the
 * "Inner" preferences, which Splash reads, and then opens Tsugi.
 */
package com.vellalia.talkingmoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class Ftuto extends FragmentActivity {
	ViewPager viewPager;
	SharedPreferences prefs;
	Boolean firstTime;
	final Activity activity = this;
	String language = Locale.getDefault().getLanguage();
	/**
	 * Counts taps on page index 5; it is never reset, so taps from earlier visits to that page
	 * count toward the two needed.
	 */
	int tapCount = 0;
	private String toastText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		loadToastText();
			
		prefs = getSharedPreferences("Inner", Context.MODE_PRIVATE);
	    firstTime = prefs.getBoolean("firsttime", true);

		TutorialPagerAdapter adapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		viewPager.setPageMargin(30);

		CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}


	@Override
	public void onBackPressed() {
		// Index 4 holds the fifth key in TutorialPagerAdapter, which is "pg5", not "pg4".
		if (viewPager.getCurrentItem() != 4) {

			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
			// A text toast has no view on current Android, and a custom one may lack the standard
			// message text view, hence the null checks before centering.
			View view = toast.getView();
			TextView messageView = view == null ? null : (TextView) view.findViewById(android.R.id.message);
			if( messageView != null){
				messageView.setGravity(Gravity.CENTER);
			}
			toast.show();
		} else {
			finish();
			startActivity(new Intent(this, Tsugi.class));
			super.onBackPressed();
		}
		
	}

	public void HEYYYYAAAAA(View view){
		// Index 5 holds the "pg4" key, the last page in the adapter.
		if(viewPager.getCurrentItem()==5){
			tapCount++;
			if (tapCount>=2) {
				// Writes only while the flag is still true, so later runs through the tutorial
				// leave the preferences untouched.
				if(firstTime) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("firsttime", false);
					editor.commit();
				}
				activity.finish();
				startActivity(new Intent(this, Tsugi.class));
			}
		}
	}

	private void loadToastText(){
		try{
            // With default language "fr" this looks up "fr_tutobck"; getIdentifier returns 0 when
            // no such string exists, and getString(0) then throws, which sends control to the
            // English lookup.
            int toastTextId = getResources().getIdentifier(language + "_tutobck", "string", this.getPackageName());
            toastText = getResources().getString(toastTextId);
		}catch(Exception e){
            int toastTextId = getResources().getIdentifier("en_tutobck", "string", this.getPackageName());
            toastText = getResources().getString(toastTextId);
		}
	}

}
