/*
 * Wraps one MediaPlayer that plays the asset selected by the stored "sound_nr", plus an optional
 * shaking animation on an ImageView. play and playRepeated each rebuild the player from the
 * current preference, so a newly chosen sound applies from the next call. play plays once and
 * keeps the "is_plying" flag set until completion. playRepeated chains restarts through its
 * completion listener and calls the PreparedCallback after the last one. pause stops and rewinds,
 * while release frees everything and resets the singleton.
 */
package at.evterel.merrychristmas.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.PreparedCallback;
import at.evterel.merrychristmas.utils.Prefs;

import java.io.IOException;

public class SoundPlayer {

    private static SoundPlayer instance = null;
    private MediaPlayer player = null;

    private PreparedCallback listener = null;

    private AnimatorSet animator = null;
    private ImageView imageView = null;

    /**
     * Whatever context the first getInstance call passes is kept until release, since later calls
     * ignore their argument.
     */
    private Context context;

    private SoundPlayer(Context context){
        this.context = context;
    }

    public static SoundPlayer getInstance(Context context){
        if(instance == null){
            synchronized(SoundPlayer.class){
                if(instance == null){
                    instance = new SoundPlayer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Releases any earlier player first, so at most one MediaPlayer is held at a time. If the
     * asset cannot be opened, player stays null, and both play methods then return without sound.
     * prepare runs synchronously, so the player can start as soon as this returns.
     */
    private void preparePlayer(){

        if(player != null){
            player.release();
            player = null;
        }

        AssetFileDescriptor soundFile = null;

        try {
            soundFile = context.getAssets().openFd(AppUtils.getSoundFileName(Prefs.readInt(context, "sound_nr")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (player == null && soundFile != null) {
            try {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setVolume(1.0f, 1.0f);
                player.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getLength());
                // The player does not depend on the asset descriptor after setDataSource returns,
                // so it is closed here, before prepare.
                soundFile.close();
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the animation set at most once: it returns false when there is no view or a set
     * already exists. Each property has 19 keyframes spread evenly over the duration given in
     * playAnimation, so 1800 ms gives 18 steps of 100 ms. The view swings between -3 and 3 degrees
     * and scales between 0.99 and 1.01, on a hardware layer that is removed again on end or
     * cancel.
     */
    private boolean setupAnimator(){

        if(imageView == null || animator != null) return false;

        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        ObjectAnimator anim_scale_x = ObjectAnimator.ofFloat(imageView, "scaleX",
                1.0f, 0.99f, 0.99f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.0f, 0.99f, 0.99f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.0f);
        ObjectAnimator anim_scale_y = ObjectAnimator.ofFloat(imageView, "scaleY",
                1.0f, 0.99f, 0.99f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.0f, 0.99f, 0.99f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.01f, 1.0f);
        ObjectAnimator anim_rotate = ObjectAnimator.ofFloat(imageView, "rotation",
                0.0f, -3.0f, -3.0f, 3.0f,  -3.0f, 3.0f, -3.0f, 3.0f, -3.0f, 0.0f, -3.0f, -3.0f,  3.0f,  -3.0f, 3.0f,  -3.0f, 3.0f,  -3.0f, 0.0f);

        animator = new AnimatorSet();
        animator.playTogether(anim_scale_x, anim_scale_y, anim_rotate);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return true;
    }

    private void playAnimation(){

        // When no view has been set, setupAnimator returns false and the sound plays without
        // animation.
        if(animator == null){
            if(!setupAnimator()) return;
        }

        if(animator != null) {
            // Cancelling a run that is still going lets each repetition start the shake from its
            // first keyframe.
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.setDuration(1800).start();
        }
    }

    private void stopAnimation(){

        if(animator == null) return;

        animator.cancel();
    }

    public void play(){

        preparePlayer();

        if(player != null){

            // Set before playback so that SettingsAdapter skips previews meanwhile. Only the
            // completion listener below clears it; playRepeated leaves it alone.
            Prefs.saveBoolean(context, "is_plying", true);

            if(!player.isPlaying()) {

                player.seekTo(0);

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {

                        Prefs.saveBoolean(context, "is_plying", false);
                    }
                });

                player.start();
                playAnimation();
            }
        }
    }

    /**
     * Prepares a fresh player even when repeatCount is zero or negative, but then returns without
     * playing. Example for repeatCount 3: the first completion makes played 1 and restarts the
     * sound, the second makes it 2 and restarts it again, and the third makes it 3, removes the
     * listener and calls the callback.
     */
    public void playRepeated(final int repeatCount){

    	preparePlayer();

        if(repeatCount <= 0 || player == null){
            return;
        }

        if(player.isPlaying()){
            player.seekTo(0);
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // The counter lives in this listener object, so each call to playRepeated starts again
            // from 0.
            int played = 0;

            @Override
            public void onCompletion(MediaPlayer mp) {

                played++;

                if(played >= repeatCount){

                    // The listener is removed before the callback, so nothing runs again if the
                    // player completes afterwards.
                    player.setOnCompletionListener(null);

                    if(SoundPlayer.this.listener != null){

                        SoundPlayer.this.listener.onPrepared(mp);
                    }
                }else{

                    mp.seekTo(0);
                    mp.start();
                    playAnimation();
                }
            }
        });

        player.start();
        playAnimation();
    }

    /**
     * Builds the animation for the view right away; setupAnimator does nothing if a set already
     * exists.
     */
    public void setAnimatedView(ImageView imageView){

        this.imageView = imageView;
        setupAnimator();
    }

    public void setListener(PreparedCallback listener){
        this.listener = listener;
    }

    /**
     * Removing the completion listener and the callback ends any repeat sequence in progress, so
     * it neither restarts nor reports completion. Rewinding before pausing leaves the player at
     * the start.
     */
    public void pause(){

        stopAnimation();

        if(player != null){

            player.setOnCompletionListener(null);
            listener = null;

            if(player.isPlaying()){
                player.seekTo(0);
                player.pause();
            }
        }
    }

    /**
     * Also resets the static instance, so the next getInstance creates a new player with the
     * context given then.
     */
    public void release(){

        if(this.animator != null){
            this.animator.cancel();
        }
        this.animator = null;
        this.imageView = null;

        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.release();
        }
        player = null;
        listener = null;
        instance = null;
    }
}
