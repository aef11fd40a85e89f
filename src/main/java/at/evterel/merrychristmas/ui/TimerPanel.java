/*
 * Controls the timer panel. Two range bars choose a delay in minutes and a number of rings, each
 * equal to the right pin index plus one. Start schedules the timer through Prefs.scheduleTimer
 * with a trigger time on the elapsedRealtime clock, then shows a countdown that updates every
 * second. When the panel is built while a stored timer is still more than a second away, the bars
 * are restored and the countdown resumes from the remaining time. The button tag, "play" or
 * "stop", holds the toggle state, and stopTimer cancels both the stored timer and the countdown.
 */
package at.evterel.merrychristmas.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.evterel.merrychristmas.R;
import at.evterel.merrychristmas.utils.AppUtils;
import at.evterel.merrychristmas.utils.Prefs;
import at.evterel.merrychristmas.utils.ShowAnimator;

import com.appyvet.rangebar.RangeBar;

import java.lang.ref.WeakReference;

public class TimerPanel {

    private static  TimerPanel instance = null;

    private WeakReference<Activity> activityRef;

    private LinearLayout container;
    private TextView durationTips;
    private TextView durationLeftIndicator;
    private RangeBar durationSeekBar;
    private TextView durationRightIndicator;

    private TextView timesTips;
    private TextView timesLeftIndicator;
    private RangeBar timesSeekBar;
    private TextView timesRightIndicator;
    private TextView countdownView;

    private Button startButton;

    /**
     * Non-null only between startCountdown and stopTimer; setupViews reads it to decide whether
     * the button starts on "stop".
     */
    private CountDownTimer countDownTimer = null;
    private AlarmManager alarmManager = null;

    private TimerPanel(Activity activity){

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

    public static TimerPanel getInstance(Activity activity){

        if(instance == null){
            synchronized(TimerPanel.class){
                if(instance == null){
                    instance = new TimerPanel(activity);
                }
            }
        }

        return instance;
    }

    /**
     * Only drives the display: onTick shows whole seconds left, rounded down, so 90,500 ms left
     * shows 90. onFinish clears the text and turns the button back to "play" after two seconds per
     * ring, so 5 rings wait 10,000 ms. The delayed reset is posted on the button, so it runs on
     * that view's UI thread.
     */
    private void startCountdown(final Activity activity, long duration, final int timesCount){

        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                countdownView.setText(activity.getResources().getQuantityString(R.plurals.ring_countdown,
                        (int)(millisUntilFinished / 1000), (int)(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {

                countdownView.setText("");

                long playbackTime = timesCount * 1000 * 2;

                startButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        startButton.setTag("play");
                        startButton.setText(activity.getString(R.string.start));
                    }
                }, playbackTime);
            }
        };
        countDownTimer.start();
    }

    public static boolean hasInstance(){
        return instance != null;
    }

    private void bindViews(){

        container = activityRef.get().findViewById(R.id.view_main_timer);
        durationTips = activityRef.get().findViewById(R.id.view_timer_duration_tips);
        durationLeftIndicator = activityRef.get().findViewById(R.id.view_timer_duration_seekbar_indicator_left);
        durationSeekBar = activityRef.get().findViewById(R.id.view_timer_duration_seekbar);
        durationRightIndicator = activityRef.get().findViewById(R.id.view_timer_duration_seekbar_indicator_right);

        timesTips = activityRef.get().findViewById(R.id.view_timer_times_tips);
        timesLeftIndicator = activityRef.get().findViewById(R.id.view_timer_times_seekbar_indicator_left);
        timesSeekBar = activityRef.get().findViewById(R.id.view_timer_times_seekbar);
        timesRightIndicator = activityRef.get().findViewById(R.id.view_timer_times_seekbar_indicator_right);

        countdownView = activityRef.get().findViewById(R.id.view_timer_countdown);

        startButton = activityRef.get().findViewById(R.id.view_timer_start_btn);
    }

