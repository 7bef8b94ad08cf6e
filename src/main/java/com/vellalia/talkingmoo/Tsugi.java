/*
 * Runs a talking-cow screen that listens on the microphone, records once the sound level rises
 * above a calibrated baseline, then plays the capture back at a lower rate while animating the
 * cow's mouth, and listens again. A worker thread calibrates the baseline, a timer polls the level
 * every 80 ms, and another thread fills the capture buffer until the level falls back or eight
 * seconds pass. A shake starts a dance with music and a tap plays a random reaction sound; both
 * end by restarting the listen cycle. These threads coordinate only through shared boolean flags.
 * Resume raises the music and ring volumes to maximum and pause restores the saved levels.
 */
package com.vellalia.talkingmoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.ByteArrayOutputStream;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Tsugi extends Activity {

	/**
	 * Music for the shake dance; its completion listener restarts listening, and onDestroy
	 * releases it.
	 */
	MediaPlayer dancePlayer;
	/**
	 * Set when the first calibration on the worker thread throws, or when resetRecording's delayed
	 * retry fails; onPause and onResume then take their separate recovery branches.
	 */
	private boolean hasNetwork = false, wasInterrupted = false;

	/**
	 * Loop condition of the capture thread; checkStopCondition, a shake, a tap, vibrateAndRestart
	 * and onPause all clear it to end a capture.
	 */
	boolean isRecording = false;
	Thread listenThread;
	ImageView cowView;
	String marker = "WEEE";
	/**
	 * Collects every captured block of one utterance; it is reset before each new listen cycle so
	 * playback holds only the latest capture.
	 */
	ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream();
	/**
	 * Minimum buffer size for 8000 Hz mono 16-bit input, counted in bytes; the same number sizes
	 * the byte capture buffer and the short array in readDecibels.
	 */
	final int bufferSize = AudioRecord.getMinBufferSize(8000,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Reused by the capture thread for every read, so each block must be copied into recordBuffer
	 * before the next read overwrites it.
	 */
	final byte[] audioBuffer = new byte[bufferSize];
	String language = Locale.getDefault().getLanguage();
	/**
	 * Held in a field so the running task can cancel itself once stopRequested is set.
	 */
	TimerTask dbCheckTask;
	/**
	 * Null until the first playRecording; any exception from releasing it while null is caught.
	 */
	AudioTrack playbackTrack;

	/**
	 * Set only by the delayed teardown in onPause; onResume restarts listening only when it is
	 * set.
	 */
	boolean stoppedInBackground = false;
	/**
	 * Average level from calibrateBaseline; a capture starts above baselineDb times (1 +
	 * sensitivityFactor) and stops below baselineDb plus thresholdMargin.
	 */
	double baselineDb;
	/**
	 * Tells the polling timer to cancel itself on its next tick.
	 */
	boolean stopRequested = false;
	double lastDb = 0;
	/**
	 * Created with the activity on the main thread; it carries the eight-second capture timeout,
	 * which checkStopCondition clears with removeCallbacksAndMessages(null).
	 */
	final Handler handler = new Handler();
	/**
	 * With a baseline of 40.0, a capture stops once a block reads below 40.046.
	 */
	double thresholdMargin = 0.046;
	/**
	 * At 0 the start threshold equals the baseline itself, so any reading above it starts a
	 * capture.
	 */
	double sensitivityFactor = 0;

	/**
	 * Static flags are shared by every instance of this activity. readyToRecord lets only one
	 * startRecording run per listen cycle; the polling task clears it before starting.
	 */
	static boolean readyToRecord = true;
	/**
	 * Guards calibrateBaseline against running twice at once; readDecibels also sets it back when
	 * a read throws.
	 */
	static boolean calibrationIdle = true;
	/**
	 * Set by the eight-second timeout; the capture thread sees it at its next block and stops.
	 */
	static boolean forceStop = false;
	/**
	 * Set by vibrateAndRestart so that resetRecording zeroes the baseline and rebuilds the
	 * recorder.
	 */
	boolean needsReset = false;
	/**
	 * Blocks a second reset until resetRecording's reset branch sets it true again.
	 */
	boolean canVibrate = true;
	boolean autoStart = true;
	/**
	 * Lets a shake start only one dance; the dance music's completion clears it.
	 */
	boolean shakeHandled = false;
	boolean sensorsRegistered = false;
	/**
	 * firstRun makes the first startListening fade the cow in; canListen gates taps and is cleared
	 * as soon as a capture starts.
	 */
	boolean firstRun = true, enabled = true, shakeTriggered = false, canListen = true;
	SharedPreferences prefs;
	private boolean rated;
	/**
	 * Mouth-flap timer from showCowState(2); it is null before the first playback, so each cancel
	 * is wrapped in a catch.
	 */
	Timer cowAnimationTimer;
	/**
	 * Read and advanced from both the dance timer thread and the UI thread.
	 */
	int animationFrame = 0;
	SensorManager sensorManager;
	ShakeDetector shakeDetector;
	private String flaunchText, exitText, menuItemText;
	/**
	 * Playback sample rate in Hz; against the 8000 Hz capture it plays at 6500/8000 ≈ 0.81 speed,
	 * so the voice sounds slower and lower.
	 */
	private int playbackRate = 6500;

	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Replaced by resetRecording and by onResume when it has been released, so code must always
	 * read the field rather than keep a copy.
	 */
	AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
			8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
			bufferSize);

	/**
	 * Captured in onResume before the volumes are raised, and written back in onPause and
	 * onBackPressed.
	 */
	static int savedRingVolume;
	static int savedMusicVolume;

	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before its splash and ad calls below.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID");
		// hasNetwork must be fresh before deciding whether to show the splash ad.
		checkNetwork();
		if (hasNetwork)
			StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_tsugi);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startAppAd.loadAd();
		loadLocalizedStrings();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		shakeDetector = new ShakeDetector();
		// Calibration blocks on twenty microphone reads, so it runs off the UI thread; if it
		// throws, wasInterrupted makes onResume redo the reset and reinstall the shake listener.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					startShakeDetection();
				} catch (Exception e) {
					wasInterrupted = true;
					Log.w("interrupted", "HERE I AM INTERRUPTION");
				}
			}
		};
		thread.start();
		prefs = this.getSharedPreferences("Inner", Context.MODE_PRIVATE);
		rated = prefs.getBoolean("rated", false);
		dancePlayer = MediaPlayer.create(this, R.raw.dancemusic);
		// When the dance music ends, the flags are reset and the listen cycle restarts, which also
		// re-enables shakes through shakeHandled.
		dancePlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				isRecording = true;
				recordBuffer.reset();
				readyToRecord = true;
				canListen = true;
				shakeHandled = false;
				startListening();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean returnVal = true;
		switch (item.getItemId()) {

		case R.id.reset_app:
			// Clearing canListen ignores taps until vibrateAndRestart sets it back 400 ms after
			// the reset starts.
			if (canListen)
				canListen = false;
			vibrateAndRestart();

			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		return returnVal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem reset = menu.findItem(R.id.reset_app);
		// Uses the title chosen by loadLocalizedStrings for the device language.
		reset.setTitle(menuItemText);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Stops any talking animation, then, only if a shake was flagged, halts capture, switches to
	 * the dance image, runs the ten-frame dance and starts the dance music.
	 */
	public void handleShake() {
		try {
			// The mouth-flap timer may be null or already cancelled; either failure is ignored.
			cowAnimationTimer.cancel();
			cowAnimationTimer.purge();
		} catch (Exception e) {

		}
		// shakeTriggered is set by the shake listener just before this call and cleared here so a
		// single shake runs one dance.
		if (shakeTriggered) {

			isRecording = false;
			readyToRecord = false;
			canListen = false;
			shakeTriggered = false;
			try {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
					recorder.stop();
			} catch (Exception e) {
				Log.w("HELPHLEP", "HAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

			}
			// Hides the idle and mouth-flap images and shows the dance image that the frames below
			// update.
			cowView = (ImageView) findViewById(R.id.imageView01);
			cowView.setVisibility(View.GONE);

			cowView = (ImageView) findViewById(R.id.imageView2);
			cowView.setVisibility(View.GONE);

			cowView = (ImageView) findViewById(R.id.imageView1);
			cowView.setVisibility(View.VISIBLE);

			// dance animation: ten frames, then back to the idle cow
			final Timer timer = new Timer();
			// Frames run every 500 ms after a 200 ms delay; frame 9 returns to the idle image and
			// the counter wraps to 0 once it reaches 10, where the dance ends without another frame.
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					if (animationFrame == 10) {
						timer.cancel();
						timer.purge();

						animationFrame = 0;
						return;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (animationFrame) {
							case 0:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_lf);
								break;
							case 1:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_rg);
								break;
							case 2:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_lf);
								break;
							case 3:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_rg);
								break;
							case 4:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_lf);
								break;
							case 5:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_up);
								break;
							case 6:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_lf);
								break;
							case 7:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_up);
								break;
							case 8:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setImageResource(R.drawable.cow_lf);
								break;
							case 9:
								cowView = (ImageView) findViewById(R.id.imageView1);
								cowView.setVisibility(View.GONE);
								cowView = (ImageView) findViewById(R.id.imageView01);
								cowView.setVisibility(View.VISIBLE);
								break;

							default:
								break;
							}
							animationFrame++;

						}
					});

				}
			}, 200, 500);

			// The music's completion listener, set in onCreate, resumes listening once the dance
			// is over.
			dancePlayer.start();

		}

	}

	/**
	 * Ignored unless canListen is set, so a tap during recording, playback, a dance or a reset
	 * does nothing.
	 */
	public void showemotions(View view) {
		try {
			cowAnimationTimer.cancel();
			cowAnimationTimer.purge();
		} catch (Exception e) {

		}

		if (canListen) {
			isRecording = false; 
			readyToRecord = false;   
			canListen = false;
			try {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
					recorder.stop();
			} catch (Exception e) {
				Log.w("HELPHLEP", "HAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

			}
			// nextInt(3) + 4 gives 4, 5 or 6, picking the yawn, laugh or uh-huh reaction; its
			// sound's completion restarts listening.
			showCowState(new Random().nextInt(3) + 4);

		}

	}

	/**
	 * Runs the blocking calibration and first listen through resetRecording, then installs the
	 * listener that turns a shake into a dance; onResume installs the same listener on its
	 * recovery path.
	 */
	void startShakeDetection() {
		resetRecording();
		shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {

			@Override
			public void onShake() {
				if (!shakeHandled) {
					shakeHandled = true;
					shakeTriggered = true;
					handleShake();
				}

			}
		});

	}

	/**
	 * Averages nine level readings into baselineDb and skips the work when another calibration is
	 * already running.
	 */
	void calibrateBaseline() {
		Log.w("The bullcheckpoint", "");

		if (calibrationIdle) {
			double decibels = 0;
			calibrationIdle = false;
			Log.w("The bullcheckpoint 2", "");

			int counter = 0;
			// average the level of samples 11 to 19 into the baseline
			for (int i = 0; i < 20; i++) {
				// A reading of exactly 0 comes from readDecibels' failure path and ends the loop
				// early; silence gives negative infinity, which neither range accepts, so it is
				// skipped without being counted.
				decibels = readDecibels();
				if (i > 10) {
					if (decibels != 0) {
						// Readings outside ±500 are ignored and negative ones count by magnitude;
						// for example, readings of 50 and 54 give a baseline of 52.
						if (decibels > 0 && decibels < 500) {
							counter++;

							// Adds to the existing baselineDb rather than clearing it; only
							// resetRecording's reset branch zeroes it first.
							baselineDb = baselineDb + decibels;
							Log.w("What is added inside firstdB",
									String.valueOf(baselineDb));
						} else if (decibels < 0 && decibels > -500) {
							counter++;
							baselineDb = baselineDb + (-decibels);
							Log.w("What is added inside firstdB",
									String.valueOf(baselineDb));
						}

					} else {
						break;
					}

				}
				Log.w("Times to divide", String.valueOf(counter));

			}
			// With no usable reading, baselineDb keeps whatever it held.
			if (counter != 0)
				baselineDb = baselineDb / counter;
			Log.w("CurrentDBtorecord firstDB after 10 samples",
					String.valueOf(baselineDb));
			calibrationIdle = true;
			Log.w("The bullcheckpoint 3", "");

		}
	}

	/**
	 * Calibrates again, with a fresh recorder when a reset was requested, then starts the listen
	 * cycle and registers the accelerometer listener if needed.
	 */
	void resetRecording() {

		if (needsReset) {
			baselineDb = 0;
			needsReset = false;
			// Calibration still reads from the old recorder, which is released and replaced only
			// afterwards.
			calibrateBaseline();
			Log.w("CurrentDBtorecord firstdb", String.valueOf(baselineDb));
			recorder.release();
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			// canVibrate becomes true again only on this branch, which allows the next menu reset.
			readyToRecord = true;
			canVibrate = true;
		} else {
			calibrateBaseline();
		}
		
			// If stopping or starting throws, the pair is retried once 100 ms later on the main
			// looper; a second failure sets wasInterrupted so onResume redoes the reset.
			try {
				recorder.stop();
				startListening();
			} catch (Exception e) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							recorder.stop();
							startListening();
							Log.w("UNinterruption", "44444444444444");

						} catch (Exception e) {
							wasInterrupted = true;
							Log.w("interrupted2", "222222222222");
						}
					}
				}, 100);
			}
		

		Log.w("Uninterrupted", "COMPLETEWHOLEPROCESS");
		readyToRecord = true;
		// Skipped when onResume has already registered the shake detector.
		if (!sensorsRegistered)
			sensorManager.registerListener(shakeDetector,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

	}

	/**
	 * Shows the idle cow, starts the microphone and polls the level every 80 ms on a new Timer
	 * until it crosses the start threshold, which hands off to startRecording.
	 */
	void startListening() {

		// Must be cleared before the timer starts, or its first tick would cancel it.
		stopRequested = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.w("called", "BBBBBBBBBBBBBBBBBBBBBBB");
				if (firstRun) {
					cowView = (ImageView) findViewById(R.id.imageView01);
					// First call only: fades the cow from transparent to opaque over 500 ms.
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(500);
					cowView.startAnimation(anim);
					cowView.setVisibility(View.VISIBLE);
					firstRun = false;
				}
				showCowState(0);
			}
		});
		try {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
				Log.w("called", "CCCCCCCCCCCCCCCCCCCCCCCCC");
			}
		} catch (Exception e) {
			Log.w("called", "EOOOOORAAAAAAAAAAAAAAAARRRRRRRR");
		}
		
		final Timer timer = new Timer();

		// poll the level until it rises above the baseline, then start recording
		dbCheckTask = new TimerTask() {

			@Override
			public void run() {

				// Each call creates its own Timer, so this check is the only thing that stops it.
				if (stopRequested) {
					dbCheckTask.cancel();
					timer.cancel();
				} else {
					 double decibels = 0.0;
					 if(!stopRequested){
					 decibels = readDecibels();
					 lastDb = decibels;
					 }

					// With a baseline of 50 and a factor of 0, a reading of 50.1 starts a capture.
					if (baselineDb + (baselineDb * sensitivityFactor) < decibels) {
						Log.w("CurrentDBtorecord start record",
								String.valueOf(decibels));
						canListen = false;
						// stopRequested cancels this timer on its next tick, and readyToRecord
						// keeps that tick, or any overlapping poller, from starting a second
						// capture.
						stopRequested = true;
						Log.w("called", "ReCORD");
						if (readyToRecord) {
							Log.w("called", "Runatime");
							readyToRecord = false; 
							startRecording();
						}

					}
				}
			}

		};
		timer.scheduleAtFixedRate(dbCheckTask, 0, 80);
		Log.w("Called", "CALLLLLLLLLLLLLLLLL");

	}

	/**
	 * Returns the level of one block as 98 + 20·log10(RMS / 32768); a steady amplitude of 3277
	 * gives about 78, and full scale gives 98.
	 */
	double readDecibels() {

		double sum = 0;
		try {
			// Starts the recorder if needed so that the read below returns data.
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
				recorder.startRecording();
			final short[] buffer = new short[bufferSize];
			recorder.read(buffer, 0, bufferSize);

			for (short s : buffer) {
				// Each square is at most 32768², which still fits in an int.
				sum += Math.abs(s) * Math.abs(s);
			}
			double amplitude = sum / audioBuffer.length;
			double rootMeanSquare = Math.sqrt(amplitude);

			return 98 + 20 * Math.log10(rootMeanSquare / 32768);

		} catch (Exception e) {
			// Failure returns 0, which calibrateBaseline treats as the end of its samples, and
			// frees the calibration guard.
			calibrationIdle = true;
			return 0;
		}

	}

	/**
	 * Marks capture active, arms the eight-second limit, shows the listening face and starts the
	 * thread that fills recordBuffer.
	 */
	public void startRecording() {
		isRecording = true;

		// stop recording after at most eight seconds
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				forceStop = true;
			}
		}, 8000);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showCowState(1);
			}
		});
		Log.w("Fortrapdetector", String.valueOf(isRecording));
		listenThread = new Thread(new Runnable() {
			public void run() {
				// checkStopCondition clears isRecording and starts playback on this same thread,
				// so the loop ends after that call returns, keeping no block for the next capture.
				while (isRecording) {
					recorder.read(audioBuffer, 0, bufferSize);
					checkStopCondition();
					if (!isRecording)
						break;
					try {
						recordBuffer.write(audioBuffer, 0, audioBuffer.length);

					}

					catch (Throwable x) {
						x.printStackTrace();
					}
				}
			}
		});
		listenThread.start();
	}

	/**
	 * Measures the block just read and, once it is quiet enough or time is up, stops the recorder
	 * and plays the capture on the calling capture thread.
	 */
	public void checkStopCondition() {

		double sumLevel = 0;
		for (int i = 0; i < audioBuffer.length; i += 2) {
			// Rebuilds each little-endian 16-bit sample: the low byte is masked to unsigned and
			// the signed high byte is shifted, so bytes 0x10, 0xFF give -240.
			int curSample = (audioBuffer[i] & 0xFF) | (audioBuffer[i + 1] << 8);
			sumLevel += curSample * curSample;
		}

		double amplitude = sumLevel / audioBuffer.length;
		double rootMeanSquare = Math.sqrt(amplitude);

		double decibels = 98 + 20 * Math.log10(rootMeanSquare / 32768);
		Log.w("THIS VALUE TO STOP", String.valueOf(decibels));
		Log.w("THIS has to BE HIGHER TO STOP",
				String.valueOf(baselineDb + thresholdMargin));
		if (baselineDb + thresholdMargin > decibels || forceStop) {

			// Drops the pending eight-second timeout so it cannot set forceStop during the next
			// capture.
			handler.removeCallbacksAndMessages(null);
			try {
				if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
					recorder.stop();
				}
			} catch (Exception e) {

			}

			// Cleared before playback so the capture loop exits right after this method returns.
			isRecording = false;
			forceStop = false;

			Log.w("ProcessDB", String.valueOf(decibels));
			playRecording();

		}

	}

	/**
	 * After a 1 ms post, vibrates for half a second, stops capture and polling, empties the buffer
	 * and runs a full reset on a worker thread, re-enabling taps 400 ms later.
	 */
	public void vibrateAndRestart() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.w("BUULLLLLL", "BULLLLLLLL");
				// canVibrate keeps repeated menu taps from starting overlapping resets.
				if (canVibrate) {
					canVibrate = false;
					isRecording = false;
					needsReset = true;
					readyToRecord = false;
					stopRequested = true;
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
					try {
						playbackTrack.release();
					} catch (Exception e) {

					}
					recordBuffer.reset();
					// resetRecording blocks while calibrating, so it runs on a worker thread as in
					// onCreate.
					new Thread() {
						@Override
						public void run() {
							resetRecording();
						}
					}.start();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							canListen = true;
						}
					}, 400);

				}
			}
		}, 1);

		Log.w("The bullcheckpoint final", "");

	}

	/**
	 * Runs on the capture thread: shows the talking face, plays the capture on the ring stream at
	 * playbackRate, then rearms recording and starts a new listen cycle.
	 */
	public void playRecording() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showCowState(2);
			}
		});
		// The earlier capture has played by now; its track is released before a new one is made.
		if (playbackTrack != null)
			playbackTrack.release();
		playbackTrack = new AudioTrack(AudioManager.STREAM_RING, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize, AudioTrack.MODE_STREAM);
		byte[] bytes = recordBuffer.toByteArray();
		// Captures of 3000 bytes or less are skipped; that is 1500 samples, about 0.19 s at 8000
		// Hz.
		if (recordBuffer.size() > 3000) {
			try {
				playbackTrack.play();
				playbackTrack.setPlaybackRate(playbackRate);
				// The track is in stream mode, so this write blocks until all bytes are queued;
				// the short sleep lets the tail play.
				playbackTrack.write(bytes, 0, bytes.length);
				Thread.sleep(100);

			} catch (Exception e) {
			}

		}

		try {
			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
				recorder.startRecording();
		} catch (Exception e) {

		}
		recordBuffer.reset();
		readyToRecord = true;
		canListen = true;
		// startListening's showCowState(0) is what stops the mouth-flap timer started for
		// playback.
		startListening();

	}

	/**
	 * Switches the cow image by state: 0 idle, 1 listening, 2 talking with a flapping mouth, 4 to
	 * 6 reactions with sound; 3 only logs.
	 */
	public void showCowState(int state) {
		switch (state) {
		case 0:
			try {
				cowAnimationTimer.cancel();
				cowAnimationTimer.purge();
			} catch (Exception e) {

			}
			// The idle state also hides the mouth overlay, which the flap timer may have left
			// visible.
			cowView = (ImageView) findViewById(R.id.imageView2);
			cowView.clearAnimation();
			cowView.setVisibility(View.GONE);
			cowView = (ImageView) findViewById(R.id.imageView01);
			cowView.setImageResource(R.drawable.cow_idle);
			break;
		case 1:
			cowView = (ImageView) findViewById(R.id.imageView01);
			cowView.setImageResource(R.drawable.cowlisten);
			break;
		case 2:
			cowView = (ImageView) findViewById(R.id.imageView01);
			cowView.setImageResource(R.drawable.cowtalk1);
			// Any earlier flap timer is cancelled first so two timers never toggle the overlay at
			// once.
			try {
				cowAnimationTimer.cancel();
				cowAnimationTimer.purge();
			} catch (Exception e) {

			}
			// toggle the mouth overlay while talking
			cowAnimationTimer = new Timer();
			// Toggles the overlay every 500 ms after a 500 ms delay, on the UI thread.
			cowAnimationTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					Log.w("RunOUTSIDE", "OUTSIDETHREAD");

					runOnUiThread(new Runnable() {
						public void run() {

							Log.w("Runninginside", "UITHREADED");
							final ImageView cowflap = (ImageView) findViewById(R.id.imageView2);

							if (cowflap.getVisibility() == View.VISIBLE) {
								cowflap.setVisibility(View.GONE);
							} else {								 
								cowflap.setVisibility(View.VISIBLE); 
							}

						}
					});

				}
			}, 500, 500);

			break;
		case 3:
			if (shakeTriggered) {

				Log.w("ANDIIIIIIIIII", "XXXXXXXXXXXXXXXXXXXXXXX");

			}
			break;
		case 4:
			showCowWithSound(R.drawable.cowyawn, R.raw.yawn);
			break;
		case 5:
			showCowWithSound(R.drawable.cowhaha, R.raw.laughaha);
			break;
		case 6:
			showCowWithSound(R.drawable.cowuhuh, R.raw.aha);
			break;
		}

	}

	public void showCowWithSound(int imageID, int soundID) {
		cowView = (ImageView) findViewById(R.id.imageView01);
		cowView.setImageResource(imageID);

		// A new player is created on each call and released when its sound ends.
		final MediaPlayer restPlayer = MediaPlayer.create(this, soundID);
		restPlayer.setOnCompletionListener(new OnCompletionListener() {

			// Once the reaction sound ends, the same flags as after the dance are reset and the
			// listen cycle restarts.
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				isRecording = true;  
				recordBuffer.reset();
				readyToRecord = true; 
				canListen = true; 
				startListening();
			}
		});
		restPlayer.start();

	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
		// Puts back the volumes that onResume raised.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume,
				AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);
		audio.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume,
				AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);
 
		// Normal path: polling stops at once and a 1 ms post tears down sensors, playback and the
		// recorder, marking stoppedInBackground for onResume.
		if (!wasInterrupted) {
		 
			stopRequested = true;

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					Log.w("NOT INTTERRUPTED", "ZZZZZZZZZZZZZZZZ");
					sensorManager.unregisterListener(shakeDetector);
					sensorsRegistered = false;
					readyToRecord = false; 
					isRecording = false; 
					try {
						// playbackTrack may be null here; the failure is ignored.
						if (playbackTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
							playbackTrack.stop();
					} catch (Exception e) {

					}
					try {
						recorder.stop();
					} catch (Exception e) {

					}

					// A released recorder reports STATE_UNINITIALIZED, which onResume uses to know
					// it must build a new one.
					if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
						recorder.release();
					stoppedInBackground = true;
 
				}
			}, 1);

		}

		else {
			// Recovery path: tears down at once and leaves stoppedInBackground unset, since
			// onResume rebuilds through resetRecording instead.
			sensorManager.unregisterListener(shakeDetector);
			sensorsRegistered = false;
			try {
				if (playbackTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					playbackTrack.stop();
			} catch (Exception e) {

			}
			try {
				recorder.stop();
			} catch (Exception e) {

			}

			if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
				recorder.release();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saves the user's volumes before forcing both streams to maximum; playback uses the ring
		// stream.
		savedMusicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		savedRingVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC,
				audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);
		audio.setStreamVolume(AudioManager.STREAM_RING,
				audio.getStreamMaxVolume(AudioManager.STREAM_RING),
				AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);
	 
		// Recovery path: rebuilds a released recorder, recalibrates on this thread and reinstalls
		// the shake listener, since the worker thread's setup failed.
		if (wasInterrupted) {		 
			if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
				recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,	AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			resetRecording();
			wasInterrupted = false;
			

			Log.w("IN INTERRUPTED", "FIRST SET HERE");
			shakeDetector.setShakeListener(new ShakeDetector.ShakeListener() {
				@Override
				public void onShake() {
					if (!shakeHandled) {
						shakeHandled = true;
						shakeTriggered = true;
						handleShake();
					}
				}
			});

		} else {
			// Restarts listening only after onPause's delayed teardown, rebuilding the recorder if
			// it was released.
			if (stoppedInBackground) {
				stopRequested = false;
				if (!readyToRecord)
					readyToRecord = true;  
				recordBuffer.reset();
				if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED)
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,	AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				startListening();
				stoppedInBackground = false;

			}
			sensorManager.registerListener(shakeDetector,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
 
		// Set on both paths; the recovery path registers inside resetRecording.
		sensorsRegistered = true;
	}

	@Override
	public void onBackPressed() {
		checkNetwork();
		// Until the user rates the app, back opens a modal rating prompt; a 30% roll also loads an
		// ad first.
		if (!rated) {
			if (new Random().nextInt(100) < 30) {
				startAppAd.loadAd();
			}
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.eratu);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#AA000000")));
			dialog.setCancelable(false);
			// Consumes every key, so the dialog closes only through back, which shows an ad first,
			// or through its buttons.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						startAppAd.showAd();
						dialogInterface.dismiss();
					}
					return true;
				}
			});
			TextView exitTextView = (TextView) dialog.findViewById(R.id.textrt);
			exitTextView.setText(exitText);
			exitTextView.setGravity(Gravity.CENTER);
			exitTextView.setTextColor(Color.WHITE);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			Button yesButton = (Button) dialog.findViewById(R.id.rtys);
			yesButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The rated flag is saved only with a network present; rateApp clears it again
					// if no store app can open the link.
					if (hasNetwork) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("rated", true);
						editor.commit();

					}
					rateApp();
					finish();
				}
			});
			Button noButton = (Button) dialog.findViewById(R.id.rtno);
			noButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With a network, the ad's back handling runs and the activity finishes 1.5 s
					// later; offline it finishes at once.
					if (hasNetwork) {
						startAppAd.onBackPressed();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								finish();
							}
						}, 1500);
					} else
						finish();

				}
			});

			dialog.show();
		} else {
			if (hasNetwork) {
				// Rated users see the ad path half the time when online; otherwise back behaves
				// normally.
				if (new Random().nextInt(100) < 50) {
					startAppAd.onBackPressed();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 1500);
				} else
					super.onBackPressed();

			} else
				super.onBackPressed();
		}
		// Restores the saved volumes on every back press, whichever branch ran above.
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume,
				AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);
		audio.setStreamVolume(AudioManager.STREAM_RING, savedRingVolume,
				AudioManager.FLAG_ALLOW_RINGER_MODES + AudioManager.FLAG_PLAY_SOUND);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dancePlayer.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	private void checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline, even if a connection appears later.
		if (connectivityManager.getActiveNetworkInfo() == null) {
			hasNetwork = false;
		} else
			hasNetwork = true;
	}

	/**
	 * Looks up strings named after the device language, such as fr_exit for French.
	 */
	private void loadLocalizedStrings() {
		try {
			flaunchText = getResources().getString(
					getResources().getIdentifier(
							language + "_flaunch", "string", getPackageName()));
			exitText = getResources().getString(
					getResources().getIdentifier(language + "_exit", "string",
							getPackageName()));
			menuItemText = getResources()
					.getString(
							getResources().getIdentifier(language
									+ "_menuitem", "string", getPackageName()));
		} catch (Exception e) {
			flaunchText = getResources().getString(
					getResources().getIdentifier("en_flaunch", "string",
							getPackageName()));
			exitText = getResources().getString(
					getResources().getIdentifier("en_exit", "string",
							getPackageName()));
			menuItemText = getResources().getString(
					getResources().getIdentifier("en_menuitem", "string",
							getPackageName()));

		}

	}

	/**
	 * Opens the store page for this package; when no app can handle it, the rated flag is cleared
	 * and the localized launch-failure text is shown.
	 */
	public void rateApp() {
		Uri uri = Uri
				.parse("market://details?id=" + this.getPackageName());
		Intent appintent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(appintent);
		} catch (ActivityNotFoundException e) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("rated", false);
			edit.commit();
			Toast.makeText(
					this,
					flaunchText,
					Toast.LENGTH_LONG).show();

		}
	}

}
