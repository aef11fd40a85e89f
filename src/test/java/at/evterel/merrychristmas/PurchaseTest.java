/*
 * Covers the purchase popup and the purchase itself against DeviceTest's billing service: opening
 * over the blurred screen, closing, buying with request code 2059, cancelling, buying from the
 * settings screen, and the paid state restored or cleared from what the store owns at launch.
 * Results come back through callOnActivityResult, since no store activity answers in these tests.
 */
package at.evterel.merrychristmas;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.evterel.merrychristmas.utils.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends DeviceTest {

    /**
     * Result data carrying RESPONSE_CODE 0, the billing code for success, used for both the OK and
     * the cancelled results.
     */
    private static Intent answer() {
        return new Intent().putExtra("RESPONSE_CODE", 0);
    }

    @Test
    public void thePopupOpensOverTheBlurredScreenOnceAndLaterClosesIt() {
        MainActivity main = openPopup();
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.activity_main);
        // Counted right after the click, so the popup's own views are already included; a second
        // click below must not add more.
        int views = screen.getChildCount();
        // Counted before any idling; the test expects two bound service connections by this point.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        idleFor(SOUND_MILLIS);

        View popup = main.findViewById(R.id.btn_purchase);
        assertNotNull(popup);
        // The popup's container at full alpha shows that its fade-in ended within the second of
        // idling.
        assertEquals(1f, ((View) popup.getParent().getParent()).getAlpha(), 0);
        ImageView blur = (ImageView) main.findViewById(R.id.view_blur);
        assertEquals(View.VISIBLE, blur.getVisibility());
        assertNotNull(blur.getDrawable());
        assertEquals(2, bound);

        main.findViewById(R.id.btn_timer).performClick();
        // Equal to the count after the first click, so an open popup is not opened a second time.
        assertEquals(views, screen.getChildCount());

        main.findViewById(R.id.btn_later).performClick();
        idleFor(SOUND_MILLIS);
        assertNull(main.findViewById(R.id.btn_purchase));
        assertEquals(View.GONE, blur.getVisibility());
    }

    @Test
    public void purchaseBuysTheAdFreeItemFromTheStore() {
        MainActivity main = openPopup();
        main.findViewById(R.id.btn_purchase).performClick();
        // A click before the main looper has run starts no purchase request; the same click after
        // 100 ms does.
        assertNull(shadowOf(main).getLastIntentSenderRequest());

        idleFor(100);
        main.findViewById(R.id.btn_purchase).performClick();
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(2059, request.requestCode);
        // Sending the request starts the store's buy activity, whose sku extra names the item
        // being bought.
        request.send();
        assertEquals("adfree", shadowOf(app).getNextStartedActivity().getStringExtra("sku"));

        shadowOf(main).callOnActivityResult(2059, Activity.RESULT_OK, answer());
        idleFor(SOUND_MILLIS);
        assertTrue(Prefs.isIapPurchased(app));
        assertNull(main.findViewById(R.id.btn_purchase));
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void aCancelledPurchaseChangesNothing() {
        MainActivity main = openPopup();
        idleFor(100);
        main.findViewById(R.id.btn_purchase).performClick();

        // A cancelled result with the same success data must leave the app unpaid, the popup open
        // and the ad shown.
        shadowOf(main).callOnActivityResult(2059, Activity.RESULT_CANCELED, answer());
        idleFor(SOUND_MILLIS);
        assertFalse(Prefs.isIapPurchased(app));
        assertNotNull(main.findViewById(R.id.btn_purchase));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void aPurchaseOnTheSettingsScreenRemovesItsAd() {
        MainActivity main = launch();
        main.findViewById(R.id.btn_settings).performClick();
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // This broadcast asks the open settings screen for the purchase popup; the visible blur
        // shows it opened there.
        app.sendBroadcast(new Intent("at.evterel.merrychristmas.START_IAP_FLOW"));
        idleFor(SOUND_MILLIS);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.view_blur).getVisibility());
        settings.findViewById(R.id.btn_purchase).performClick();
        assertEquals(2059, shadowOf(settings).getLastIntentSenderRequest().requestCode);

        shadowOf(settings).callOnActivityResult(2059, Activity.RESULT_OK, answer());
        idleFor(SOUND_MILLIS);
        assertTrue(Prefs.isIapPurchased(app));
        assertNull(settings.findViewById(R.id.btn_purchase));
        assertEquals(View.GONE, settings.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void anOwnedAdFreeItemIsRestoredOnStart() {
        // The store owns the item while nothing is saved, so launch must save the app as paid.
        store.addPurchase("adfree");
        MainActivity main = launch();

        assertTrue(Prefs.isIapPurchased(app));
        assertEquals(View.GONE, main.findViewById(R.id.layout_ad).getVisibility());
    }

    @Test
    public void nothingOwnedIsSavedAsUnpaid() {
        // Saved as paid while the store owns nothing, so launch must overwrite it with unpaid.
        Prefs.saveBoolean(app, "has_iap", true);
        launch();

        assertFalse(Prefs.isIapPurchased(app));
    }
}
