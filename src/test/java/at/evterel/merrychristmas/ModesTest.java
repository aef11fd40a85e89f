/*
 * Chooses each main-screen mode through launchInMode and checks the panel and button images it
 * shows, then drives ringing by the range bar with the Start button and by accelerometer events.
 * Rings are seen only through the rings list that DeviceTest fills at each sound's middle, so
 * every check waits long enough for the sounds it expects.
 */
package at.evterel.merrychristmas;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ModesTest extends DeviceTest {

    /**
     * Returns the resource id a mode button's image was created from, which is how active and
     * inactive icons are told apart.
     */
    private static int imageOf(MainActivity main, int button) {
        return shadowOf(((ImageButton) main.findViewById(button)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Delivers one accelerometer reading, in x, y, z order, to every listener registered for it,
     * as if the device moved.
     */
    private void shake(float x, float y, float z) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void ringModeRingsTheBellTheChosenNumberOfTimes() throws Exception {
        MainActivity main = launchInMode(R.id.btn_button);

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_main_ring).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_merry_christmas).getVisibility());
        assertEquals(R.mipmap.ic_action_active, imageOf(main, R.id.btn_button));
        assertEquals(R.mipmap.ic_shake_inactive, imageOf(main, R.id.btn_shake));
        assertEquals(R.mipmap.ic_timer_inactive, imageOf(main, R.id.btn_timer));

        ((RangeBar) main.findViewById(R.id.view_ring_seekbar)).setProgress(2);
        // Bar indexes start at zero, so progress 2 is the third step, shown as 3 times.
        assertEquals("3 times", ((TextView) main.findViewById(R.id.view_ring_times_tips)).getText().toString());

        Button start = (Button) main.findViewById(R.id.view_ring_start_btn);
        start.performClick();
        assertEquals("Stop", start.getText().toString());
        idleFor(300);
        // 300 ms into ringing the bell must already be turned away from 0 degrees by more than the
        // 0.1 tolerance.
        assertNotEquals(0f, main.findViewById(R.id.img_bell).getRotation(), 0.1f);

        // Five seconds is more than three 1000 ms sounds need, so exactly three rings and the
        // button back at Start show that ringing ended by itself.
        idleFor(5 * SOUND_MILLIS);
        assertEquals(played(3, "glocke1.mp3"), rings);
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void stopOrAnotherModeStopsTheRinging() throws Exception {
        MainActivity main = launchInMode(R.id.btn_button);
        Button start = (Button) main.findViewById(R.id.view_ring_start_btn);

        start.performClick();
        // The first sound's middle falls inside this second, so one ring is counted before Stop is
        // pressed.
        idleFor(SOUND_MILLIS);
        start.performClick();
        assertEquals("Start", start.getText().toString());
        idleFor(10 * SOUND_MILLIS);
        assertEquals(played(1, "glocke1.mp3"), rings);

        start.performClick();
        idleFor(SOUND_MILLIS);
        main.findViewById(R.id.btn_shake).performClick();
        idleFor(10 * SOUND_MILLIS);
        assertEquals(View.GONE, main.findViewById(R.id.view_main_ring).getVisibility());
        assertEquals("Start", start.getText().toString());
        // rings is not cleared between the two runs, so the count is one from the stopped run plus
        // one from the run cut off by switching to shake mode.
        assertEquals(played(2, "glocke1.mp3"), rings);
    }

    @Test
    public void shakeModeRingsOnceOnAStrongShake() throws Exception {
        MainActivity main = launchInMode(R.id.btn_shake);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_main_txt).getVisibility());
        assertEquals(R.mipmap.ic_shake_active, imageOf(main, R.id.btn_shake));

        shake(0, 0, -16);
        idleFor(SOUND_MILLIS);
        assertEquals(played(1, "glocke1.mp3"), rings);
    }

    @Test
    public void shakeModeIgnoresWeakShakesRingingAndHiddenText() throws Exception {
        MainActivity main = launchInMode(R.id.btn_shake);

        // Each axis is 15 while the vector's length is about 26, and nothing rings; a single axis
        // at 16 rings below, so the trigger is not the length alone.
        shake(15, -15, 15);
        idleFor(SOUND_MILLIS);
        assertEquals(Collections.emptyList(), rings);

        shake(16, 0, 0);
        idleFor(SOUND_MILLIS / 2);
        // This second shake comes 500 ms into the first ring, while it still plays, and adds no
        // ring.
        shake(16, 0, 0);
        idleFor(SOUND_MILLIS);
        assertEquals(played(1, "glocke1.mp3"), rings);

        main.findViewById(R.id.btn_button).performClick();
        idleFor(SOUND_MILLIS);
        // In ring mode the shake text is hidden, and even this large shake adds nothing to the one
        // ring before.
        shake(20, 20, 20);
        idleFor(SOUND_MILLIS);
        assertEquals(played(1, "glocke1.mp3"), rings);
    }
}
