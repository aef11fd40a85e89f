package at.evterel.merrychristmas.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import at.evterel.merrychristmas.R;

/**
 * Possible container for some often used static methods
 */
public class AppUtils {
	/**
	 * Cached font to prevent constant reloading
	 */
	private static Typeface customTypeface = null;
	/**
	 * Cached display names of the sounds
	 */
	private static String[] soundNamesCache = null;
	/**
	 * Array with the filenames of the sounds
	 */
	private static String soundFileNames[] = {
			"glocke1.mp3",
			"glocke2.mp3",
			"antique_christmas_sleigh_bells.mp3",
			"big_church _bell.mp3",
			"church_bell.mp3",
			"sleigh_bells_fast.mp3",
			"sleigh_bells.mp3",
			"st_pauls_cathedral_london.mp3",
			"st_peters_basilica_at_vatican.mp3",
			"stanbrook_clock.mp3"};

	/**
	 * Get the typeface we using in the app, loads it from assets if necessary and caches it
	 *
	 * @param context you know what this is
	 * @return the cached font otherwise it loads it from assets
	 */
	public static Typeface getTypeface(Context context) {
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(context.getAssets(), "merienda_one_regular.ttf");
		}
		return customTypeface;
	}
	public static String getSoundFileName (int id) {
		// Ids are 1-based: id 1 gives "glocke1.mp3" and id 10 gives the last file. Any id outside
		// 1..10 falls back to the first file.
		if (id > 0 && id <= soundFileNames.length) {
			return soundFileNames[id-1];
		} else {
			return soundFileNames[0];
		}
	}

	public static String getSoundName(Context context, int id) {
		if (soundNamesCache == null) {
			// Loaded once with the first context passed in, then reused.
			soundNamesCache = context.getResources().getStringArray(R.array.sound_names);
		}
		// Unlike getSoundFileName, the id indexes the array directly. Id 0 or any out-of-range id
		// returns entry 0.
		return (id > 0 && id < soundNamesCache.length) ? soundNamesCache[id] : soundNamesCache[0];
	}
	public static String[] getSoundFileNames() {
		// Returns the internal array itself, so changes by the caller affect every later lookup.
		return soundFileNames;
	}
	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