    private void setupViews(){

        Typeface typeface = AppUtils.getTypeface(activityRef.get().getApplicationContext());

        durationTips.setTypeface(typeface);
        durationLeftIndicator.setTypeface(typeface);
        durationRightIndicator.setTypeface(typeface);

        timesTips.setTypeface(typeface);
        timesLeftIndicator.setTypeface(typeface);
        timesRightIndicator.setTypeface(typeface);

        countdownView.setTypeface(typeface);
        countdownView.setText("");

        // Restoring a stored timer reverses the plus-one mapping: a stored duration of 10 puts the
        // right pin at index 9.
        if(Prefs.isTimerSet(activityRef.get().getApplicationContext())){

            int duration = Prefs.getTimerDuration(activityRef.get().getApplicationContext());
            int times = Prefs.getTimerPlayTimes(activityRef.get().getApplicationContext());

            durationTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_duration, duration, duration));
            durationSeekBar.setRangePinsByIndices(0, duration - 1);
            timesTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_times, times, times));
            timesSeekBar.setRangePinsByIndices(0, times - 1);

            long triggerTime = Prefs.getTimerTriggerTime(activityRef.get().getApplicationContext());
            long now = SystemClock.elapsedRealtime();

            // Resumes only when the trigger is ahead and more than one whole second remains, which
            // means at least 2,000 ms. With 1,999 ms left the division gives 1, nothing resumes
            // and the button stays on start.
            if(now < triggerTime && (triggerTime - now) / 1000 > 1){

                startCountdown(activityRef.get(), triggerTime - now, times);
                startButton.setText(activityRef.get().getString(R.string.stop));
            }

        }else{

            durationTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_duration, 5, 5));
            durationSeekBar.setRangePinsByIndices(0, 4);
            timesTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_times, 5, 5));
            timesSeekBar.setRangePinsByIndices(0, 4);
        }

        durationSeekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                durationTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_duration, rightPinIndex + 1, rightPinIndex + 1) );
            }
        });

        timesSeekBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                timesTips.setText(activityRef.get().getResources().getQuantityString(R.plurals.ring_times, rightPinIndex + 1, rightPinIndex + 1) );
            }
        });

        // A resumed countdown leaves the button on stop, so that it can be cancelled.
        startButton.setTag(countDownTimer == null ? "play" : "stop");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(startButton.getTag().equals("play")){
                    startTimer();
                }else{
                    stopTimer();
                }
            }
        });
    }

    private void startTimer(){

        if(activityRef == null){
            return;
        }

        final Activity activity = activityRef.get();

        if(activity == null) return;

        startButton.setTag("stop");
        startButton.setText(activity.getString(R.string.stop));

        // The leftmost pin positions give 1 minute and 1 ring.
        int duration = durationSeekBar.getRightIndex() + 1;
        int times = timesSeekBar.getRightIndex() + 1;

        // Uses the same elapsedRealtime clock that setupViews compares against when the panel is
        // rebuilt. A 5-minute duration adds 300,000 ms.
        long triggerAtMillis =SystemClock.elapsedRealtime() + (duration * 60 * 1000);
        // The timer is stored and scheduled first; the countdown after it only shows the remaining
        // time.
        Prefs.scheduleTimer(activity.getApplicationContext(), duration, times, triggerAtMillis);
        startCountdown(activity, duration * 60 * 1000, times);
    }

    /**
     * The display reset and Prefs.cancelTimer need a live activity, but the countdown is cancelled
     * even when the activity is gone.
     */
    private void stopTimer(){

        if(activityRef != null){

            Activity activity = activityRef.get();

            if(activity != null) {
                countdownView.setText("");

                startButton.setTag("play");
                startButton.setText(activity.getString(R.string.start));

                Prefs.cancelTimer(activity.getApplicationContext());
            }
        }

        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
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

        // Hiding the panel cancels the scheduled timer as well as the countdown, not just the
        // view.
        stopTimer();
        container.setVisibility(View.GONE);
    }

    public void destroy(){

        // Destroying the panel cancels any scheduled timer too, so no pending timer outlives the
        // panel; this runs before the activity reference is cleared, which stopTimer needs.
        stopTimer();

        if(activityRef != null)
            activityRef.clear();
        activityRef = null;
        instance = null;
    }
}
