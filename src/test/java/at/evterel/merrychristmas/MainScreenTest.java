/*
 * Drives MainActivity through launch, its ad area unpaid and paid, pause and resume, and the back
 * button, checking what the screen shows and what plays. Each test starts from DeviceTest's
 * filled-in device, where the clock moves only through idleFor, so every wait in these tests is
 * explicit.
 */
package at.evterel.merrychristmas;

import android.view.View;

import at.evterel.merrychristmas.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends DeviceTest {

    @Test
    public void startsToTheMainScreenWithTheWelcomeSound() throws Exception {
        MainActivity main = launch();

        assertEquals(View.VISIBLE, main.findViewById(R.id.img_bell).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_merry_christmas).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_main_txt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_main_ring).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_main_timer).getVisibility());
        // A sound here lasts SOUND_MILLIS (1000 ms) and is recorded in rings at its middle, so 500
        // ms after launch the welcome sound has just been counted and is still playing.
        idleFor(SOUND_MILLIS / 2);
        assertEquals(played(1, "app_start_hohoho.mp3"), rings);
        assertTrue(Prefs.readBoolean(main, "is_plying"));

        // Another 500 ms reaches the end of the sound, after which is_plying must read false
        // again.
        idleFor(SOUND_MILLIS / 2);
        assertFalse(Prefs.readBoolean(main, "is_plying"));
    }

    @Test
    public void unpaidTheLogoTakesTheFailedBannersPlace() {
        MainActivity main = launch();

        View ad = main.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ad).getVisibility());
        // The logo as the ad_view background shows that no banner took its place.
        assertEquals(R.drawable.evterel_logo_white, shadowOf(ad.getBackground()).getCreatedFromResId());
    }

    @Test
    public void paidTheAdIsGoneTheModesStayAtTheBottomAndTheBellClearsThePanels() {
        pay();
        MainActivity main = launch();

        assertEquals(View.GONE, main.findViewById(R.id.layout_ad).getVisibility());
        assertNull(main.findViewById(R.id.ad_view).getBackground());
        View bell = main.findViewById(R.id.img_bell);
        // Paid, the bell is expected to sit lower by exactly bell_margin; the delta is 0 because
        // both values come from the same dimension.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.bell_margin), bell.getTranslationY(), 0);

        View modes = (View) main.findViewById(R.id.btn_button).getParent();
        // Each pair is a mode button and the panel it opens; the timer panel opens here without a
        // popup because the app is paid.
        int[][] panels = {{R.id.btn_button, R.id.view_main_ring}, {R.id.btn_shake, R.id.view_main_txt}, {R.id.btn_timer, R.id.view_main_timer}};
        for (int[] panel : panels) {
            main.findViewById(panel[0]).performClick();
            idleFor(SOUND_MILLIS);
            assertEquals(main.findViewById(R.id.activity_main).getHeight(), modes.getBottom());
            // Bottom plus translation is where the bell is drawn, so it must end above the panel's
            // top rather than cover it.
            assertTrue(bell.getBottom() + bell.getTranslationY() < main.findViewById(panel[1]).getTop());
        }
    }

    @Test
    public void theServicesRunThroughPauseAndResume() {
        MainActivity main = launch();
        // Two rounds on the same controller check that a second resume neither finishes the
        // activity nor hides its window.
        started.get(0).pause().resume();
        started.get(0).pause().resume();

        assertFalse(main.isFinishing());
        assertTrue(main.getWindow().getDecorView().isShown());
    }

    @Test
    public void backAsksOnceThenFinishesWithinTwoSeconds() {
        MainActivity main = launch();

        main.onBackPressed();
        assertEquals(main.getString(R.string.str_click_back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // Moving the remembered press two seconds into the past makes the next press too late to
        // count as the second one, so it only asks again.
        main.lastBackPressTime -= 2000;
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // This press follows the one before at once, inside two seconds, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheOpenPurchasePopupFirst() {
        MainActivity main = openPopup();
        // One second lets the popup finish opening before its button is looked up.
        idleFor(SOUND_MILLIS);
        assertNotNull(main.findViewById(R.id.btn_purchase));

        main.onBackPressed();
        idleFor(1000);
        assertNull(main.findViewById(R.id.btn_purchase));
        // No toast shows that back went to the popup and not to the exit question.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
    }
}
