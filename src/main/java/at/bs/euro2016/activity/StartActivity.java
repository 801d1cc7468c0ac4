/*
 * Runs the start screen: sign-in, menu navigation, the PRO purchase button, share, contact and
 * store links, the open multiplayer match count, and a once-per-version update dialog. onCreate
 * sets up googleApiService, billing, reminders and notification helpers. It then either shows the
 * update dialog, which starts database initialisation on a background thread, or runs the
 * reminders and initialises the database at once. While the dialog is up, its OK button stays
 * disabled until updateDbDone, posted back to the UI thread, sets updateFinished. Connection
 * changes swap sign-in controls for profile, score and multiplayer controls and reload the
 * open-match count, which vibrates when it grows.
 */
package at.bs.euro2016.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.bs.euro2016.R;
import at.bs.euro2016.data.DatabaseHelper;
import at.bs.euro2016.playservices.BaseGoogleAPIActivity;
import at.bs.euro2016.playservices.GoogleAPIService;
import at.bs.euro2016.playservices.MultiplayerAPIService;
import at.bs.euro2016.services.BillingService;
import at.bs.euro2016.services.NotificationService;
import at.bs.euro2016.services.RatingReminderService;
import at.bs.euro2016.services.SettingsService;
import at.bs.euro2016.services.UpdateReminderService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.sql.SQLException;

