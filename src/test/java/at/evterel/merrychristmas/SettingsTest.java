/*
 * Opens SettingsActivity from the main screen's settings button and checks its RecyclerView: a
 * header row, the sound rows and three section rows, then what each row does when clicked. Rows
 * are reached by child index, which matches adapter position only because the tall screen from the
 * Config qualifier lays out every row without scrolling. Sound choice is checked through each
 * row's switch and bold name, the saved sound_nr preference and, paid, the sound that later rings
 * on the main screen and from the alarm. The support, more-apps and rate rows are checked by the
 * intents they start.
 */
package at.evterel.merrychristmas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import at.evterel.merrychristmas.utils.Prefs;

import com.appyvet.rangebar.RangeBar;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen is tall enough for the whole list. */
@Config(qualifiers = "h1400dp")
public class SettingsTest extends DeviceTest {

    /**
     * The main activity from the latest openSettings call, kept so a test can return to it after
     * closing settings.
     */
    private MainActivity main;

    /** Opens the settings as a person does: the settings button on the main screen. */
    private SettingsActivity openSettings() {
        main = launch();
        // The welcome sound is let end and rings emptied, so each test counts only the sounds it
        // causes itself.
        idleFor(SOUND_MILLIS);
        rings.clear();
        main.findViewById(R.id.btn_settings).performClick();
        // The button only asks to start SettingsActivity; start() takes that recorded intent and
        // builds the activity through to resumed.
        return start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static View row(SettingsActivity settings, int position) {
        // Child index equals adapter position only while all rows are laid out and the list is
        // unscrolled.
        return ((RecyclerView) settings.findViewById(R.id.rv_settings)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * soundNr doubles as the row index: row 0 is the header, so sound 1 is row 1.
     */
    private static Switch soundSwitch(SettingsActivity settings, int soundNr) {
        return (Switch) row(settings, soundNr).findViewById(R.id.sw_sound);
    }

    private static boolean bold(SettingsActivity settings, int soundNr) {
        Typeface typeface = ((TextView) row(settings, soundNr).findViewById(R.id.txt_sound)).getTypeface();
        // A null typeface counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private static void assertSection(View row, String header, int icon, int arrow) {
        assertEquals(header, text(row, R.id.txt_header));
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        // arrow is the expected visibility of the row's arrow, not an image id.
        assertEquals(arrow, row.findViewById(R.id.img_arrow).getVisibility());
    }

    @Test
    public void theListShowsTheSectionsAndTheTenSounds() {
        SettingsActivity settings = openSettings();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.rv_settings);

        assertEquals("Settings", ((TextView) settings.findViewById(R.id.txt_header)).getText().toString());
        // 14 rows: one header, ten sounds in rows 1 to 10, and the support, more-apps and rate
        // rows in 11 to 13.
        assertEquals(14, list.getChildCount());
        assertSection(row(settings, 0), "Change sound", R.mipmap.ic_sound, View.INVISIBLE);
        assertEquals("Choose your favourite bell", text(row(settings, 0), R.id.txt_info));
        String[] names = settings.getResources().getStringArray(R.array.sound_names);
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(settings, i + 1), R.id.txt_sound));
        }
        assertSection(row(settings, 11), "Support", R.mipmap.ic_support, View.VISIBLE);
        assertSection(row(settings, 12), "More apps", R.mipmap.ic_more_apps, View.VISIBLE);
        assertSection(row(settings, 13), "Rate", R.mipmap.ic_rate, View.VISIBLE);

