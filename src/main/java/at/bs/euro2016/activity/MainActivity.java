/*
 * Runs one quiz game. onCreate builds the services, binds billing, sets up ads and loads questions
 * on a background thread behind a progress dialog. onQuestionClick flips from the button overview
 * to a question and starts it, and the result comes back through ProcessQuestionResult. That
 * method scores the answer, flips back and unlocks the next button, or offers a bonus question
 * that doubles or halves the score. The finished dialog then saves the highscore to the local
 * database and submits it to a Google Play leaderboard. mQuestionInProgress and mGameDisplayMode
 * are shared by the click handlers, dialogs and back key so only one question runs and the back
 * key picks the right dialog.
 */
package at.bs.euro2016.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.controls.MyViewFlipper;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.data.ScoreEntry;
import at.bs.euro2016.events.IQuestionFinished;
import at.bs.euro2016.playservices.BaseGoogleAPIActivity;
import at.bs.euro2016.playservices.GoogleAPIConstants;
import at.bs.euro2016.services.BillingService;
import at.bs.euro2016.services.GuiService;
import at.bs.euro2016.services.JokerService;
import at.bs.euro2016.services.QuestionService;
import at.bs.euro2016.services.UpdateReminderService;
import at.bs.euro2016.util.ButtonHelper;
import at.bs.euro2016.util.ButtonTag;
import at.bs.euro2016.util.Constants;
import at.bs.euro2016.util.QuestionContextBase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;

/**
 * Implements IQuestionFinished so the end of each question is reported back through
 * ProcessQuestionResult.
 */
