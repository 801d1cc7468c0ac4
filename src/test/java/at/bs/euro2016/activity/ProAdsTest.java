/*
 * Robolectric tests that check how owning the pro purchase changes the start screen and the game
 * screen. setUp binds a stub billing service to the Play Store billing intent, so each test
 * decides what is owned by adding SKUs to the stub before the start screen is built. startScreen
 * builds the start activity and drains the main looper so the billing state is applied. startGame
 * clicks start, launches the MainActivity it asked for and waits for the loading dialog to close.
 * The game controller is kept in a field so tearDown can destroy it.
 */
package at.bs.euro2016.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.services.BillingService;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProAdsTest {

    private Application mApp = RuntimeEnvironment.getApplication();
    private IInAppBillingService.Stub mBilling;
    private ActivityController<MainActivity> mGame;

    @Before
    public void setUp() {
        Games.reset();
        // the version check stays on this machine
        System.setProperty("updatereminder.url", "http://127.0.0.1:9/");
        // the update popup was acknowledged, so the start screen builds the database at once
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("UpdateInfo_25", true).commit();
        // The stub starts with nothing owned; proHidesTheButtonAndTheBanner adds the pro SKU to it
        // before any activity connects.
        mBilling = new IInAppBillingService.Stub(mApp);
        // Robolectric answers bindService for exactly this package-qualified intent with the stub,
        // so the app's billing connection succeeds without a real store app.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), mBilling);
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the local URL would otherwise stay set for
        // later test classes.
        System.clearProperty("updatereminder.url");
        // releases the database helper, which ORMLite keeps in a static
        mGame.destroy();
    }

    @Test
    public void withoutProTheButtonStaysAndTheGameShowsABanner() throws Exception {
        StartActivity start = startScreen();
        View getPro = start.findViewById(R.id.buttonGetPRO);
        assertEquals(View.VISIBLE, getPro.getVisibility());

        MainActivity game = startGame(start);
        // Without pro, the ad container's first child is an AdView and the title text is hidden,
        // the inverse of the pro case.
        assertTrue(((ViewGroup) game.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, game.findViewById(R.id.titleTextView).getVisibility());

        getPro.performClick();
        // The click starts the purchase through an intent sender with request code 1001. The
        // cancel result is fed back under the same code so the start screen's result handler
        // treats it as the purchase outcome.
        assertEquals(1001, shadowOf(start).getLastIntentSenderRequest().requestCode);
        shadowOf(start).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        // A cancelled purchase leaves the button as it was.
        assertEquals(View.VISIBLE, getPro.getVisibility());
    }

    @Test
    public void proHidesTheButtonAndTheBanner() throws Exception {
        mBilling.addOwnedSku(BillingService.PRO_SKU);
        StartActivity start = startScreen();
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        assertEquals(View.INVISIBLE, start.findViewById(R.id.buttonGetPRO).getVisibility());

        MainActivity game = startGame(start);
        // With pro, no ad view is added, so the ad layout has no children at all.
        assertEquals(0, ((ViewGroup) game.findViewById(R.id.adLayout)).getChildCount());
        assertEquals(View.VISIBLE, game.findViewById(R.id.titleTextView).getVisibility());
    }

    // the start screen, once billing is connected
    private StartActivity startScreen() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling runs the work queued on the main looper, including the service connection, before
        // the test reads any visibility.
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    private MainActivity startGame(StartActivity start) throws Exception {
        start.findViewById(R.id.buttonStartGame).performClick();
        // The intent the click started is reused, so MainActivity gets the same extras the start
        // screen put on it.
        mGame = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // Waits until the latest dialog, the game's loading dialog, no longer shows.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return mGame.get();
    }
}
