/*
 * Checks the first-run flow through the "firsttime" flag in the "Inner" preferences. Splash sends
 * the user to Ftuto until the flag is false, and to Tsugi after that. For Ftuto it checks the six
 * pages and their texts, the fallback to English, the page text after the activity is recreated,
 * Back on each page, and the double tap that ends the tutorial.
 */
package com.vellalia.talkingmoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("Inner", Context.MODE_PRIVATE);

	private static String started(Activity activity) {
		// Takes the next started intent and returns its class name. It throws if nothing was
		// started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** The page at index i, found by the tag that the pager adapter gives its fragments. */
	private static View page(Ftuto tuto, int i) {
		// Running the looper first lets the pager attach its page fragments, so the tag lookup can
		// find them.
		shadowOf(Looper.getMainLooper()).idle();
		// The tag has the form "android:switcher:<pager id>:<index>", as FragmentPagerAdapter
		// names its fragments.
		Fragment fragment = tuto.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
		return fragment.getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void splashRoutesToTheTutorialUntilItIsFinished() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		assertEquals(Ftuto.class.getName(), started(splash));
		assertTrue(splash.isFinishing());

		// commit writes at once, so the Splash built next already reads false.
		prefs.edit().putBoolean("firsttime", false).commit();
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		assertEquals(Tsugi.class.getName(), started(controller.get()));
		// Pausing and resuming the splash starts Tsugi again.
		controller.pause().resume();
		assertEquals(Tsugi.class.getName(), started(controller.get()));
		// Back on the splash also starts Tsugi.
		controller.get().onBackPressed();
		assertEquals(Tsugi.class.getName(), started(controller.get()));
	}

	@Test
	public void sixPagesInOrderShowTheirEnglishTexts() {
		Ftuto tuto = Robolectric.setupActivity(Ftuto.class);
		CirclePageIndicator indicator = (CirclePageIndicator) tuto.findViewById(R.id.indicator);
		int[] texts = { R.string.en_tuto1, R.string.en_tuto1a, R.string.en_tuto2, R.string.en_tuto3, R.string.en_tuto4b,
				R.string.en_tuto4 };
		assertEquals(texts.length, tuto.viewPager.getAdapter().getCount());
		for (int i = 0; i < texts.length; i++) {
			// Selecting a page on the indicator must move the pager to the same index.
			indicator.setCurrentItem(i);
			assertEquals(i, tuto.viewPager.getCurrentItem());
			assertEquals(context.getString(texts[i]), text(page(tuto, i), R.id.textView2));
		}
		// The last page has a second text, in textView1.
		assertEquals(context.getString(R.string.en_tuto4a), text(page(tuto, 5), R.id.textView1));
	}

	@Test
	@Config(qualifiers = "fr")
	public void aLanguageWithoutStringsFallsBackToEnglish() {
		Ftuto tuto = Robolectric.setupActivity(Ftuto.class);
		// Under the "fr" qualifier the language is "fr", but the texts shown must be the English
		// ones.
		assertEquals("fr", tuto.language);
		assertEquals(context.getString(R.string.en_tuto1), text(page(tuto, 0), R.id.textView2));
		tuto.onBackPressed();
		assertEquals(context.getString(R.string.en_tutobck), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecreatedPageKeepsItsKey() {
		ActivityController<Ftuto> controller = Robolectric.buildActivity(Ftuto.class).setup();
		// After recreate, page 0 must still show the first text. A fragment rebuilt without its
		// key would not.
		controller.recreate();
		assertEquals(context.getString(R.string.en_tuto1), text(page(controller.get(), 0), R.id.textView2));
	}

	@Test
	public void backShowsTheHintExceptOnIndexFourWhichLeaves() {
		Ftuto tuto = Robolectric.setupActivity(Ftuto.class);
		tuto.onBackPressed();
		assertEquals(context.getString(R.string.en_tutobck), ShadowToast.getTextOfLatestToast());
		assertFalse(tuto.isFinishing());

		// Index 4 is the only page where Back leaves the tutorial.
		tuto.viewPager.setCurrentItem(4);
		tuto.onBackPressed();
		assertTrue(tuto.isFinishing());
		assertEquals(Tsugi.class.getName(), started(tuto));
		// Leaving this way does not clear the flag: reading it with a default of true still gives
		// true.
		assertTrue(prefs.getBoolean("firsttime", true));
	}

	@Test
	public void theSecondTapOnTheLastPageFinishesTheTutorial() {
		Ftuto tuto = Robolectric.setupActivity(Ftuto.class);
		tuto.viewPager.setCurrentItem(5);
		// The tap target is the parent of textView1 on the last page.
		View tapped = (View) page(tuto, 5).findViewById(R.id.textView1).getParent();
		tapped.performClick();
		// The first tap starts no activity.
		assertNull(shadowOf(tuto).getNextStartedActivity());
		tapped.performClick();
		// The second tap writes the flag as false, so reading it with a default of true now gives
		// false.
		assertFalse(prefs.getBoolean("firsttime", true));
		assertEquals(Tsugi.class.getName(), started(tuto));
		// Once the flag is false, a new Splash goes straight to Tsugi.
		assertEquals(Tsugi.class.getName(), started(Robolectric.setupActivity(Splash.class)));
	}
}
