package at.bs.euro2016;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import at.bs.euro2016.data.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the tests share: waiting for the app's background threads, and the question database of a first start. */
public class TestSupport {

    /** Runs the main looper until the condition holds; the app loads questions and matches on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 25 ms give about 10 s; the condition is checked after each idle, so
        // waitFor(() -> true) only runs the main looper once
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("waited in vain");
    }

    /** Creates the question database from the asset, as the first start does. */
    public static void createDatabase() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.initializeDataBase();
        helper.close();
    }
}
