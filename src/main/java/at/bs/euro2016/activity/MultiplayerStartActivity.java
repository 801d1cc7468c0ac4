/*
 * Shows the multiplayer menu and keeps a live count of open matches on a square button. onCreate
 * wires a connection listener into the inherited googleApiService and initialises it. On each
 * connection change, the four multiplayer buttons are enabled only when the service is connected
 * and the device reports internet, and a fresh open-match count is requested. The count callback
 * writes the number onto the button and vibrates when it has grown since the last load. Match and
 * invitation callbacks request the count again. onStart and onStop forward to the service, and the
 * button resizes are posted so they run with measured sizes.
 */
package at.bs.euro2016.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import at.bs.euro2016.R;
import at.bs.euro2016.playservices.BaseGoogleAPIActivity;
import at.bs.euro2016.playservices.GoogleAPIService;
import at.bs.euro2016.playservices.MultiplayerAPIService;
import at.bs.euro2016.services.ConnectionService;
import at.bs.euro2016.services.NotificationService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

public class MultiplayerStartActivity
        extends BaseGoogleAPIActivity
        implements OnTurnBasedMatchUpdateReceivedListener, OnInvitationReceivedListener {

    // ***************************** ATTRIBUTES *****************************
    private Button multiplayerOpenGamesButton;
    private Button mHelpButton;

    /**
     * Used only by toggleButtons to add an internet check on top of the service's connection
     * state.
     */
    private ConnectionService mConnectionService;
    private NotificationService mNotificationService;

    /**
     * Last count shown. It starts at 0, so the first load vibrates whenever any match is open. For
     * example, loads of 2, 1, 1 and 3 vibrate on the first and last only.
     */
    private int mOpenMatchCountOld = 0;

    // ***************************** METHODS *****************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_start);

        // open games button
        this.multiplayerOpenGamesButton = (Button) findViewById(R.id.buttonMultiplayerOpenGames);
        this.mHelpButton = (Button) findViewById(R.id.buttonHelp);

        // onConnectedChanged is the single place that refreshes button state and the open count
        // after sign-in or sign-out.
        googleApiService.setOnConnectedListener(this.onConnectedChanged);
        googleApiService.Init(MultiplayerStartActivity.this, settings, true, true, true);

        mConnectionService = new ConnectionService(MultiplayerStartActivity.this);
        mNotificationService = new NotificationService(MultiplayerStartActivity.this);
    }

    /**
     * Shared handler with the View-parameter signature used by layout onClick attributes. Two
     * different buttons both open the own-games list, and any other id is ignored.
     */
    public void OnMenuClick(View v) {

        switch (v.getId()) {
            case R.id.buttonStartMultiplayerGame:
                googleApiService.showMultiplayerPlayerSelection();
                break;

            case R.id.buttonMultiplayerOpenGames:
            case R.id.buttonMyMultiplayerGames:
                googleApiService.showMyMultiplayerGames();
                break;

            case R.id.buttonQuickStartMultiplayerGame:
                googleApiService.startQuickMultiplayerGame();
                break;
        }

    }

    /**
     * Builds a one-button help dialog. The OK listener is empty because the dialog's default
     * dismissal is all that is needed.
     */
    public void onHelpClick(View v) {

        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The parent is looked up in the activity's layout; when it is null, the view is inflated
        // without a parent.
        View popView = inflater.inflate(
                R.layout.help_popup_multiplayer,
                (ViewGroup) findViewById(R.id.helpInfoLayout));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(popView);
        alertDialog.setTitle(R.string.helpMultiplayerHeader);
        alertDialog.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialogObj = alertDialog.create();
        alertDialogObj.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, and the boolean result is ignored here. A non-recoverable
        // result ends the activity inside checkPlayServices.
        checkPlayServices();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both resizes only post work, so they read heights after the views have been measured
        // rather than 0 during onStart.
        this.resizeMultiplayerOpenGamesButton();
        this.resizeHelpButton();
        googleApiService.handleOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiService.handleOnStop();
    }


    // Check the device to make sure it has the Google Play Services APK. If
    // it isn't installed, inform the user and suggest that they install it first.
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the base class's error dialog,
        // while any other error shows a toast and closes the screen.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                showGooglePlayErrorDialog(resultCode);
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    GoogleAPIService.OnConnectedChanged onConnectedChanged = new GoogleAPIService.OnConnectedChanged() {
        @Override
        public void onConnectedChanged(boolean isConnected) {
            toggleButtons(isConnected);
            updateOpenMatchCount();
        }
    };

    private void toggleButtons(boolean isConnected) {

        // Both conditions must hold. For example, isConnected true with no internet disables all
        // four buttons, the same as being signed out.
        boolean hasInternet = mConnectionService.checkInternetConnection();

        if (isConnected && hasInternet) {
            findViewById(R.id.buttonStartMultiplayerGame).setEnabled(true);
            findViewById(R.id.buttonQuickStartMultiplayerGame).setEnabled(true);
            findViewById(R.id.buttonMyMultiplayerGames).setEnabled(true);
            findViewById(R.id.buttonMultiplayerOpenGames).setEnabled(true);
        } else {
            findViewById(R.id.buttonStartMultiplayerGame).setEnabled(false);
            findViewById(R.id.buttonQuickStartMultiplayerGame).setEnabled(false);
            findViewById(R.id.buttonMyMultiplayerGames).setEnabled(false);
            findViewById(R.id.buttonMultiplayerOpenGames).setEnabled(false);
        }

    }

    private void resizeMultiplayerOpenGamesButton() {

        // getMeasuredHeight is only meaningful after measurement, hence the post.
        multiplayerOpenGamesButton.post(new Runnable() {
            @Override
            public void run() {

                int sidLength = multiplayerOpenGamesButton.getMeasuredHeight();
                // Width is set to the measured height to make the button square. The new params
                // replace the XML ones, so only the rules added here stay in effect.
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(sidLength, sidLength);
                parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                parms.addRule(RelativeLayout.CENTER_VERTICAL);
                multiplayerOpenGamesButton.setLayoutParams(parms);

            }
        });
    }

    private void resizeHelpButton() {

        mHelpButton.post(new Runnable() {
            @Override
            public void run() {

                int sidLength = mHelpButton.getMeasuredHeight();
                // Uses PercentRelativeLayout params and only right alignment, with no vertical
                // centring unlike the open-games button.
                PercentRelativeLayout.LayoutParams parms = new PercentRelativeLayout.LayoutParams(sidLength, sidLength);
                parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mHelpButton.setLayoutParams(parms);
            }
        });
    }

    private void updateOpenMatchCount() {
        // The count is not returned. It arrives later through onMultiplayerOpenMatchCountLoaded.
        googleApiService.getOpenMultiplayerMatches(onMultiplayerOpenMatchCountLoaded);
    }

    MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded onMultiplayerOpenMatchCountLoaded = new MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded() {
        @Override
        public void onOpenMatchCountLoaded(int openMatchCount) {
            multiplayerOpenGamesButton.setText(String.valueOf(openMatchCount));
            // Vibrates only on an increase. A drop or an unchanged count just updates the text and
            // the stored value.
            if (openMatchCount > mOpenMatchCountOld) {
                mNotificationService.shortVibration();
            }
            mOpenMatchCountOld = openMatchCount;
        }
    };


    /**
     * Any received or removed match or invitation triggers a full reload of the count instead of
     * adjusting it locally.
     */
    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        updateOpenMatchCount();
    }

    @Override
    public void onTurnBasedMatchRemoved(String matchId) {
        updateOpenMatchCount();
    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        updateOpenMatchCount();
    }

    @Override
    public void onInvitationRemoved(String invitationId) {
        updateOpenMatchCount();
    }
}
