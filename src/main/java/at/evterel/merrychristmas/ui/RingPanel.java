/*
 * Controls the ring panel, where a range bar picks how many times a sound plays (right pin index
 * plus one) and a start button toggles repeated playback through the SoundPlayer singleton. The
 * button's tag, "play" or "stop", records the state that onClick reads. The callback given to
 * SoundPlayer turns the button back to "play" once the last repetition ends. The panel is a single
 * instance that holds its activity weakly, like the other panels. Hiding or destroying it stops
 * playback.
 */
package at.evterel.merrychristmas.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.evterel.merrychristmas.R;
import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.PreparedCallback;
import at.evterel.merrychristmas.utils.ShowAnimator;

import com.appyvet.rangebar.RangeBar;

import java.lang.ref.WeakReference;

public class RingPanel {

    private static  RingPanel instance = null;

    private WeakReference<Activity> activityRef;

    private LinearLayout container;
    private TextView timesTips;
    private TextView leftIndicator;
    private RangeBar seekBar;
    private TextView rightIndicator;

    private Button startButton;

    private RingPanel(Activity activity){

        if(activityRef != null){
            activityRef.clear();
            activityRef = null;
        }

        activityRef = new WeakReference<Activity>(activity);

        if(activityRef.get() != null){

            bindViews();
            setupViews();
        }
    }

    public static RingPanel getInstance(Activity activity){

        if(instance == null){
            synchronized(RingPanel.class){
                if(instance == null){
                    instance = new RingPanel(activity);
                }
            }
        }

        return instance;
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    private void bindViews(){

        container = activityRef.get().findViewById(R.id.view_main_ring);
        timesTips = activityRef.get().findViewById(R.id.view_ring_times_tips);
        leftIndicator = activityRef.get().findViewById(R.id.view_ring_seekbar_indicator_left);
        seekBar = activityRef.get().findViewById(R.id.view_ring_seekbar);
        rightIndicator = activityRef.get().findViewById(R.id.view_ring_seekbar_indicator_right);
        startButton = activityRef.get().findViewById(R.id.view_ring_start_btn);
    }

    private void setupViews(){

        Typeface typeface = AppUtils.getTypeface(activityRef.get().getApplicationContext());

        timesTips.setTypeface(typeface);
        leftIndicator.setTypeface(typeface);
        rightIndicator.setTypeface(typeface);

        // The default label of 5 matches pins at indices 0 to 4, since the count is the right
        // index plus one.
        timesTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_times, 5, 5));
        seekBar.setRangePinsByIndices(0, 4);
        seekBar.setOnRangeBarChangeListener( new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // The count is the right pin index plus one: index 2 shows the plural text for 3.
                timesTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_times, rightPinIndex + 1, rightPinIndex + 1) );
            }
        });

        // The tag is the only toggle state: startPlayback sets it to "stop", while stopPlayback
        // and the completion callback set it back to "play".
        startButton.setTag("play");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(startButton.getTag().equals("play")){
                    startPlayback();
                }else{
                   stopPlayback();
                }
            }
        });
    }

    private void startPlayback(){

        if(activityRef == null){
            return;
        }

        final Activity activity = activityRef.get();

        if(activity == null) return;

        startButton.setTag("stop");
        startButton.setText(activity.getString(R.string.stop));

        // Registered before playback starts, so it is in place when the last repetition completes.
        // SoundPlayer.pause clears it, so a manual stop does not trigger it later.
        SoundPlayer.getInstance(activity).setListener(new PreparedCallback() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                startButton.setTag("play");
                startButton.setText(activity.getString(R.string.start));
            }
        });
        // The leftmost pin position, index 0, plays the sound once, and index 4 plays it five
        // times.
        SoundPlayer.getInstance(activity).playRepeated(seekBar.getRightIndex()  + 1);
    }

    private void stopPlayback(){

        if(activityRef == null){
            return;
        }

        Activity activity = activityRef.get();

        if(activity == null) return;

        startButton.setTag("play");
        startButton.setText(activity.getString(R.string.start));

        SoundPlayer.getInstance(activity).pause();
    }

    public boolean isVisible(){
        if(activityRef == null || activityRef.get() == null  || container == null) return false;
        return container.getVisibility() == View.VISIBLE;
    }

    public void show(){
        if(activityRef == null || activityRef.get() == null  || container == null) return;
        new ShowAnimator().animateIn(container);
    }

    public void hide(){
        if(activityRef == null || activityRef.get() == null  || container == null) return;

        container.setVisibility(View.GONE);
        // Hides the container, then stops playback, so no sound keeps going behind a hidden panel.
        stopPlayback();
    }

    public void destroy(){

        // Stops before the reference is cleared, because stopPlayback needs the activity to load
        // the button text and returns early without it.
        stopPlayback();

        if(activityRef != null)
            activityRef.clear();
        activityRef = null;
        instance = null;
    }
}
