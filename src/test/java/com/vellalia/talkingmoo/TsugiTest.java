/*
 * Runs the Tsugi screen under Robolectric and checks talk-back, tap reactions, the shake dance,
 * reset, the exit dialog and volume handling on resume and pause. startCowScreen installs shadow
 * sources that write into the shared counters and lists, then waits for the cow image. Each test
 * steers the microphone by setting loudBlocks and reads back what was played, prepared or created.
 * Background work runs on real threads, so tests mix real sleeps with runs of the main looper on
 * Robolectric's clock.
 */
package com.vellalia.talkingmoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The cow screen with the device's parts from Robolectric: a quiet microphone but for the loud
 * blocks that a test asks for, every sound 500 ms long, an accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public class TsugiTest {
	/**
	 * As a 16-bit sample, 10000 is 0x2710, which fits in a short.
	 */
	private static final short LOUD = 10000;

	private final Context context = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Counts the reads still due to return LOUD. Every read decrements it, so after set(1) the
	 * first read is loud and every later one is silent, as the value goes to 0, -1 and on down.
	 */
	private final AtomicInteger loudBlocks = new AtomicInteger();
	/**
	 * Counts only reads from threads whose names do not start with "Timer-".
	 */
	private final AtomicInteger calibrationReads = new AtomicInteger();
	/**
	 * A concurrent set, because poll threads add to it while the test thread clears and counts it.
	 */
	private final Set<String> pollers = ConcurrentHashMap.newKeySet();
	/**
	 * These lists are filled from shadow callbacks that may run off the test thread, so they use
	 * copy-on-write lists that can be read while others add to them.
	 */
	private final List<byte[]> played = new CopyOnWriteArrayList<>();
	private final List<DataSource> sounds = new CopyOnWriteArrayList<>();
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
	private ActivityController<Tsugi> controller;
	private Tsugi tsugi;

	/**
	 * Takes one level per read, so a "block" is one whole read. For example, with loudBlocks at 3
	 * the next three reads are loud and the fourth is silent.
	 */
	private short level() {
		return loudBlocks.getAndDecrement() > 0 ? LOUD : 0;
	}

	@Before
	public void startCowScreen() throws InterruptedException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// The level polls run on timers; every other read calibrates, and takes a while as on a device.
				String thread = Thread.currentThread().getName();
				// java.util.Timer names its threads "Timer-" plus a number, which is how poll
				// reads are told apart from calibration reads.
				if (thread.startsWith("Timer-")) {
					pollers.add(thread);
				} else {
					calibrationReads.incrementAndGet();
					// At 10 ms per read, the 20 calibration reads expected after a reset take at
					// least 200 ms of real time.
					LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(10));
				}
				Arrays.fill(data, offset, offset + size, level());
				return size;
			}

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				short level = level();
				// Writes each 16-bit sample as two bytes, low byte first. For LOUD that is 0x10
				// and then 0x27.
				for (int i = offset; i < offset + size; i += 2) {
					data[i] = (byte) level;
					data[i + 1] = (byte) (level >> 8);
				}
				return size;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			// MediaInfo(500, 0) gives every source a 500 ms duration and no preparation delay. The
			// idleFor(500) calls below rely on this to let a sound end.
			return new MediaInfo(500, 0);
		});
		// Keeps every created player, so a test can check the state of the latest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The accelerometer must be in the sensor manager before setup, so that the screen finds
		// one while it starts.
		shadowOf(sensors).addSensor(accelerometer);
		controller = Robolectric.buildActivity(Tsugi.class).setup();
		tsugi = controller.get();
		// setup alone is not enough: the wait runs the main looper until the cow image is visible,
		// or fails after about 5 s.
		waitFor(() -> cow().getVisibility() == View.VISIBLE);
	}

	/** Pauses the screen and lets its polling see the stop before the next test. */
	@After
	public void pause() throws InterruptedException {
		controller.pause();
		// idleFor(1) runs the main-looper tasks that pause posts. The real sleep then gives the
		// timer threads time to see the stop, so they do not read during the next test.
		idleFor(1);
		Thread.sleep(200);
	}

	/**
	 * Checks the condition before each round, so a condition that is already true costs nothing.
	 * Otherwise it allows 250 rounds of a looper run plus a 20 ms sleep, about 5 s.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 250);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Moves Robolectric's clock forward and runs the delayed main-looper tasks. Thread.sleep only
	 * gives real time to background threads.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private ImageView cow() {
		return (ImageView) tsugi.findViewById(R.id.imageView01);
	}

	private static int image(View view) {
		// Needs a drawable that was created from a resource id, and returns that id.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private SensorEvent acceleration(float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, z }).build();
	}

	@Test
	public void talkBackPlaysOnlyACaptureOfMoreThan3000Bytes() throws InterruptedException {
		// One loud block is heard by the poll alone: the capture is empty and not played.
		loudBlocks.set(1);
		waitFor(() -> tsugi.playbackTrack != null && tsugi.canListen);
		assertTrue(played.isEmpty());
		// Keeps the first track so the test can check later that it was released.
		AudioTrack first = tsugi.playbackTrack;

		// Three: one heard by the poll, two recorded and played back on the ring stream.
		loudBlocks.set(3);
		waitFor(() -> !played.isEmpty());
		assertEquals(2 * tsugi.bufferSize, played.get(0).length);
		// Rebuilds the first sample from its low and high bytes: (0x10 & 0xFF) | (0x27 << 8) =
		// 10000. The mask stops the low byte from sign-extending. A match shows that the
		// microphone's bytes were played unchanged.
		assertEquals(LOUD, (short) ((played.get(0)[0] & 0xFF) | (played.get(0)[1] << 8)));
		assertEquals(AudioManager.STREAM_RING, tsugi.playbackTrack.getAudioAttributes().getVolumeControlStream());
		// The track of the earlier playback is released.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
		// After playback the screen must be listening again and show the idle cow.
		waitFor(() -> tsugi.canListen && image(cow()) == R.drawable.cow_idle);
	}

	@Test
	public void aTapShowsAReactionWithItsSoundThenListensAgain() throws InterruptedException {
		// Each pair is an image and its sound. The tap may pick any of the three, so the test
		// finds the pair from the image that is shown.
		int[][] reactions = { { R.drawable.cowyawn, R.raw.yawn }, { R.drawable.cowhaha, R.raw.laughaha },
				{ R.drawable.cowuhuh, R.raw.aha } };
		cow().performClick();
		int sound = 0;
		for (int[] reaction : reactions) {
			// If no image matches, sound stays 0 and the next assertion fails.
			sound = reaction[0] == image(cow()) ? reaction[1] : sound;
		}
		assertNotEquals(0, sound);
		// The newest prepared source must be the android.resource URI of the chosen raw sound.
		assertEquals(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + sound),
				sounds.get(sounds.size() - 1));

		// Busy: a second tap does nothing.
		int shown = image(cow());
		cow().performClick();
		assertEquals(shown, image(cow()));
		// With the count still at two, the ignored second tap prepared no new sound.
		assertEquals(2, sounds.size());

		// 500 ms on the fake clock is the 500 ms duration of every sound, so the reaction's sound
		// ends here.
		idleFor(500);
		assertTrue(tsugi.canListen);
		assertEquals(R.drawable.cow_idle, image(cow()));
		// The reaction's player is released once its sound ends.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
	}

	@Test
	public void aShakeStopsListeningAndDancesToTheMusic() throws InterruptedException {
		ShakeDetector detector = new ShakeDetector();
		AtomicInteger shakes = new AtomicInteger();
		detector.setShakeListener(shakes::incrementAndGet);
		// A phone at rest reads (0, 0, g), which is 1 g and below 2.5.
		detector.onSensorChanged(acceleration(0, 0, SensorManager.GRAVITY_EARTH));
		assertEquals(0, shakes.get());
		// (30, 5, g) gives about 3.06, 0.51 and 1 g, so the magnitude is sqrt(10.62), about 3.26
		// g, which is above 2.5.
		detector.onSensorChanged(acceleration(30, 5, SensorManager.GRAVITY_EARTH));
		assertEquals(1, shakes.get());

		View dancer = tsugi.findViewById(R.id.imageView1);
		waitFor(() -> {
			// Sends the shake again on every round, so a shake that arrives before the screen's
			// listener is registered is simply repeated.
			shadowOf(sensors).sendSensorEventToListeners(acceleration(30, 5, SensorManager.GRAVITY_EARTH));
			return dancer.getVisibility() == View.VISIBLE;
		});
		assertFalse(tsugi.canListen);
		assertEquals(View.GONE, cow().getVisibility());
		assertTrue(tsugi.dancePlayer.isPlaying());
		// One shake, one dance: a shake while dancing starts no second one.
		shadowOf(sensors).sendSensorEventToListeners(acceleration(30, 5, SensorManager.GRAVITY_EARTH));
		waitFor(() -> image(dancer) == R.drawable.cow_rg);
		// Frame 9 brings the cow back; the next dance starts again from frame 0.
		waitFor(() -> cow().getVisibility() == View.VISIBLE && dancer.getVisibility() == View.GONE);
		// The real sleep gives the background work time to post, and the looper run that follows
		// carries it out before the frame is read.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, tsugi.animationFrame);

		// The dance sound is also 500 ms long, so this lets it finish and listening resume.
		idleFor(500);
		assertFalse(tsugi.dancePlayer.isPlaying());
		assertTrue(tsugi.canListen);
	}

	@Test
	public void resetVibratesCalibratesAgainAndListensOnce() throws InterruptedException {
		// The PopupMenu only supplies an empty Menu for the activity to fill. It is never shown.
		Menu menu = new PopupMenu(tsugi, cow()).getMenu();
		tsugi.onCreateOptionsMenu(menu);
		tsugi.onPrepareOptionsMenu(menu);
		MenuItem reset = menu.findItem(R.id.reset_app);
		assertEquals(context.getString(R.string.en_menuitem), reset.getTitle().toString());
		tsugi.onOptionsItemSelected(reset);
		assertFalse(tsugi.canListen);
		int before = calibrationReads.get();
		// The vibration is checked only after this looper run, which carries out the reset's
		// posted work.
		idleFor(1);
		assertEquals(500, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		waitFor(() -> tsugi.canVibrate);
		// Exactly 20 new calibration reads are expected, counted from before the reset.
		assertEquals(20, calibrationReads.get() - before);
		// One poll listens afterwards, not two.
		Thread.sleep(300);
		// The sleep before this lets polls already under way register. Only threads that read
		// during the next 300 ms count, and exactly one timer thread must do so.
		pollers.clear();
		Thread.sleep(300);
		assertEquals(1, pollers.size());
		// A reset keeps listening off until this much fake time has passed.
		idleFor(400);
		assertTrue(tsugi.canListen);
	}

	/**
	 * Opens the exit dialog with Back and checks its text. Tests then click yes or no in the
	 * dialog it returns.
	 */
	private Dialog back() {
		tsugi.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.en_exit), ((TextView) dialog.findViewById(R.id.textrt)).getText().toString());
		return dialog;
	}

	@Test
	public void yesStoresRatedAndOpensTheStorePage() {
		back().findViewById(R.id.rtys).performClick();
		// "rated" is stored in the "Inner" preferences file.
		assertTrue(context.getSharedPreferences("Inner", Context.MODE_PRIVATE).getBoolean("rated", false));
		assertEquals(Uri.parse("market://details?id=" + context.getPackageName()),
				shadowOf(tsugi).getNextStartedActivity().getData());
		assertTrue(tsugi.isFinishing());
	}

	@Test
	public void yesWithNoStoreAppClearsRatedAndSaysSo() {
		// With activity checking on, Robolectric makes startActivity throw when no installed
		// activity handles the intent, as on a device with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		back().findViewById(R.id.rtys).performClick();
		// The default of true makes the check fail unless "rated" was written as false.
		assertFalse(context.getSharedPreferences("Inner", Context.MODE_PRIVATE).getBoolean("rated", true));
		assertEquals(context.getString(R.string.en_flaunch), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noFinishesAfterTheAdOnline() {
		Dialog dialog = back();
		// Back inside the dialog closes it.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		// A second Back opens a new dialog, because the first was closed.
		back().findViewById(R.id.rtno).performClick();
		assertFalse(tsugi.isFinishing());
		// The finish is delayed: it has not happened right after the click, but has happened
		// within 1.5 s of fake time.
		idleFor(1500);
		assertTrue(tsugi.isFinishing());
	}

	@Test
	public void noFinishesAtOnceOffline() {
		// A null active network makes the device offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		back().findViewById(R.id.rtno).performClick();
		assertTrue(tsugi.isFinishing());
	}

	@Test
	public void resumeRaisesTheVolumesAndPausePutsThemBack() throws InterruptedException {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The screen starts resumed, so it is paused first. The lowered volumes can then be set
		// while nothing is overriding them.
		controller.pause();
		idleFor(1);
		assertFalse(shadowOf(sensors).hasListener(tsugi.shakeDetector));
		assertEquals(AudioRecord.STATE_UNINITIALIZED, tsugi.recorder.getState());
		// Volumes below the maximum show both the raise on resume and the restore on pause.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);

		controller.resume();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(shadowOf(sensors).hasListener(tsugi.shakeDetector));
		assertEquals(AudioRecord.STATE_INITIALIZED, tsugi.recorder.getState());

		controller.pause();
		// Pause puts back exactly the volumes set before the resume.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
		// Resuming again leaves the screen in the state that the pause in @After expects.
		controller.resume();
	}
}
