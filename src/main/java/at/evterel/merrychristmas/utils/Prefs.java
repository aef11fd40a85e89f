/*
 * Static helpers around one private preferences file, a countdown alarm, asset audio playback and
 * banner ads. scheduleTimer stores duration, play count and trigger time under three keys, then
 * schedules a broadcast to AlarmReceiver. cancelTimer removes those keys and cancels the matching
 * PendingIntent. isTimerSet is true only while none of the three reads back as -1. playAsset plays
 * an audio asset asynchronously and records an is_plying flag around playback. Every write goes
 * through apply, so it is committed in the background.
 */
package at.evterel.merrychristmas.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import at.evterel.merrychristmas.AlarmReceiver;
import at.evterel.merrychristmas.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

/**
 * Helper class to simplify accessing preference store.
 */
public class Prefs {

	/**
	 * Filled on the first getPrefs call and shared by every helper afterwards.
	 */
	private static SharedPreferences prefs;
	/**
	 * Holds the most recent player; each playAsset call replaces the reference.
	 */
	private static MediaPlayer mediaPlayer;
	public static int dpToPixels (Context context, int toScale) {
		// Scales by the screen's horizontal physical dpi over the 160 dpi baseline; for example,
		// an xdpi of 320 gives factor 2, so 100 dp becomes 200 px.
		float scalefactor = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
		return Math.round (toScale * scalefactor);
	}

	/**
	 * Later contexts are ignored once the file has been opened; MODE_PRIVATE keeps it in the app's
	 * own storage.
	 */
	public static SharedPreferences getPrefs(Context ctx) {
		if(prefs == null)
			prefs = ctx.getSharedPreferences("ATSP_SETTING",Context.MODE_PRIVATE);
		return prefs;
	}

	public static void scheduleTimer (Context context, int duration, int repeats, long triggerAtMillis) {
		//store timer data
		saveInt(context, "KEY_TIMER_DURATION", duration);
		saveInt(context, "KEY_TIMER_PLAY_TIMES", repeats);
		saveLong(context, "KEY_TIMER_TRIGGER_TIME", triggerAtMillis);

		// set new timer
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent timer = new Intent(context, AlarmReceiver.class);
		// The repeat count travels in the playTimes extra as well as in preferences.
		timer.putExtra("playTimes", repeats);
		// Request code 2386 with the same receiver means a new call replaces the earlier alarm,
		// and FLAG_UPDATE_CURRENT swaps in the new playTimes extra.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2386, timer, PendingIntent.FLAG_UPDATE_CURRENT);
		if(AppUtils.isKitKatOrLater()) {
			// ELAPSED_REALTIME_WAKEUP means triggerAtMillis is counted from boot, not wall-clock
			// time, and it wakes the device. From API 19, set() is inexact, hence setExact.
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtMillis,alarmIntent);
		}else{
			// Before API 19, set() fires at the exact time.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, alarmIntent);
		}

	}



	public static void saveInt(Context ctx, String key, int value) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void saveLong(Context ctx, String key, long value) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * Returns before playback begins, because start and the is_plying flag happen in onPrepared.
	 * IOException from opening the asset or setting the source reaches the caller.
	 */
	public static void playAsset(final Context context, String assetName, MediaPlayer.OnCompletionListener onCompletionListener) throws IOException {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(1,1);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				saveBoolean(context,"is_plying",true);

				mp.start();
			}
		});

		AssetFileDescriptor fileDescriptor = context.getAssets().openFd(assetName);

		mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
		// setDataSource takes its own hold on the descriptor, so it can be closed once that call
		// returns.
		fileDescriptor.close();
		// With a caller-supplied listener, is_plying is not reset and the player is not released
		// here; that listener must do both if they are needed.
		if (onCompletionListener != null) {
			mediaPlayer.setOnCompletionListener(onCompletionListener);
		} else {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					saveBoolean(context,"is_plying",false);

					mp.release();
				}
			});
		}
		// Preparation runs off the calling thread; onPrepared then starts playback.
		mediaPlayer.prepareAsync();
	}


	public static void saveBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static void loadBanner(final AdView adView) {
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				// On a failed load the banner shows the logo as its background instead of staying
				// blank.
				adView.setBackgroundResource(R.drawable.evterel_logo_white);
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}


	public static boolean readBoolean(Context context, String key) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getBoolean(key, false);
	}

	public static int readInt(Context context, String key) {
		SharedPreferences preferences = getPrefs(context);
		// -1 marks a missing key, which isTimerSet relies on; a stored -1 cannot be told apart
		// from a missing one.
		return preferences.getInt(key, -1);
	}

	public static int readIntOrDefault (Context context, String key, int defaultValue) {
		SharedPreferences preferences = getPrefs(context);
		return preferences.getInt(key, defaultValue);
	}

	public static boolean isIapPurchased (Context context) {
		return readBoolean(context, "has_iap");
	}

	public static long readLong(Context context, String key) {
		SharedPreferences preferences = getPrefs(context);
		// Uses the same -1 missing-key marker for longs.
		return preferences.getLong(key, -1);
	}

	public static void cancelTimer (Context context) {
		// delete data
		clearTimer(context);

		// cancel previous timer
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent timer = new Intent(context, AlarmReceiver.class);
		// Rebuilds an equal PendingIntent with the same receiver and code 2386, so cancel matches
		// the alarm that scheduleTimer set; extras play no part in that match.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 2386, timer, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(alarmIntent);
	}

	public static void clearTimer(Context ctx) {
		removeKey(ctx, "KEY_TIMER_DURATION");
		removeKey(ctx, "KEY_TIMER_PLAY_TIMES");
		removeKey(ctx, "KEY_TIMER_TRIGGER_TIME");
	}

	public static void removeKey (Context ctx, String key) {
		SharedPreferences.Editor editor = getPrefs(ctx).edit();
		editor.remove(key);
		editor.apply();
	}

	public static int getTimerDuration (Context context) {
		return readInt(context, "KEY_TIMER_DURATION");
	}
	public static int getTimerPlayTimes (Context context) {
		return readInt(context, "KEY_TIMER_PLAY_TIMES");
	}
	public static long getTimerTriggerTime (Context context) {
		return readLong(context, "KEY_TIMER_TRIGGER_TIME");
	}

	/**
	 * Any missing key reads -1, so all three keys must be present for this to be true.
	 */
	public static boolean isTimerSet (Context context) {
		return getTimerDuration(context) != -1
				&& getTimerPlayTimes(context) != -1
				&& getTimerTriggerTime(context) != -1;
	}
}
