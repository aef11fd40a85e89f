/*
 * Single-method callback interface that is handed a MediaPlayer.
 */
package at.evterel.merrychristmas.utils;

import android.media.MediaPlayer;

public interface PreparedCallback {
	void onPrepared(MediaPlayer mediaPlayer);
}