public class MainActivity  extends BaseGoogleAPIActivity implements IQuestionFinished { 	
	
	
	/**
	 * Tracks which flipper page is showing, overview or question; showBackDialog reads it to
	 * choose its dialog.
	 */
	private Integer mGameDisplayMode; 
	private TextView mScoreView;
	private TextView mJokerCountView;
	/**
	 * Tag of the last clicked question button. It is kept after the question ends so the result
	 * handling and the bonus dialog can still reach its score and question context.
	 */
	private ButtonTag mClickedButtonTag;
	/**
	 * Running total: AddScore adds to it, and CalculateBonusScore doubles or halves it once at the
	 * end.
	 */
	private Integer mScore	 				= 0;
	/**
	 * Counts every processed result, wrong ones included; the bonus offer checks it against 15.
	 */
	private Integer mQuestionCount 	 		= 0;
	private Boolean mAdsInit		 		= false;
	/**
	 * True from the start of a question until ProcessQuestionResult; it blocks a second question
	 * from starting meanwhile.
	 */
	private Boolean mQuestionInProgress 	= false;
	/**
	 * Set only by the bonus dialog's yes button; the next result then takes the bonus branch and
	 * ends the game.
	 */
	private Boolean mIsBonusQuestion    	= false;
	private	Runnable loadQuestions; 
	private EditText userNameEditText;
	private QuestionService mQuestionService;
	private BillingService mBillingService;
	private GuiService mGuiService;
	private JokerService mJokerService;
	private MyViewFlipper mFlip;
	private MyViewFlipper mFlipJoker;
	private AdView adView;
	private InterstitialAd mInterstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_main);		
		
		//init update reminder service
		UpdateReminderService.loadLatestVersionNumber(this);
		
		//init google play service
		googleApiService.Init(this,settings,true,false,false);
		
		mQuestionService = new QuestionService(this,this);
		mGuiService = new GuiService(this);
		mJokerService = new JokerService(this);
		// Billing is created before initAds and requestNewInterstitial, since both call hasPRO on
		// it.
		mBillingService = new BillingService(this);
		mBillingService.bindService();
		initAds();
		// Must follow initAds, which creates mInterstitialAd; otherwise this returns at its null
		// check.
		requestNewInterstitial();
		
		mGameDisplayMode = Constants.GameDisplayModeOverview;
		
		//set score
		mScoreView = (TextView) findViewById(R.id.tbScore);
		mScoreView.setText(mScore.toString());
		
		//set joker count
		mJokerCountView  = (TextView) findViewById(R.id.tbJokerCount);
		// Runs after mJokerCountView is assigned, because setJokerCount does nothing while the
		// view is null.
		setJokerCount();
		
		//init flipper
		mFlip = (MyViewFlipper) findViewById(R.id.flip);
		// The joker flipper can be null for layouts without that view, so every use checks it
		// first.
		mFlipJoker = (MyViewFlipper) findViewById(R.id.flipJoker);		
		
		
		/**try init controls*/ 
		try {			
			// A failure here is only printed, and the activity goes on with whatever buttons were
			// set up.
			mGuiService.InitButtons();			
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		
		// Question loading runs off the UI thread while the progress dialog shows; its exceptions
		// are only printed.
		loadQuestions = new Runnable() {
			@Override
			public void run() { 
				try {
					mGuiService.InitQuestions();
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			 }
		};
		
		Thread thread =  new Thread(null, loadQuestions, "LoadQuestionBackGround");
		thread.start(); 		
		// The dialog is shown after the thread starts, so loading and the dialog overlap.
		mGuiService.ShowProgressDialog();  		
	}  
	
	/**
	 *change adview size depending on phone
	 * */
	private AdSize getBannerSize() {
		// Maps the resource integer to a banner size, so the value can differ by device
		// configuration. For example, 2 gives FULL_BANNER, and any value other than 1 to 3 logs a
		// warning and falls back to BANNER.
		AdSize bannerSize = AdSize.BANNER;
		
		final int bannerStyle = getResources().getInteger(R.integer.adBannerSize);
		
		switch(bannerStyle){
		case 1:
			bannerSize = AdSize.BANNER;
			break;
		case 2:
			bannerSize = AdSize.FULL_BANNER;
			break;
		case 3:
			bannerSize = AdSize.LEADERBOARD;
			break;
		default:
			bannerSize = AdSize.BANNER;
			Log.w("Euro2016Quiz", "No AdSize specified"); 		
		}		
		
		return bannerSize;
	 }
	
	public void initAds()
	{	
		// Makes repeated calls no-ops once the ads are set up.
		if(mAdsInit){ return; }
		
		// PRO users get the title label instead of ads. mAdsInit stays false and mInterstitialAd
		// stays null, so the interstitial methods return early.
		if(mBillingService.hasPRO()){ 
			final TextView label = (TextView)findViewById(R.id.titleTextView);
			label.setVisibility(View.VISIBLE);
			return; 
		}
		
		//adds banner ad
		MobileAds.initialize(getApplicationContext(), getString(R.string.ad_game_id));
				
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.ad_id_banner));
		adView.setAdSize(getBannerSize()); 

	    PercentRelativeLayout layout = (PercentRelativeLayout) findViewById(R.id.adLayout);
	    // The banner is added in code to the adLayout container, not declared in the layout.
	    layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		        .build();
		
		adView.loadAd(adRequest);
		
		// Prepare the Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_id_game_over));
		// Prepare an Interstitial Ad Listener
		mInterstitialAd.setAdListener(new AdListener() {
		    @Override
		    public void onAdClosed() {
		    }
		});
		
		// Set only after both ads are prepared, so a PRO return above leaves it false.
		mAdsInit = true;
		
	}
	
	public void requestNewInterstitial(){
		// Returns early for PRO users or when initAds did not create the interstitial.
		if(mBillingService.hasPRO() || mInterstitialAd == null){ return; }
		
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
		.build();

		mInterstitialAd.loadAd(adRequest);
	}
	
	

	// Override the Activity's onPause(), onResume(), and onDestroy()
	@Override
	public void onPause() {
		if (adView != null) {
			// The banner is paused before super.onPause, resumed after super.onResume and
			// destroyed before super.onDestroy.
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		
		//unbind from bill api service
		if(mBillingService != null){
			// Releases the binding made in onCreate.
			mBillingService.unbindService();
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		googleApiService.handleOnStart();
	}
	

	
	public void onQuestionClick(View view)
	{		
		
		// Ignores button clicks while a question is running.
		if(mQuestionInProgress){ return; }
		
		
		final ImageButton btnClicked = (ImageButton) view;		
		
		
		mClickedButtonTag = (ButtonTag)  btnClicked.getTag();
		
		// A missing tag, question or context returns before any state changes, so the click has no
		// effect.
		if(mClickedButtonTag == null){ return;}
		
		Question question = mClickedButtonTag.question;		
		if(question == null){ return;}
		
		final QuestionContextBase questionContext = mClickedButtonTag.questionContext;		
		if(questionContext == null){ return;}		
		
		
		// The flag is raised before the question is set up, so clicks during setup are already
		// blocked.
		mQuestionInProgress = true;
		mFlip.setInAnimation(this, R.anim.push_up_in);
		mFlip.setOutAnimation(this, R.anim.push_up_out);
		mQuestionService.InitQuestion(question,questionContext); 
		// ProcessQuestionResult uses the same showNext to return to the overview, so the two calls
		// must stay paired.
		mFlip.showNext(); 
		
		mGameDisplayMode = Constants.GameDisplayModeQuestion;
		
		// if we are on a tablet we have to flip the jokers buttons also
		if(mFlipJoker != null){
			mFlipJoker.showNext();     
		}
		
		// The question starts only after it is set up and its page is flipped in.
		mQuestionService.startQuestion();		
	}
	
	public void OnAnswerClick(View view)
	{
		mQuestionService.OnAnswerClick(view);
	}
	
	@Override
	public void ProcessQuestionResult(int result,int secondsLeft,int givenAnswerId,int correctAnswerId,int questionId) 
	{
		// Clears the guard first, so another question can start once the overview is back.
		mQuestionInProgress = false;
		
		mQuestionService.stopTimer();
		mQuestionService.dismissImages();
		setJokerCount();
		
		//process result
		ProcessQuestionResultInternal(result, secondsLeft * Constants.POINTS_PER_SECOND);
		
		mFlip.setInAnimation(this, R.anim.push_down_in);
		mFlip.setOutAnimation(this, R.anim.push_down_out);
		mFlip.showNext();
		
		mGameDisplayMode = Constants.GameDisplayModeOverview;
		
		// if we are on a tablet we have to flip the jokers buttons also
		if(mFlipJoker != null){
			mFlipJoker.showNext();
		}
	}
	
	private void ProcessQuestionResultInternal(int result,int points)
	{
		mQuestionCount++;
		if(!mIsBonusQuestion){
			final ImageButton ibToDeactivate = mClickedButtonTag.questionContext.GetActiveButton();
			if(ibToDeactivate != null){
				ibToDeactivate.setEnabled(false);
				ButtonHelper.GetImageButtonTextView(ibToDeactivate, this).setEnabled(false);				
			}
			
			if(result == Constants.ANSWER_CORRECT){
				mGuiService.setButtonImage(ibToDeactivate,(ButtonTag)ibToDeactivate.getTag(),true);
				
				AddScore(mClickedButtonTag.score, points);
				
				// When a next button is returned, its text view is enabled again to match.
				final ImageButton nextQuestionImageButton = mClickedButtonTag.questionContext.SetNextButtonActive();
				if(nextQuestionImageButton != null){
					ButtonHelper.GetImageButtonTextView(nextQuestionImageButton, this).setEnabled(true);
				}
				googleApiService.onCorrectAnswer(mQuestionCount);
			}else{
				mGuiService.setButtonImage(ibToDeactivate,(ButtonTag)ibToDeactivate.getTag(),false);
				// A wrong normal answer ends the regular run; both buttons of the bonus offer lead
				// on to the finished dialog.
				showBonusQuestion();
			}
		}else{
			if(result == Constants.ANSWER_CORRECT){
				googleApiService.onCorrectBonusquestionAnswer();
			}
			
			CalculateBonusScore(result);
			showFinishedDialog();
		}
		// mIsBonusQuestion is still false here for normal questions, since only the dialog sets
		// it. For example, when the 15th result is correct the bonus is offered after scoring.
		if(!mIsBonusQuestion && mQuestionCount == 15 && result == Constants.ANSWER_CORRECT){
			showBonusQuestion();
		}		
	}
	
	private void showBonusQuestion(){		
		// Offers the bonus question. Yes draws a question from the last clicked context within the
		// bonus difficulty range, and No goes straight to the finished dialog.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bonus_question_dialog,(ViewGroup) findViewById(R.id.bonusQuestionLayout));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(R.string.bonusQuestionHeader);
		
		builder.setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Repeats onQuestionClick's guards, since the dialog can be answered at any time.
				if(mQuestionInProgress){ return; }
				
				if(mClickedButtonTag == null){ return;}
				
				final QuestionContextBase questionContext = mClickedButtonTag.questionContext;	
				
				
				Question question = null;
				try {
					question = questionContext.getQuestion(Constants.BONUS_QUESTION_DIFFICULTY_LOW, Constants.BONUS_QUESTION_DIFFICULTY_HIGH);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// A failed database lookup also leaves the question null, so the game ends without
				// a bonus.
				if(question == null){ showFinishedDialog(); return;}
				
				mQuestionInProgress = true;
				// Routes the coming result into the bonus branch of ProcessQuestionResultInternal.
				mIsBonusQuestion = true;
				mFlip.setInAnimation(MainActivity.this, R.anim.push_up_in);
				mFlip.setOutAnimation(MainActivity.this, R.anim.push_up_out);
				mQuestionService.InitQuestion(question,questionContext); 
				mFlip.showNext(); 
				
				mGameDisplayMode = Constants.GameDisplayModeQuestion;
				
				// if we are on a tablet we have to flip the jokers buttons also
				if(mFlipJoker != null){
					mFlipJoker.showNext();     
				}
				
				mQuestionService.startQuestion();	
			}
		})
		.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				 showFinishedDialog();
			}
		});
		
		AlertDialog alertDialog = builder.create();				
		alertDialog.show();
	}
	
	
	private void AddScore(int score, int bonus){
		// Adds the button's base score and the time points. For example, 200 + 100 + 30 gives 330.
		mScore = mScore + score;
		mScore = mScore + bonus;
		
		mScoreView.setText(mScore.toString());
	}
	
	private void CalculateBonusScore(int result){
		
		// Right doubles the score; wrong halves it, rounding halves up. For example, 7 becomes 3.5
		// + 0.5 = 4, and 8 becomes 4.5, which truncates to 4.
		if(result == Constants.ANSWER_CORRECT){
			mScore = (mScore * 2);
		}else{
			mScore = (int) ((mScore / 2.0) + 0.5);
		}
		mScoreView.setText(mScore.toString());
	}
	
	private void setJokerCount(){
		if(mJokerCountView != null){
			// Shows the count with an "x" suffix, such as "3x".
			mJokerCountView.setText(mJokerService.mJokerCount + "x");
		}
	}
	
	//joker button 50:50
	public void OnJoker50Clicked(View view){
		// The joker service is charged only when the question service accepts the joker use; the
		// other two joker handlers follow the same rule.
		if(mQuestionService.Use50Joker()){
			mJokerService.Joker50Pressed();
		}
	}
	
	//joker button time
	public void OnJokerTimeClicked(View view){
		
		if(mQuestionService.UseTimerJoker()){
			mJokerService.JokerTimerPressed();
		}
	}
	
	//joker button next question
	public void OnJokerNextQuestionClicked(View view){
		
		if(mQuestionService.UseNextQuestionJoker()){
			mJokerService.JokerNextQuestionPressed(); 
		}
	}	
	
	//capture back button to intercept user.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press is handled, since repeats are skipped. Returning true consumes the
	    // key, so the activity is not closed by the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	       showBackDialog();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	//depending on which site we are, we trigger different dialog on exit
	private void showBackDialog(){		
		// On the overview, Yes shows an interstitial and finishes. During a question, Yes counts
		// it as a wrong answer with 0 seconds left. In any other mode no dialog appears, but the
		// key is still consumed.
		if(mGameDisplayMode == Constants.GameDisplayModeOverview){
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.game_back_dialog,(ViewGroup) findViewById(R.id.gameBackDialogLayout));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(R.string.game_back_header);
			builder
			.setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					showInterstitialAd();
					finish();						
				}
			})
			.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alertDialog = builder.create();				
			alertDialog.show();
		}else if(mGameDisplayMode == Constants.GameDisplayModeQuestion){//depending on which site we are, we trigger different dialog on exit
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.question_back_dialog,(ViewGroup) findViewById(R.id.questionBackDialogLayout));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(R.string.question_back_header);
			builder
			.setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {						
					// Goes through the normal result path, so a normal question abandoned this way
					// also brings up the bonus offer.
					ProcessQuestionResult(Constants.ANSWER_WRONG,0,0,0,0);
				}
			})
			.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alertDialog = builder.create();				
			alertDialog.show();
		}		
	}
	
	//called when finished game, asks user for name to save highscore
	private void showFinishedDialog(){
		
		// The interstitial is shown first, before the name dialog.
		showInterstitialAd();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.game_finished_dialog,(ViewGroup) findViewById(R.id.gameFinishedDialogLayout));
		
		userNameEditText = (EditText) layout.findViewById(R.id.tbxUsername);
		
		String deviceUsername = readUserSettingsString(Constants.SETTINGS_HIGHSCORE_NAME); 
		// An empty stored name falls back to the default username resource.
		if("".equals(deviceUsername)){
			deviceUsername = getString(R.string.default_username); 
		}
		
		userNameEditText.setText(deviceUsername);
		
		TextView scoreTextView = (TextView)layout.findViewById(R.id.textViewFinishedScore); 
		scoreTextView.setText(mScore.toString());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);		
		
		// Both buttons submit online, save locally and store the name. Yes then restarts this
		// activity with its own intent for a new game, and No just finishes.
		builder.setPositiveButton(getString(R.string.dialog_yes),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {						
				submitHighscoreToGoogle();	
				
				saveHighScore();
				
				writeUserSettingsString(Constants.SETTINGS_HIGHSCORE_NAME,userNameEditText.getText().toString());
				final Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		})
		.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				submitHighscoreToGoogle();	
				
				saveHighScore();
				
				writeUserSettingsString(Constants.SETTINGS_HIGHSCORE_NAME,userNameEditText.getText().toString());
				finish();
			}
		});
		
		AlertDialog alertDialog = builder.create();				
		alertDialog.show();
	}
	
	//safes the highscore to sqlite db
	private void saveHighScore(){
		// Returns without saving if the finished dialog never created the name field.
		if(userNameEditText == null)
		{
			return;
		}
		
		try{ 			
			// The DAO comes from the base activity's database helper, and create inserts one row
			// per finished game.
			Dao<ScoreEntry, Integer> scoreDao = getHelper().getHighscoreDao();
			
			ScoreEntry highScore = new ScoreEntry();
			highScore.name = userNameEditText.getText().toString();
			highScore.date = new Date();
			highScore.score = mScore;
			// The stored mode follows the timer and joker settings, so scores from different rule
			// sets can be kept apart.
			highScore.scoremode = getHighScoreMode(); 
			
			scoreDao.create(highScore);
			
		}catch (SQLException ex){
			// A database failure is only logged, and the score is not saved.
			Log.e(Constants.LOG_NAME, ex.toString()); 
			return;
		} 
	}
	
	private void submitHighscoreToGoogle(){
		String listId = getHighScoreListId();
		
		// The leaderboard is picked by the same settings as the local score mode.
		googleApiService.submitScore(mScore,listId);
	}
	
	
	/* get current highscore mode, based on ingame options
	 *  
	 * */
	private int getHighScoreMode(){ 
		
		// Both settings on gives Both, timer only gives Timer, jokers only gives Joker, and
		// neither gives None.
		if(readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER) && readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS)){
			return Constants.ScoreOptionBoth;
		}else if(readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER)){
			return Constants.ScoreOptionTimer;
		}else if(readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS)){
			return Constants.ScoreOptionJoker;
		}else{
			return Constants.ScoreOptionNone;
		}
	}
	
	/* get google play services highscore list id for current mode  
	 * */
	private String getHighScoreListId(){
		
		// Mirrors the decision tree in getHighScoreMode, so the local mode and the online
		// leaderboard stay in step if either is changed.
		if(readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER) && readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS)){
			return GoogleAPIConstants.ScoreOptionBoth;
		}else if(readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER)){
			return GoogleAPIConstants.ScoreOptionTimer;
		}else if(readUserSettingsBoolean(Constants.SETTINGS_USE_JOKERS)){
			return GoogleAPIConstants.ScoreOptionJoker;
		}else{
			return GoogleAPIConstants.ScoreOptionNone;
		}
	}
	
	// shows interstitial ad if one is loaded
	private void showInterstitialAd(){
		 // Does nothing for PRO users or when no interstitial exists. Otherwise it shows the ad
		 // only if one has finished loading, and any exception is logged.
		 if(mBillingService.hasPRO() || mInterstitialAd == null){ return; }
		 
			 try{
				 if (mInterstitialAd.isLoaded()) {
				        mInterstitialAd.show();
				 }
			 }catch(Exception e){
				 Log.e("Euro2016Quiz", e.getMessage());
			 }
	   
	}
	

	
 }