        int[] dividers = {0};
        // This canvas counts drawLine calls instead of drawing, so every line the list draws in
        // one pass, dividers included, is counted.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
                dividers[0]++;
            }
        });
        // The test expects nine lines in one draw of the whole list.
        assertEquals(9, dividers[0]);

        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unpaidALockedSoundTurnsBackOffAndOpensThePurchasePopup() {
        SettingsActivity settings = openSettings();
        assertTrue(soundSwitch(settings, 1).isChecked());
        assertTrue(bold(settings, 1));

        // Sound 2 is locked while unpaid: the click must turn its switch back off, leave sound 1
        // chosen and open the purchase popup.
        soundSwitch(settings, 2).performClick();
        idleFor(SOUND_MILLIS);
        assertFalse(soundSwitch(settings, 2).isChecked());
        assertTrue(soundSwitch(settings, 1).isChecked());
        assertNotNull(settings.findViewById(R.id.btn_purchase));
        // sound_nr must read -1 after the refused choice, while sound 1 still shows as chosen.
        assertEquals(-1, Prefs.readInt(settings, "sound_nr"));
    }

    @Test
    public void paidTheChosenSoundIsSavedAndRingsOnTheMainScreenAndTheAlarm() throws Exception {
        pay();
        SettingsActivity settings = openSettings();

        soundSwitch(settings, 5).performClick();
        // Paid, the choice is saved at once, and the checked switch and bold name move from sound
        // 1 to sound 5.
        assertEquals(5, Prefs.readInt(settings, "sound_nr"));
        assertTrue(bold(settings, 5));
        assertFalse(soundSwitch(settings, 1).isChecked());
        assertFalse(bold(settings, 1));

        // Back finishes settings; main is the activity openSettings launched and is still running.
        settings.findViewById(R.id.btn_back).performClick();
        main.findViewById(R.id.btn_button).performClick();
        idleFor(SOUND_MILLIS);
        ((RangeBar) main.findViewById(R.id.view_ring_seekbar)).setProgress(0);
        main.findViewById(R.id.view_ring_start_btn).performClick();
        idleFor(2 * SOUND_MILLIS);
        // An explicit broadcast to AlarmReceiver with playTimes 1 rings as the timer's alarm
        // would.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("playTimes", 1));
        idleFor(2 * SOUND_MILLIS);
        // One ring from the main screen and one from the alarm, both with sound 5's file.
        assertEquals(played(2, "church_bell.mp3"), rings);
    }

    @Test
    public void aPlayButtonPlaysItsOwnSoundButNotOverAnother() throws Exception {
        SettingsActivity settings = openSettings();

        row(settings, 4).findViewById(R.id.btn_play).performClick();
        idleFor(SOUND_MILLIS / 2);
        // Pressed 500 ms into the first sound, while it plays, so it must not start its own.
        row(settings, 2).findViewById(R.id.btn_play).performClick();
        idleFor(2 * SOUND_MILLIS);
        // Only row 4's file rang, and only once, in the two seconds that followed.
        assertEquals(played(1, "big_church _bell.mp3"), rings);

        rings.clear();
        // With nothing playing any more, row 2's button now plays its own file.
        row(settings, 2).findViewById(R.id.btn_play).performClick();
        idleFor(SOUND_MILLIS);
        assertEquals(played(1, "glocke2.mp3"), rings);
    }

    @Test
    public void supportWritesAMailAndMoreAppsSearchesTheStore() {
        SettingsActivity settings = openSettings();

        // Row 11 is the support row; it must start a mail intent with the subject Support.
        row(settings, 11).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@mail.example"), mail.getData());
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Row 12 must start a store search for the publisher's apps.
        row(settings, 12).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://search?q=pub:Sample Studio"), store.getData());
    }

    @Test
    public void aSupportRowReusedForTheHeaderOpensNothing() {
        SettingsActivity settings = openSettings();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.rv_settings);

        RecyclerView.ViewHolder support = list.getChildViewHolder(row(settings, 11));
        // Binding the support row's holder to position 0 turns it into the header; a click must
        // then start nothing, so the click follows the current binding and not the first one.
        list.getAdapter().bindViewHolder(support, 0);
        support.itemView.performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    /**
     * Registers a handler activity for the intent, so the package manager resolves it and starting
     * it succeeds while activities are checked.
     */
    private void handle(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        SettingsActivity settings = openSettings();
        // With checking on, starting an intent that no activity resolves throws instead of being
        // recorded.
        shadowOf(app).checkActivities(true);
        Uri store = Uri.parse("market://details?id=at.evterel.merrychristmas");
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=at.evterel.merrychristmas");
        handle(new Intent(Intent.ACTION_VIEW, web));

        // Only the web page is handled yet, so rate falls back to it.
        row(settings, 13).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getData());

        handle(new Intent(Intent.ACTION_VIEW, store));
        // Once the store link is handled too, rate prefers it.
        row(settings, 13).performClick();
        assertEquals(store, shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void theSettingsAdFallsBackToTheLogoUnpaidAndIsGonePaid() {
        SettingsActivity unpaid = openSettings();
        assertEquals(R.drawable.evterel_logo_white,
                shadowOf(unpaid.findViewById(R.id.ad_view).getBackground()).getCreatedFromResId());

        pay();
        // pay() after the first open makes this second openSettings launch a new, paid pair of
        // screens; the unpaid pair stays until the After method destroys it.
        SettingsActivity paid = openSettings();
        assertEquals(View.GONE, paid.findViewById(R.id.layout_ad).getVisibility());
        assertNull(paid.findViewById(R.id.ad_view).getBackground());
        // Without the ad the list keeps no bottom padding for it.
        assertEquals(0, paid.findViewById(R.id.rv_settings).getPaddingBottom());
    }
}
