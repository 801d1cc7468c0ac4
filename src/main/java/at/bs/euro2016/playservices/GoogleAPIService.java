/*
 * Wraps one Google Play Games client for an activity, handling sign-in, leaderboards, achievements
 * and turn-based multiplayer. Init builds the client and a MultiplayerAPIService that shares it,
 * and must run first: most public methods go through checkInit, which logs and shows a dialog
 * instead. The activity's lifecycle drives the connection: handleOnStart connects, handleOnStop
 * disconnects, and handleOnActivityResult finishes sign-in or passes the result to the multiplayer
 * service. The connection callbacks keep the sign-in flags and the persisted EXPLICIT_LOGOUT
 * setting in step, and notify the OnConnectedChanged listener. Score and achievement calls stay
 * silent while the user is explicitly signed out and show a dialog when the client is not
 * connected.
 */
package at.bs.euro2016.playservices;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.controls.CircularImageView;
import at.bs.euro2016.playservices.basegameutils.BaseGameUtils;
import at.bs.euro2016.util.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class GoogleAPIService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	final String TAG = "Euro2016.PlayServices";
	final String TAG2 = "StartMulti.Problem";

	private BaseActivity mBaseActivity;
	private SharedPreferences mSettings;
	private GoogleApiClient mGoogleApiClient;
	private MultiplayerAPIService mMultiplayerService;
    private GoogleAchievementService mGoogleAchievementService;
	/**
	 * Set to true only as the last step of Init; checkInit reads it before most calls use the
	 * client.
	 */
	private Boolean mInit = false;
	
	/**
	 * When true, Init turns off the connecting popup, and onConnected skips loading the player
	 * image and writing the logout setting.
	 */
	private Boolean mIsBackgroundService = false;
	private Boolean mRegisterTurnbasedMatchUpdates = false;
	private Boolean mRegisterMatchInvitations = false;
	
	/**
	 * True while a sign-in resolution started by onConnectionFailed is pending; it stops a second
	 * failure from starting another one, and an RC_SIGN_IN result clears it.
	 */
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Cleared on the first connection failure, so only one automatic resolution happens per
	 * instance; after that, a failure resolves only after Login sets mSignInClicked.
	 */
	private boolean mAutoStartSignInFlow = true;
	private boolean mSignInClicked = false;
	/**
	 * Mirrors the persisted EXPLICIT_LOGOUT flag and defaults to true, so with no stored value
	 * handleOnStart does not connect until Login succeeds and onConnected clears it.
	 */
	boolean mExplicitSignOut = true;
	/**
	 * True while a connect call is pending; it keeps handleOnStart from calling connect again, and
	 * onConnected or onConnectionFailed clears it.
	 */
	boolean mInSignInFlow = false;

	/**
	 * Called with true from onConnected and with false from handleOnStop and Logout.
	 */
	private OnConnectedChanged mOnConnectedChangedListener;
	public interface OnConnectedChanged {
		void onConnectedChanged(boolean connected);
	}

	public void setOnConnectedListener(OnConnectedChanged l)
	{
		this.mOnConnectedChangedListener = l;
	}

	
	/**
	 * Must run once before the other methods. When settings is null, mExplicitSignOut stays true,
	 * so the client is not connected automatically on start.
	 */
	public void Init(BaseActivity baseActivity, SharedPreferences settings, Boolean isBackgroundService, boolean registerTurnbasedMatchUpdates, boolean registerMatchInvitations) {
		mBaseActivity = baseActivity;
		mSettings = settings;
        mIsBackgroundService = isBackgroundService;
		mRegisterTurnbasedMatchUpdates = registerTurnbasedMatchUpdates;
		mRegisterMatchInvitations = registerMatchInvitations;

		mGoogleAchievementService = new GoogleAchievementService();

		mExplicitSignOut = true;
		if(mSettings != null) {
			mExplicitSignOut = mSettings.getBoolean(Constants.EXPLICIT_LOGOUT, true);
		}

		// A background service connects without the connecting popup
		Games.GamesOptions.Builder options = Games.GamesOptions.builder();
		if(mIsBackgroundService)
		{
			options
					.setShowConnectingPopup(false);
		}

		// Registers this object for both connection outcomes, so every connect call ends in
		// onConnected or onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(mBaseActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API, options.build()).addScope(Games.SCOPE_GAMES)
				.build();

		// The multiplayer service uses this same client, so its calls work only while it is
		// connected.
		mMultiplayerService = new MultiplayerAPIService(mGoogleApiClient, mBaseActivity);
		
		mInit = true;
	}

	/**
	 * Call from the activity's onStart. It connects only when no attempt is already pending and
	 * the user has not signed out explicitly.
	 */
	public void handleOnStart() {
		if(!checkInit()) return;

		if(!mInSignInFlow && !mExplicitSignOut) {
			mInSignInFlow = true;
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Call from the activity's onStop. The listeners are unregistered before disconnect, because
	 * unregistering needs the connected client; nothing happens when the client is not connected.
	 */
	public void handleOnStop() {
		if(!checkInit()) return;

		if(isSignedIn()) {
			if(mRegisterTurnbasedMatchUpdates) Games.TurnBasedMultiplayer.unregisterMatchUpdateListener(mGoogleApiClient);
			if(mRegisterMatchInvitations) Games.Invitations.unregisterInvitationListener(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			sendConnectionChanged(false);
		}
	}

	/**
	 * RC_SIGN_IN is the result of the resolution started in onConnectionFailed. Clearing both
	 * flags lets a later failure resolve again. Every other request code, such as
	 * RC_SELECT_PLAYERS or RC_LOOK_AT_MATCHES, goes to the multiplayer service.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if(!checkInit()) return;

		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(mBaseActivity, requestCode, resultCode, R.string.sign_in_failed);
			}
		} else {
			mMultiplayerService.handleOnActivityResult(requestCode, resultCode, data);
		}
	}

	// ---------------------------------- GoogleGamesAPIs -----------------------------------
	
	public void showHighscore(){
        if(!checkInit()) return;

		try {
			// The leaderboard screen opens only when the client is connected and a current player
			// exists; otherwise nothing happens and no message is shown.
			if (isSignedIn()) {
				if (Games.Players.getCurrentPlayer(mGoogleApiClient) != null){
					mBaseActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_ALL_LEADERBOARDS);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
            BaseGameUtils.makeSimpleDialog(mBaseActivity, ex.getMessage()).show();
		}
	}
	
	public void showAchievements(){
        if(!checkInit()) return;

		try {
			if (isSignedIn()) {
				if (Games.Players.getCurrentPlayer(mGoogleApiClient) != null){
					mBaseActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
            BaseGameUtils.makeSimpleDialog(mBaseActivity, ex.getMessage()).show();
		}
	}

    /**
     * Opens the Play Games app on the player's profile. When the app has no launch intent, it
     * falls back to the store listing.
     */
    public void showPlayerProfile(){
        if(!checkInit()) return;

		try {
			if (isSignedIn()) {
				if (Games.Players.getCurrentPlayer(mGoogleApiClient) != null){
                    //Launch the Google Play Games app
                    Intent gamesIntent = mBaseActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.play.games");
                    if (gamesIntent != null) {
                        gamesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startGooglePlayGames(gamesIntent);
                    } else {
                        openMarketGooglePlay();
                    }
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
            BaseGameUtils.makeSimpleDialog(mBaseActivity, ex.getMessage()).show();
		}
	}

    public void showMultiplayerPlayerSelection() {
        if(!checkInit()) return;

        try {
            if (isSignedIn()) {
                Log.d(TAG2, "Starting Player selection intent");
                // Asks for one to three opponents, with automatch allowed; the selection comes
                // back through RC_SELECT_PLAYERS and is handled by the multiplayer service.
                Intent intentSelectPlayers = Games.TurnBasedMultiplayer.getSelectOpponentsIntent(mGoogleApiClient, 1, 3, true);
                mBaseActivity.startActivityForResult(intentSelectPlayers, RC_SELECT_PLAYERS);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            BaseGameUtils.makeSimpleDialog(mBaseActivity, ex.getMessage()).show();
        }
    }

	public void showMyMultiplayerGames() {
        if(!checkInit()) return;

		try {
			if (isSignedIn()) {
				// The match chosen in the inbox comes back through RC_LOOK_AT_MATCHES in
				// handleOnActivityResult.
				Intent intent = Games.TurnBasedMultiplayer.getInboxIntent(mGoogleApiClient);
				mBaseActivity.startActivityForResult(intent, RC_LOOK_AT_MATCHES);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, ex.getMessage()).show();
		}
	}

	public void startQuickMultiplayerGame() {
		// Not guarded by checkInit, so Init must already have created mMultiplayerService.
		mMultiplayerService.startQuickMultiplayerGame();
	}

	public void rematch(TurnBasedMatch match) {
		mMultiplayerService.rematch(match);
	}

	/**
	 * Setting mSignInClicked makes a failed connection start resolution even after the automatic
	 * attempt has been used.
	 */
	public void Login() {
        if(!checkInit()) return;

		mSignInClicked = true;
		mInSignInFlow = true;
		mGoogleApiClient.connect();
	}

	/**
	 * Signs out and sets mExplicitSignOut, so handleOnStart no longer reconnects. The persisted
	 * flag makes a later Init start signed out too.
	 */
	public void Logout() {
        if(!checkInit()) return;

		try {
			if (isSignedIn()) {
				
				mSignInClicked = false;
				Games.signOut(mGoogleApiClient);
                mInSignInFlow = false;
                mExplicitSignOut = true;

				// Disconnects and notifies the listener only if the client is still connected
				// after signOut.
				if (isSignedIn()) {
					mGoogleApiClient.disconnect();
                    sendConnectionChanged(false);
				}

				SharedPreferences.Editor editor = mSettings.edit();
				editor.putBoolean(Constants.EXPLICIT_LOGOUT, true);
				editor.commit();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			BaseGameUtils.makeSimpleDialog(mBaseActivity, ex.getMessage()).show();
		}
	}
	
	/**
	 * Returns true only when the submit call was issued without an exception; in every other case
	 * it returns false.
	 */
	public Boolean submitScore(int score, String leaderboardID) {
        if(!checkInit()) return false;

		if(mExplicitSignOut) {
			//User explicitly signed out -> return without showing an error message
			return false;
		}
		else if (isSignedIn()) {
			try {
				Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardID, score);
				return true;
			} catch (Exception ex) {
				String message = "Highscore not submitted, Error: " + ex.getMessage();
				Log.e(TAG, message);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, message).show();
			}
		} else {
			String message = "Highscore not submitted -> Client not connected";
			Log.e(TAG, message);
			BaseGameUtils.makeSimpleDialog(mBaseActivity, message).show();
		}
		return false;
	}
	
	//When user click on a corrent answer i send an achivement for him
	public Boolean onCorrectAnswer(int questionNumber) {

		Log.i(TAG, "OnCorrectAnswer");

        // Runs after the log line, so the entry is logged even before Init.
        if(!checkInit()) return false;

		if(mExplicitSignOut) {
			//User explicitly signed out -> return without showing an error message
			return false;
		}

		Log.i(TAG, "Correct answer clicked, Number: " + questionNumber);
		if(isSignedIn()){
			try {
				// The question number picks the achievement, and the increment is one step. For
				// example, question 5 gives the group-phase achievement, while question 6 maps to
				// the empty id, so nothing is incremented and false is returned.
				String achievementId = mGoogleAchievementService.GetAchievmentIDOnCorrectAnswer(questionNumber);

				Log.i(TAG, "Achievement ID: " + achievementId);

				if(achievementId != "") {
					Games.Achievements.increment(mGoogleApiClient, achievementId, 1);
					return true;
				}
			} catch (Exception ex) {
				String message = "Achievement not submitted, Error: " + ex.getMessage();
				Log.e(TAG, message);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, message).show();
			}
		} else {
			String message = "Achievement not submitted -> Client not connected";
			Log.e(TAG, message);
			BaseGameUtils.makeSimpleDialog(mBaseActivity, message).show();
		}
		return false;
	}

	public Boolean onCorrectBonusquestionAnswer() {
        if(!checkInit()) return false;

		if(mExplicitSignOut) {
			//User explicitly signed out -> return without showing an error message
			return false;
		}
		if(isSignedIn()){
			try {
				// A fixed achievement id; the rest works as in onCorrectAnswer.
				String achievementId = GoogleAPIConstants.AchievementBonusQuestion;
				if(achievementId != "") {
					Games.Achievements.increment(mGoogleApiClient, achievementId, 1);
					return true;
				}
			} catch (Exception ex) {
				String message = "Achievement not submitted, Error: " + ex.getMessage();
				Log.e(TAG, message);
				BaseGameUtils.makeSimpleDialog(mBaseActivity, message).show();
			}
		} else {
			String message = "Achievement not submitted -> Client not connected";
			Log.e(TAG, message);
			BaseGameUtils.makeSimpleDialog(mBaseActivity, message).show();
		}
		return false;
	}

	
	// ---------------------------------- ConnectionCallbacks -----------------------------------
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Clears mExplicitSignOut, so score and achievement calls are allowed from here on.
		Log.d(TAG, "onConnected(): connected to Google APIs");
    	mInSignInFlow = false;
        mExplicitSignOut = false;

		// Clears any match left from an earlier connection before reading the one in this
		// connection hint, so a stale match is never started.
		mMultiplayerService.setTurnBasedMatchReceivedFromIntent(null);
		if (connectionHint != null) {
			TurnBasedMatch match = connectionHint.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);
			mMultiplayerService.setTurnBasedMatchReceivedFromIntent(match);
		}

        if(mOnConnectedChangedListener != null)
            mOnConnectedChangedListener.onConnectedChanged(true);

        if(!mIsBackgroundService) {
            // Background services skip this, since they have no profile view or settings to
            // update.
            Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
            getProfileInformation(p);

            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean(Constants.EXPLICIT_LOGOUT, false);
            editor.commit();
        }

		// When these flags are set, the activity must implement the matching listener interface,
		// or the cast fails.
		if(mRegisterTurnbasedMatchUpdates) Games.TurnBasedMultiplayer.registerMatchUpdateListener(mGoogleApiClient, (OnTurnBasedMatchUpdateReceivedListener) mBaseActivity);
		if(mRegisterMatchInvitations) Games.Invitations.registerInvitationListener(mGoogleApiClient, (OnInvitationReceivedListener) mBaseActivity);
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// attempt to reconnect
		Log.d(TAG, "onConnectionSuspended(): attempting to connect");
		// Marks a connect as pending, so handleOnStart does not start a second one.
		mInSignInFlow = true;
		mGoogleApiClient.connect();
	}

	// ---------------------------------- OnConnectionFailedListener -----------------------------------	

	private static final int RC_RESOLVE = 5000;
	private static final int RC_UNUSED = 5001;
	/**
	 * The only request code this class handles itself; handleOnActivityResult passes all others
	 * on.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Public so other code can compare activity results against it.
	 */
	public static final int RC_SELECT_PLAYERS = 10000;
	public static final int RC_LOOK_AT_MATCHES = 10001;
	private final static int REQUEST_ACHIEVEMENTS =  11111;
	private final static int REQUEST_ALL_LEADERBOARDS =  22222;
	
	/**
	 * Runs for every failed connect. Resolution starts only for an explicit Login or the first
	 * automatic attempt, and never while one is already pending.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
    	
		Log.d(TAG, "onConnectionFailed(): attempting to resolve");
		Log.e(TAG, connectionResult.toString());
			
		if (mResolvingConnectionFailure) {
			Log.d(TAG, "onConnectionFailed(): already resolving");
			return;
		}

		if (mSignInClicked || mAutoStartSignInFlow) {
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			// When no resolution could be started, the flag is reset at once, so a later failure
			// can try again.
			if (!BaseGameUtils.resolveConnectionFailure(mBaseActivity, mGoogleApiClient, connectionResult, RC_SIGN_IN, "Other Error")) {
				mResolvingConnectionFailure = false;
			}
		}

		Games.GamesOptions
				.builder()
				.setShowConnectingPopup(true);

		// Cleared whatever the outcome, so the next handleOnStart may try to connect again.
		mInSignInFlow = false;
	}

	private boolean isSignedIn() {
        // Returns false before Init, as well as when the client is not connected.
        if(!checkInit()) return false;

		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}
	
	private boolean startGooglePlayGames(Intent gamesIntent) {
		PackageManager manager = mBaseActivity.getPackageManager();
		// Starts the app only when some activity matches the intent with MATCH_DEFAULT_ONLY;
		// otherwise it opens the store listing.
		List<ResolveInfo> infos = manager.queryIntentActivities(gamesIntent, PackageManager.MATCH_DEFAULT_ONLY);
		boolean resolveInfoFound = infos.size() > 0;
		if (resolveInfoFound) {
			mBaseActivity.startActivity(gamesIntent);
			return true;
		} else {
			openMarketGooglePlay();
			return false;
		}
	}
	
	private void openMarketGooglePlay() {
    	try {
    	    // Tries the market scheme first; if no app handles it, the same listing opens as a web
    	    // page.
    	    mBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.play.games")));
    	} catch (ActivityNotFoundException anfe) {
    		mBaseActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.play.games")));
    	}
    }

	private void getProfileInformation(Player p) {
		// Any exception is only printed. For example, if the layout has no playerImage view,
		// setVisibility throws and the rest is skipped.
		try {
			final CircularImageView imageView = (CircularImageView) mBaseActivity.findViewById(R.id.playerImage);
	    	if (p != null) {
                imageView.setVisibility(View.VISIBLE);
	    		// Prefers the hi-res image over the icon; with neither, the view stays visible
	    		// with its current content.
	    		if (p.hasHiResImage()) {
                    Log.i(TAG, "Logged on player has Hi-Res image");
                    loadImageAsync(imageView, p.getHiResImageUrl());
                } else if (p.hasIconImage()) {
                    Log.i(TAG, "Logged on player has Icon image");
                    loadImageAsync(imageView, p.getIconImageUrl());
                } else {
                    Log.i(TAG, "Logged on player doesn't have Hi-Res image or icon");
                }
			} else {
                imageView.setVisibility(View.GONE);
				Log.e(TAG, "Current player is null, cannot retrieve profiel informations");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Ion loads the bitmap asynchronously; on an error the callback hides the view instead of
     * leaving it empty.
     */
    private void loadImageAsync(final CircularImageView imageView, String url) {
        Ion.with(mBaseActivity)
            .load(url)
            .asBitmap()
            .setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap src) {
                    if(e != null) {
                        Log.e(TAG, "Error loading logged on player image");
                        imageView.setVisibility(View.GONE);
                    }
                    else {
                        imageView.setImageBitmap(src);
                    }
                }
            });
    }

    /**
     * Logs and shows a dialog when Init has not run, and returns mInit so callers can return
     * early.
     */
    private Boolean checkInit() {
        if(!mInit) {
            Log.e(TAG, "Google API Service not initialized");
            BaseGameUtils.makeSimpleDialog(mBaseActivity, "Google API Service not initialized").show();
        }
        return mInit;
    }

    private void sendConnectionChanged(boolean connected)
    {
        if(mOnConnectedChangedListener != null)
            mOnConnectedChangedListener.onConnectedChanged(connected);
    }

	/**
	 * Not guarded by checkInit or by a connection check; the load result goes to rc.
	 */
	public void loadMatch(String matchId, final ResultCallback<TurnBasedMultiplayer.LoadMatchResult> rc) {
		Games.TurnBasedMultiplayer.loadMatch(mGoogleApiClient, matchId).setResultCallback(rc);

	}

	public String getCurrentPlayerId() {
		return Games.Players.getCurrentPlayerId(mGoogleApiClient);
	}

	public void takeMultiplayerTurn(String matchId, String nextPlayerId, byte[] matchData) {
		mMultiplayerService.takeTurn(matchId, nextPlayerId, matchData);
	}

	public void finishGame(String matchId, byte[] matchData, List<ParticipantResult> results) {
		mMultiplayerService.finishGame(matchId, matchData, results);
	}

	public void leaveMatch(String matchId, String nextParticipantID, String currentplayer, byte[] bytes) {
		mMultiplayerService.leaveMatch(matchId, nextParticipantID, currentplayer, bytes);
	}

    public void finishGame(String matchId) {
		mMultiplayerService.finishGame(matchId);
	}

	public String getNextParticipantId(TurnBasedMatch match) {
		return mMultiplayerService.getNextParticipantId(match);
	}

	public void startTurnbasedMatch(TurnBasedMatch match) {
		mMultiplayerService.startMatch(match);
	}

	public void getOpenMultiplayerMatches(MultiplayerAPIService.OnMultiplayerOpenMatchCountLoaded onMultiplayerOpenMatchCountLoaded) {
		mMultiplayerService.getOpenMultiplayerMatches(onMultiplayerOpenMatchCountLoaded);
	}

	/**
	 * True when onConnected found a match in its connection hint and it has not been consumed yet.
	 */
	public boolean canStartTurnBasedMatchReceivedFromIntent() {
		TurnBasedMatch match = mMultiplayerService.getTurnBasedMatchReceivedFromIntent();
		return (match != null);
	}

	public void startTurnBasedMatchReceivedFromIntent() {
		TurnBasedMatch match = mMultiplayerService.getTurnBasedMatchReceivedFromIntent();
		if(match != null) {
			// Cleared before the match is used, so it is handled only once.
			mMultiplayerService.setTurnBasedMatchReceivedFromIntent(null);

			// A completed match opens the status screen, any other match is started
			if (match.getStatus() == TurnBasedMatch.MATCH_STATUS_COMPLETE) {
				mMultiplayerService.startMultiplayerStatusActivity(match.getMatchId(), true);
			} else {
				mMultiplayerService.startMatch(match);
			}
		}
	}
}
