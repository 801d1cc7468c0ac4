/*
 * Base activity that creates a GoogleAPIService in onCreate and hands every activity result to it
 * before normal handling. Subclasses reach the service through googleApiService.
 */
package at.bs.euro2016.playservices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import at.bs.euro2016.activity.BaseActivity;

public class BaseGoogleAPIActivity extends BaseActivity {

    protected GoogleAPIService googleApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while creating the service is only logged, so googleApiService stays null.
        try {
            // now connect to Google API
            googleApiService = new GoogleAPIService();
        } catch (Exception e) {
            Log.e("Euro2016Quiz", "Error connection to Google API: " + e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The service sees the result before the superclass handles it.
        googleApiService.handleOnActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
