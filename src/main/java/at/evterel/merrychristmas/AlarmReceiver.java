/*
 * Plays the selected sound asset the number of times given by the broadcast's "playTimes" extra.
 * After the last play finishes it clears the stored timer and releases the player.
 */
package at.evterel.merrychristmas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.Prefs;

import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {

	MediaPlayer mediaPlayer = null;

	@Override
	public void onReceive(final Context context, Intent intent) {

		if (intent == null) {
			return;
		}

		// A missing extra reads as 0, and a count of zero or less skips playback entirely.
		final int playTimes = intent.getIntExtra("playTimes", 0);

		if (playTimes > 0) {
			try {
				if (mediaPlayer == null) {
					// The asset comes from the stored "sound_nr" preference, and the player is
					// built only when none exists yet.
					AssetFileDescriptor descriptor = context.getAssets().openFd(AppUtils.getSoundFileName(Prefs.readInt(context, "sound_nr")));
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setVolume(1f, 1f);
					mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
					descriptor.close();
					mediaPlayer.prepare();
				}

				if (mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(0);
				}

				// Each completion counts one play. With playTimes 3, the first two completions
				// rewind and restart, and the third clears the timer, drops this listener and
				// releases the player.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					int completions = 0;
					@Override
					public void onCompletion(MediaPlayer mp) {
						completions++;
						if (completions >= playTimes) {
							Prefs.clearTimer(context);
							mediaPlayer.setOnCompletionListener(null);
							mediaPlayer.release();
							mediaPlayer = null;
						} else {
							mp.seekTo(0);
							mp.start();
						}
					}
				});
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed open or prepare discards the half-built player so the next broadcast
				// starts fresh.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		}
	}
}
