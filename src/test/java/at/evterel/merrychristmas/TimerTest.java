/*
 * Checks timer mode, which opens only when paid: two bars choose minutes and rings, Start saves
 * the schedule in Prefs and sets an elapsed-realtime alarm, a countdown shows the seconds left,
 * and Stop cancels all three. A saved schedule reopens timer mode at launch, and the alarm, fired
 * by hand, rings the chosen number of times and clears the schedule. Alarms are read and fired
 * through Robolectric's AlarmManager shadow, where they are only recorded.
 */
package at.evterel.merrychristmas;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import at.evterel.merrychristmas.utils.Prefs;

import com.appyvet.rangebar.RangeBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class TimerTest extends DeviceTest {

    /** Launches paid, lets the welcome sound end and opens timer mode. */
    private MainActivity openTimer() {
        // Paid first, because unpaid the timer button opens the purchase popup instead.
        pay();
        return launchInMode(R.id.btn_timer);
    }

    private ShadowAlarmManager alarms() {
        // Gives access to the alarms recorded for the app's AlarmManager.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens timer mode, chooses the minutes and times on the bars and presses Start. */
    private MainActivity startTimer(int minutes, int times) {
        // Bars count from zero, so each progress is the value minus one: 1 minute and 1 ring are
        // progress 0 on both bars.
        MainActivity main = openTimer();
        ((RangeBar) main.findViewById(R.id.view_timer_duration_seekbar)).setProgress(minutes - 1);
        ((RangeBar) main.findViewById(R.id.view_timer_times_seekbar)).setProgress(times - 1);
        main.findViewById(R.id.view_timer_start_btn).performClick();
        return main;
    }

    @Test
    public void unpaidTheTimerButtonOpensThePurchasePopup() {
        MainActivity main = openPopup();
        idleFor(SOUND_MILLIS);

        assertNotNull(main.findViewById(R.id.btn_purchase));
        assertEquals(View.GONE, main.findViewById(R.id.view_main_timer).getVisibility());
    }

    @Test
    public void startSchedulesTheAlarmAndCountsDown() {
        MainActivity main = openTimer();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_main_timer).getVisibility());
        // Defaults before any choice: 5 minutes and 5 rings.
        assertEquals("in 5 minutes", text(main, R.id.view_timer_duration_tips));
        assertEquals("5 times", text(main, R.id.view_timer_times_tips));

        ((RangeBar) main.findViewById(R.id.view_timer_duration_seekbar)).setProgress(1);
        ((RangeBar) main.findViewById(R.id.view_timer_times_seekbar)).setProgress(2);
        assertEquals("in 2 minutes", text(main, R.id.view_timer_duration_tips));
        assertEquals("3 times", text(main, R.id.view_timer_times_tips));

        // Read right before the click and the clock does not move between them, so now + 120000 is
        // exactly 2 minutes from the press.
        long now = SystemClock.elapsedRealtime();
        main.findViewById(R.id.view_timer_start_btn).performClick();
        assertEquals("Stop", text(main, R.id.view_timer_start_btn));
        assertEquals(2, Prefs.getTimerDuration(app));
        assertEquals(3, Prefs.getTimerPlayTimes(app));
        assertEquals(now + 120000, Prefs.getTimerTriggerTime(app));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The wakeup type on the elapsed-realtime clock, so the alarm fires while the device
        // sleeps and ignores wall-clock changes.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 120000, alarm.triggerAtTime);

        idleFor(10000);
        // 10000 ms later, 120000 - 10000 = 110000 ms remain, shown as 110 seconds.
        assertEquals("110 seconds left", text(main, R.id.view_timer_countdown));
    }

    @Test
    public void stopCancelsTheAlarmTheScheduleAndTheCountdown() {
        MainActivity main = startTimer(1, 1);
        // Three seconds into a one-minute timer, so the countdown is running when Stop is pressed.
        idleFor(3000);
        pressStop(main);
    }

    /** Presses Stop and sees the alarm, the schedule and the countdown cancelled. */
    private void pressStop(MainActivity main) {
        main.findViewById(R.id.view_timer_start_btn).performClick();
        assertEquals("Start", text(main, R.id.view_timer_start_btn));
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(Prefs.isTimerSet(app));
        // Three more seconds show that no countdown tick writes the text back after Stop.
        idleFor(3000);
        assertEquals("", text(main, R.id.view_timer_countdown));
    }

    @Test
    public void aSavedScheduleOpensInTimerModeWithItsCountdownWhichStopCancels() {
        pay();
        // Saved before launch as 3 minutes and 4 rings, due 30 seconds from now.
        Prefs.scheduleTimer(app, 3, 4, SystemClock.elapsedRealtime() + 30000);
        MainActivity main = launch();
        idleFor(SOUND_MILLIS);

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_main_timer).getVisibility());
        // The bars show 3 and 4 at indexes 2 and 3, one below the saved values.
        assertEquals(2, ((RangeBar) main.findViewById(R.id.view_timer_duration_seekbar)).getRightIndex());
        assertEquals(3, ((RangeBar) main.findViewById(R.id.view_timer_times_seekbar)).getRightIndex());
        assertEquals("in 3 minutes", text(main, R.id.view_timer_duration_tips));
        assertEquals("4 times", text(main, R.id.view_timer_times_tips));
        // A frame in start and the second waited here have passed, so about 29 seconds are left,
        // and the countdown reads 29.
        assertEquals("29 seconds left", text(main, R.id.view_timer_countdown));

        assertEquals("Stop", text(main, R.id.view_timer_start_btn));
        pressStop(main);
    }

    @Test
    public void aScheduleWithUnderTwoSecondsLeftResumesNoCountdown() {
        pay();
        // 1999 ms left, one below two seconds: timer mode still opens, but with no countdown and
        // the button at Start.
        Prefs.scheduleTimer(app, 3, 4, SystemClock.elapsedRealtime() + 1999);
        MainActivity main = launch();

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_main_timer).getVisibility());
        assertEquals("", text(main, R.id.view_timer_countdown));
        assertEquals("Start", text(main, R.id.view_timer_start_btn));
    }

    @Test
    public void theAlarmRingsTheChosenSoundThenClearsTheSchedule() throws Exception {
        startTimer(1, 2);
        // A full minute passes, so the one-minute alarm is due.
        idleFor(60000);

        // getNextScheduledAlarm takes the alarm off the list, and sending its PendingIntent
        // delivers what the alarm would.
        alarms().getNextScheduledAlarm().operation.send();
        idleFor(3 * SOUND_MILLIS);
        // The default sound, twice as chosen on the bar.
        assertEquals(played(2, "glocke1.mp3"), rings);
        assertFalse(Prefs.isTimerSet(app));
    }

    @Test
    public void aBroadcastWithoutPlayTimesRingsNothing() {
        // No playTimes extra, so the receiver must ring nothing.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        idleFor(3 * SOUND_MILLIS);

        assertEquals(Collections.emptyList(), rings);
    }
}
