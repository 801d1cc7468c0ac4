/*
 * Robolectric tests of the update and rating reminders on the start screen, with a local HTTP
 * server from VersionServer reporting the latest version. serve starts that server on a free port
 * and points the updatereminder.url property at it. start builds a start screen and waits until
 * the reminder has stored the fetched version in its own preferences. The tests count starts to
 * check on which start each dialog appears, and that a pending update dialog takes over the
 * multiplayer button.
 */
package at.bs.euro2016.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import at.bs.euro2016.R;
import at.bs.euro2016.TestSupport;
import at.bs.euro2016.activity.MultiplayerStartActivity;
import at.bs.euro2016.activity.StartActivity;

import com.sun.net.httpserver.HttpServer;

import example.versionhost.VersionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private HttpServer mServer;

    @Before
    public void setUp() {
        // The app's own update info popup is marked as acknowledged, so only the reminder dialogs
        // are checked.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("UpdateInfo_25", true).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("updatereminder.url");
        // Every test calls serve first, so mServer is set by the time this runs.
        mServer.stop(0);
    }

    @Test
    public void updateDialogEveryThirdCountedStartRatingOnFifth() throws Exception {
        // 26 is newer than the installed version, which noUpdateDialogForInstalledVersion shows to
        // be 25.
        serve(26);
        // start 1 loads the version; starts 2-4 and 6-8 count, start 5 is the rating reminder's
        for (int i = 1; i <= 8; i++) {
            StartActivity start = start();
            // i % 4 == 0 holds for i = 4 and i = 8: the third counted start after the loading
            // start (2, 3, 4), and the third after start 5 is skipped (6, 7, 8).
            assertEquals(i % 4 == 0, start.getSupportFragmentManager().findFragmentByTag("update") != null);
            assertEquals(i == 5, start.getSupportFragmentManager().findFragmentByTag("rating") != null);
            if (i == 4) {
                dialog(start, "update").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Accepting the update opens the app's store page.
                assertEquals("market://details?id=at.bs.euro2016", shadowOf(start).getNextStartedActivity().getDataString());
            }
            if (i == 5) {
                start.findViewById(R.id.buttonMultiplayer).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // With an update pending, the multiplayer button shows the update dialog again and
                // starts no activity.
                assertTrue(dialog(start, "update").isShowing());
                assertNull(shadowOf(start).getNextStartedActivity());
            }
        }
    }

    @Test
    public void ratingDialogOkAfterRecreation() throws Exception {
        serve(26);
        for (int i = 1; i <= 4; i++) {
            start();
        }
        // the 5th start shows the rating dialog; then the device is rotated
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        // recreate rebuilds the activity as a rotation would; the rating dialog's button must
        // still reach the new activity.
        StartActivity start = controller.recreate().get();
        dialog(start, "rating").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=at.bs.euro2016", shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void noUpdateDialogForInstalledVersion() throws Exception {
        // 25 is the installed version, so no update dialog appears in four starts and multiplayer
        // opens directly.
        serve(25);
        StartActivity start = null;
        for (int i = 1; i <= 4; i++) {
            start = start();
            assertNull(start.getSupportFragmentManager().findFragmentByTag("update"));
        }
        start.findViewById(R.id.buttonMultiplayer).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MultiplayerStartActivity.class.getName(), next.getComponent().getClassName());
    }

    private void serve(int version) throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        mServer = VersionServer.start(0, version, "v" + version);
        System.setProperty("updatereminder.url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/VersionService.svc/currentgoogleplayversion");
    }

    // a start of the app; the first one loads the latest version number from the server
    private static StartActivity start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // latest_version in the reminder's own preferences file stays non-zero once stored, so
        // only the first start actually waits for the download.
        TestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("de.pelriza.updatereminder", Context.MODE_PRIVATE).getInt("latest_version", 0) != 0);
        return start;
    }

    private static AlertDialog dialog(StartActivity start, String tag) {
        // The dialog is reached through its DialogFragment by tag, so it is found again after the
        // activity is recreated.
        return (AlertDialog) ((DialogFragment) start.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