public class StartActivity extends BaseGoogleAPIActivity
        implements
        View.OnClickListener,
        OnTurnBasedMatchUpdateReceivedListener,
        OnInvitationReceivedListener {

    // ***************************** ATTRIBUTES *****************************
    private CheckBox updateCheckBox;
    /**
     * Result of initializeDataBase. It stays false if that call throws SQLException, which hides
     * the status text in updateDbDone.
     */
    private boolean dbNeedsUpdate = false;
    /**
     * updateDbProgress, updateDbTextView and dialogOKButton are only set when the update dialog is
     * built, so they are null on every other path and are null-checked.
     */
    private ProgressBar updateDbProgress;
    private TextView updateDbTextView;
    /**
     * Set only by updateDbDone. The dialog's OnShowListener reads it to decide whether OK starts
     * enabled.
     */
    private boolean updateFinished = false;
    private Button dialogOKButton;
    private Button multiplayerOpenGamesButton;
    /**
     * Last open-match count shown; it starts at 0, so any first positive load vibrates.
     */
    private int mOpenMatchCountOld = 0;


    // ***************************** SERVICES *****************************
    private UpdateReminderService mUpdateReminderService;
    private BillingService mBillingService;
    private NotificationService mNotificationService;
    private RatingReminderService mRatingReminderService;

    // ***************************** METHODS *****************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // google login button
        findViewById(R.id.sign_in_button).setOnClickListener(StartActivity.this);

        updateFinished = false;

        googleApiService.setOnConnectedListener(onConnectedChanged);
        // Same set-up as the multiplayer screen, except the first flag is passed as false here.
        googleApiService.Init(StartActivity.this, settings, false, true, true);

        mUpdateReminderService = new UpdateReminderService(StartActivity.this);

        mBillingService = new BillingService(StartActivity.this);
        // The listener is attached before binding so that availability reported after binding
        // refreshes the PRO button.
        mBillingService.setOnBillingChangedListener(onBillingAvailabilityChanged);
        mBillingService.bindService();

        mNotificationService = new NotificationService(StartActivity.this);

        // Called here, again in onResume and from the billing callback, so the PRO button follows
        // the current purchase state.
        this.updateBillingButtons();

        // open games button
        this.multiplayerOpenGamesButton = (Button) findViewById(R.id.buttonMultiplayerOpenGames);

        mRatingReminderService = new RatingReminderService(StartActivity.this);

        // A NameNotFoundException from the package lookup in showUpdateInfo is swallowed. That
        // skips the reminders and the immediate database init below.
        try {
            // get default values
            SettingsService.InitDefaultValues(this);
            SettingsService.CopyOldSettings(this);

            // check for update
            if (!showUpdateInfo()) {

                // The update reminder starts only when StartRatingReminder returns false.
                if (!mRatingReminderService.StartRatingReminder()) {
                    mUpdateReminderService.StartUpdateReminder();
                }
                UpdateReminderService.loadLatestVersionNumber(this);
                // Called from onCreate, which is already on the UI thread, so runOnUiThread runs
                // initDb immediately and the database is initialised synchronously here.
                this.runOnUiThread(this.initDb);
            }
        } catch (NameNotFoundException e) {
            // fallback case if we cannot get our own package info
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
        this.updateBillingButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.resizeMultiplayerOpenGamesButton();
        googleApiService.handleOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiService.handleOnStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBillingService != null) {
            mBillingService.unbindService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With request code 1001, OK refreshes the PRO button and then continues to the checks
        // below, while cancel returns without calling super.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            try {
                updateBillingButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED) {
            // nothing todo
            return;
        }

        // check google play related activity calls
        if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    // Check the device to make sure it has the Google Play Services APK. If
    // it isn't installed, inform the user and suggest that they install it first.
    private boolean checkPlayServices() {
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


    //******************************************* RUNNABLES ******************************************

    private Runnable initDb = new Runnable() {
        // Runs on whichever thread invokes it: the UI thread from onCreate or the background
        // thread from showUpdateInfo. Exceptions are only printed.
        public void run() {
            try {
                initDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Touches views, so it must run on the UI thread. On the path without a dialog, every view
     * field is null and only the flag changes.
     */
    private Runnable updateDbDone = new Runnable() {
        public void run() {
            // hide progress bar
            if (updateDbProgress != null)
                updateDbProgress.setVisibility(View.GONE);

            // update textview
            if (updateDbTextView != null) {
                updateDbTextView.setText(getString(R.string.updateDbDone));
                updateDbTextView.setTextColor(getResources().getColor(R.color.updateDB_text_done));
            }

            // enable dialog button
            if (dialogOKButton != null) {
                dialogOKButton.setEnabled(true);
            }

            // When the database needed no update, the done text is hidden instead of shown.
            if (!dbNeedsUpdate && updateDbTextView != null) {
                updateDbTextView.setVisibility(View.GONE);
            }

            // set flag
            updateFinished = true;
        }
    };

    BillingService.OnBillingAvailabilityChanged onBillingAvailabilityChanged = new BillingService.OnBillingAvailabilityChanged() {
        @Override
        public void billingChanged(boolean isAvailable) {
            // The isAvailable argument is not used. The button is re-evaluated from hasPRO.
            StartActivity.this.updateBillingButtons();
        }
    };

    GoogleAPIService.OnConnectedChanged onConnectedChanged = new GoogleAPIService.OnConnectedChanged() {
        @Override
        public void onConnectedChanged(boolean isConnected) {
            toggleButtons(isConnected);
            updateOpenMatchCount();

            // After connecting, a turn-based match handed over by the launching intent is opened
            // if the service reports it can be.
            if (googleApiService.canStartTurnBasedMatchReceivedFromIntent()){
                googleApiService.startTurnBasedMatchReceivedFromIntent();
            }
        }
    };

    MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded onMultiplayerOpenMatchCountLoaded = new MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded() {
        @Override
        public void onOpenMatchCountLoaded(int openMatchCount) {
            multiplayerOpenGamesButton.setText(String.valueOf(openMatchCount));
            // Vibrates only when the count rises; otherwise it just stores and shows the new
            // value.
            if (openMatchCount > mOpenMatchCountOld) {
                mNotificationService.shortVibration();
            }
            mOpenMatchCountOld = openMatchCount;
        }
    };

    //******************************************* METHODS ********************************************

    // database init
    private void initDatabase() {
        // A fresh helper is created on each call, and its initializeDataBase result decides
        // whether the done text stays visible.
        DatabaseHelper db_helper = new DatabaseHelper(this);
        try {
            // create or open the database
            dbNeedsUpdate = db_helper.initializeDataBase();
        } catch (SQLException se) {
            se.printStackTrace();
        }
        // Posted rather than called directly, because this method may run on the background thread
        // and updateDbDone updates views.
        runOnUiThread(updateDbDone);
    }

    // show update info
    private boolean showUpdateInfo() throws NameNotFoundException {
        // The preference key combines the prefix with the version code; for example, version 42
        // reads the boolean "UpdateInfo_42". A missing key counts as not yet shown.
        int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

        // application not initialized?
        if (settings == null)
            return false;

        // app version equal saved version from shared preferences (already shown)?
        if (settings.getBoolean("UpdateInfo_" + versionCode, false))
            return false;

        // create new thread to initialize the database
        Thread thread = new Thread(null, initDb, "InitDatabaseInBackground");
        thread.start();


        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(
                R.layout.update_popup,
                (ViewGroup) findViewById(R.id.updateInfoLayout));

        updateCheckBox = (CheckBox) popView.findViewById(R.id.chkBoxUpdatePopup);
        updateDbProgress = (ProgressBar) popView.findViewById(R.id.progressBarDbUpdate);
        updateDbTextView = (TextView) popView.findViewById(R.id.textViewUpdateDb);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(popView);
        // OK stores the shown flag (see saveUpdateInfoStatus), and the dialog then dismisses
        // itself.
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    saveUpdateInfoStatus();
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The button only exists once the dialog is shown, which is why it is captured
                // here. It stays disabled until the database work has finished.
                dialogOKButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                dialogOKButton.setEnabled(updateFinished);
            }
        });

        // popup could be opened after db update has finished
        if (updateFinished) {
            // hide progress bar
            updateDbProgress.setVisibility(View.GONE);

            // update textview
            updateDbTextView.setText(getString(R.string.updateDbDone));
            updateDbTextView.setTextColor(getResources().getColor(R.color.updateDB_text_done));
        }

        alertDialog.show();

        return true;
    }

    // save update info open status
    private void saveUpdateInfoStatus() throws NameNotFoundException {
        // Nothing is saved unless the checkbox is ticked, so leaving it unticked shows the dialog
        // again on the next start of the same version.
        if (!updateCheckBox.isChecked())
            return;

        // no settings found?
        if (settings == null)
            return;

        // save application version in shared preferences
        int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        // The key must match the one read in showUpdateInfo. commit writes synchronously before
        // the dialog closes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("UpdateInfo_" + versionCode, true);
        editor.commit();
    }


    public void OnMenuClick(View v) {

        switch (v.getId()) {
            case R.id.buttonStartGame:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.buttonOptions:
                Intent intent = new Intent(this, PreferencesActivity.class);
                // NO_HISTORY keeps the preferences screen out of the back stack once the user
                // leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(intent);
                break;
            case R.id.buttonHighscore:
                startActivity(new Intent(this, HighscoreActivity.class));
                break;
            case R.id.buttonGetPRO:

                // Starts a purchase only when PRO is not already owned. The button is normally
                // hidden in that case anyway.
                if (!mBillingService.hasPRO()) {
                    mBillingService.getPRO();
                }

                break;

            case R.id.buttonMultiplayer:
                // Opening multiplayer goes through the update reminder first, and the screen only
                // opens when StartUpdateReminderImmediately returns false.
                if (!mUpdateReminderService.StartUpdateReminderImmediately()) {
                    startActivity(new Intent(this, MultiplayerStartActivity.class));
                }
                break;

            case R.id.buttonMultiplayerOpenGames:
                googleApiService.showMyMultiplayerGames();
                break;

        }

    }

    /**
     * Opens a fixed web page in whatever app handles ACTION_VIEW for it.
     */
    public void OnFacebookClick(View v) {
        String uri = "http://social.example/quizpage";

        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setData(Uri.parse(uri));
        startActivity(shareIntent);

    }

    public void OnShareClick(View v) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_market_url));
        // The chooser lets the user pick the sharing app. The text is the app's store link string
        // resource.
        startActivity(Intent.createChooser(sharingIntent, "Select an action for sharing"));
    }

    public void OnHighscoreImageClick(View v) {
        googleApiService.showHighscore();
    }

    public void OnAwardImageClick(View v) {
        googleApiService.showAchievements();
    }

    public void OnPlayerImageClick(View v) {
        googleApiService.showPlayerProfile();
    }

    public void OnLogoutImageClick(View v) {
        googleApiService.Logout();
    }

    public void OnQuestionImageClick(View v) {

        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(
                R.layout.help_popup,
                (ViewGroup) findViewById(R.id.helpInfoLayout));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(popView);
        alertDialog.setTitle(R.string.helpHeader);
        alertDialog.setPositiveButton(getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alertDialogObj = alertDialog.create();
        alertDialogObj.show();
    }

    public void OnContactClick(View v) {
        // EXTRA_EMAIL takes an array of recipients, hence the single-element array.
        String emailAddresses[] = {getString(R.string.mailAddress)};
        String emailSubject = getString(R.string.app_name) + " (Android)";
        String emailText = getString(R.string.mailToDeveloperBody, getString(R.string.app_name));


        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.mailToDeveloperIntentName)));
    }

    public void OnMarketClick(View v) {
        Uri uri;

        // startActivity throws when no installed app handles the store URI. The exception is
        // caught and only logged.
        try {
            uri = Uri.parse("market://search?q=pub:sample_publisher");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);

        } catch (Exception ex) {
            Log.e("Euro2016Quiz", "Error opening android market: " + ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            // Only the sign-in button uses this listener; the other controls use layout onClick
            // methods.
            googleApiService.Login();
        }
    }

    public void OnCategoryQuizClick(View v) {
        Uri uri;

        try {
            uri = Uri.parse("market://details?id=hmas.category.quiz");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);

        } catch (Exception ex) {
            Log.e("Euro2016Quiz", "Error opening android market (category quiz): " + ex.getMessage());
        }
    }

    public void OnGeoQuizClick(View v) {
        Uri uri;

        try {
            uri = Uri.parse("market://details?id=at.bs.geo");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);

        } catch (Exception ex) {
            Log.e("Euro2016Quiz", "Error opening android market (geo quiz): " + ex.getMessage());
        }
    }

    private void updateBillingButtons() {
        // Update pro button
        Button pur_btn = (Button) findViewById(R.id.buttonGetPRO);
        // INVISIBLE keeps the button's space in the layout when PRO is owned. A missing button
        // leaves everything unchanged.
        if (pur_btn != null && mBillingService.hasPRO()) {
            pur_btn.setVisibility(View.INVISIBLE);
        } else if (pur_btn != null && !mBillingService.hasPRO()) {
            pur_btn.setVisibility(View.VISIBLE);
        }
    }

    private void resizeMultiplayerOpenGamesButton() {

        multiplayerOpenGamesButton.post(new Runnable() {
            @Override
            public void run() {

                // Square button aligned right, measured after layout; the new params replace the
                // XML rules, and unlike the multiplayer screen there is no vertical centring.
                int sidLength = multiplayerOpenGamesButton.getMeasuredHeight();
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(sidLength, sidLength);
                parms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                multiplayerOpenGamesButton.setLayoutParams(parms);

            }
        });
    }

    private void toggleButtons(boolean isConnected) {

        // Unlike the multiplayer screen, this checks only the service's connection state and not
        // internet access.
        if (isConnected) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.questionImage).setVisibility(View.GONE);
            findViewById(R.id.playerImage).setVisibility(View.VISIBLE);
            findViewById(R.id.highscoreImage).setVisibility(View.VISIBLE);
            findViewById(R.id.awardImage).setVisibility(View.VISIBLE);
            findViewById(R.id.logoutImage).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutButtonMultiplayer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.questionImage).setVisibility(View.VISIBLE);
            findViewById(R.id.playerImage).setVisibility(View.GONE);
            findViewById(R.id.highscoreImage).setVisibility(View.GONE);
            findViewById(R.id.awardImage).setVisibility(View.GONE);
            findViewById(R.id.logoutImage).setVisibility(View.GONE);
            // The multiplayer block is made INVISIBLE rather than GONE, so its space is kept while
            // signed out.
            findViewById(R.id.layoutButtonMultiplayer).setVisibility(View.INVISIBLE);
        }

    }

    private void updateOpenMatchCount() {
        // The count arrives through onMultiplayerOpenMatchCountLoaded rather than as a return
        // value.
        googleApiService.getOpenMultiplayerMatches(onMultiplayerOpenMatchCountLoaded);
    }

    @Override
    public void onTurnBasedMatchReceived(TurnBasedMatch match) {
        // Every received or removed match or invitation reloads the whole count.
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
