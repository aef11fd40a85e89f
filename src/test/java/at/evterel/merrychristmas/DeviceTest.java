package at.evterel.merrychristmas;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;

import at.evterel.merrychristmas.utils.Prefs;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Fills in the device parts that Robolectric leaves empty: the store's billing service, media that
 * plays for a second (each sound that plays to its middle is recorded in rings), and an
 * accelerometer. Prefs forgets the preferences of the test before, and the activities started here
 * are destroyed after each test, so that the app's singletons let go of them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    static final int SOUND_MILLIS = 1000;
    private static final long FRAME_MILLIS = 16;

    protected Application app;
    protected InAppBillingStandIn store;
    protected final ArrayList<DataSource> rings = new ArrayList<>();
    private final HashMap<MediaPlayer, Long> ringMoments = new HashMap<>();
    protected final ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void fillInDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field cached = Prefs.class.getDeclaredField("prefs");
        cached.setAccessible(true);
        cached.set(null, null);
        // Animation frames run as the clock moves, as on a device, not all at once.
        ShadowChoreographer.setPaused(true);
        store = new InAppBillingStandIn(app);
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "asset at " + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0);
            info.scheduleEventAtOffset(SOUND_MILLIS / 2, (player, shadow) -> {
                // Robolectric runs an event again after a seek to where the player already is: a
                // player rings again only when a whole sound has passed.
                Long last = ringMoments.get(player);
                if (last == null || SystemClock.uptimeMillis() - last >= SOUND_MILLIS) {
                    ringMoments.put(player, SystemClock.uptimeMillis());
                    rings.add(source);
                }
            });
            return info;
        });
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** Starts an activity with the intent, up to resumed and visible, as the system does. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        idleFor(FRAME_MILLIS);
        return controller.get();
    }

    /** Makes the app paid, as it is after the purchase: saved, and owned at the store. */
    protected void pay() {
        Prefs.saveBoolean(app, "has_iap", true);
        store.addPurchase("adfree");
    }

    /** Starts MainActivity as the launcher does. */
    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(MainActivity.class, intent);
    }

    /** Launches, lets the welcome sound end and chooses the mode with its button. */
    protected MainActivity launchInMode(int button) {
        MainActivity main = launch();
        idleFor(SOUND_MILLIS);
        rings.clear();
        main.findViewById(button).performClick();
        idleFor(SOUND_MILLIS);
        return main;
    }

    /** Launches unpaid and opens the purchase popup with the timer button, as a person does. */
    protected MainActivity openPopup() {
        MainActivity main = launch();
        main.findViewById(R.id.btn_timer).performClick();
        return main;
    }

    /** Moves the clock a frame at a time, so that animations keep pace with it. */
    protected static void idleFor(long millis) {
        for (long passed = 0; passed < millis; passed += FRAME_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(FRAME_MILLIS, millis - passed)));
        }
    }

    /** What a player plays, n times over, when it plays the asset. */
    protected List<DataSource> played(int times, String asset) throws IOException {
        AssetFileDescriptor file = app.getAssets().openFd(asset);
        return Collections.nCopies(times, DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()));
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
