/*
 * Robolectric tests for the start menu of a returning user: its buttons, the help dialog and the
 * intents that the share, contact and link buttons fire. start is a helper shared within the
 * package. It marks the update popup as acknowledged and points the version check at a closed
 * local port. It then launches the activity named by the package's launch intent. sent unwraps the
 * chooser intents that share and contact start.
 */
package at.bs.euro2016.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import at.bs.euro2016.MyApplication;
import at.bs.euro2016.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /** A returning user: the update popup was acknowledged, the version check goes to a closed local port. */
    static StartActivity start() throws Exception {
        // Port 1 on localhost is closed, so the version check fails at once instead of going to
        // the network; tearDown clears the property again.
        System.setProperty("updatereminder.url", "http://127.0.0.1:1/v");
        // commit writes synchronously, so the flag is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("UpdateInfo_25", true).commit();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("at.bs.euro2016");
        // Resolving the class from the launch intent makes the test depend on the manifest's
        // launcher entry. asSubclass throws ClassCastException if that entry is not a
        // StartActivity.
        return (StartActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(StartActivity.class), intent).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("updatereminder.url");
    }

    @Test
    public void launchShowsMenuAndHelp() throws Exception {
        StartActivity activity = start();
        // Robolectric creates the application class declared in the manifest, so this checks that
        // MyApplication is the one registered.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        for (int id : new int[]{R.id.buttonStartGame, R.id.buttonOptions, R.id.buttonHighscore}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        activity.findViewById(R.id.questionImage).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        // The text view in the help dialog must show exactly the helpText string resource.
        assertEquals(activity.getString(R.string.helpText), ((TextView) help.findViewById(R.id.helpInfoLayout)).getText().toString());
    }

    @Test
    public void linksFireTheirIntents() throws Exception {
        StartActivity activity = start();
        activity.findViewById(R.id.buttonShare).performClick();
        Intent share = sent(activity);
        // The share text is the market URL string resource.
        assertEquals(activity.getString(R.string.app_market_url), share.getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.buttonContact).performClick();
        assertArrayEquals(new String[]{"developer@example.com"}, sent(activity).getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each row pairs a button id with the data URI its ACTION_VIEW intent must carry; Object[]
        // lets one row hold both the int id and the String.
        Object[][] links = {
                {R.id.buttonFacebook, "http://social.example/quizpage"},
                {R.id.buttonMarket, "market://search?q=pub:sample_publisher"},
                {R.id.buttonCategoryQuiz, "market://details?id=hmas.category.quiz"},
                {R.id.buttonGeoQuiz, "market://details?id=at.bs.geo"}};
        for (Object[] link : links) {
            activity.findViewById((Integer) link[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    /** The ACTION_SEND intent inside the started chooser. */
    private static Intent sent(StartActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }
}
