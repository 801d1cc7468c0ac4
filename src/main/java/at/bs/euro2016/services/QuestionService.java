/*
 * Runs one quiz question on the activity's screen: it puts the answers on four buttons in random
 * order, can count down 30 seconds, and shows the result in two timed stages before it reports the
 * result through IQuestionFinished. Callers call InitQuestion and then startQuestion, and clicks
 * are ignored between the two calls. A click goes to OnAnswerClick, which starts an evaluation
 * delay; timerElapsedClickAction then colours the buttons and plays a sound, and
 * timerElapsedWaitForFinishAction reports the result after a display delay. A timeout skips the
 * evaluation stage and goes straight to the display delay. The jokers and the full-screen image
 * dialog work on the same shared question state.
 */
package at.bs.euro2016.services;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.data.Answer;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.events.IQuestionFinished;
import at.bs.euro2016.util.Constants;
import at.bs.euro2016.util.QuestionContextBase;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionService {

    private Question mQuestion;
    private CountDownTimer mCountDownTimer;
    private Button mBtnAnswerA, mBtnAnswerB, mBtnAnswerC, mBtnAnswerD;
    /**
     * Set by InitButton to the button that holds the correct answer; the timeout and wrong-answer
     * paths highlight it when SETTINGS_DISPLAY_CORRECT_ANSWER is on, and Use50Joker always leaves
     * it enabled.
     */
    private Button mCorrectButton;
    private Button pressedButton;
    private Answer correctAnswer;
    private Answer givenAnswer;
    private TextView mTimerTextView, mQuestionTextview;
    private ImageView questionImageView, largeQuestionImageView;
    private Dialog mSplashDialog;
    private ArrayList<Button> mAnswerButtons; // answer buttons of the current question in their random order
    private ProgressBar mTimerProgressBar;
    private QuestionContextBase mQuestionContext;
    /**
     * Reset for each question in initQuestionControls, so setLargeImage decodes the large bitmap
     * at most once per question.
     */
    private Boolean mLargeImageSet = false;
    /**
     * True from InitQuestion until startQuestion, and again from the first accepted click on, so
     * OnAnswerClick drops a second tap or a tap that comes during evaluation.
     */
    private Boolean mIgnoreClicks = false;
    private IQuestionFinished QuestionFinshed;
    private BaseActivity mActivity;
    private SoundService mSoundService;
    /**
     * Timer for the evaluation and display delays; its tasks run off the UI thread, so they only
     * post Runnables back through runOnUiThread.
     */
    private Timer mTimer;
    /**
     * Result of the current question: set to ANSWER_CORRECT or ANSWER_WRONG before the display
     * delay, and reset to -1 once the result is reported.
     */
    private int mResultCode;
    private FrameLayout mQuestionImageLayout;

    public QuestionService(BaseActivity activity, IQuestionFinished _questionFinished) {
        mActivity = activity;
        QuestionFinshed = _questionFinished;
        mSoundService = new SoundService(mActivity);

        mTimerProgressBar = (ProgressBar) mActivity.findViewById(R.id.progressBarTimer);
        mTimerTextView = (TextView) mActivity.findViewById(R.id.textViewTimer);

        // The visibility of the timer widgets is fixed here from the setting when the object is
        // built; startQuestion reads the same setting again each time to decide whether to start
        // the countdown.
        if(mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER)) {
            mTimerProgressBar.setVisibility(View.VISIBLE);
            mTimerTextView.setVisibility(View.VISIBLE);
        }else {
            mTimerProgressBar.setVisibility(View.GONE);
            mTimerTextView.setVisibility(View.GONE);
        }

        mBtnAnswerA = (Button)mActivity.findViewById(R.id.btnAnswerA);
        mBtnAnswerB = (Button)mActivity.findViewById(R.id.btnAnswerB);
        mBtnAnswerC = (Button)mActivity.findViewById(R.id.btnAnswerC);
        mBtnAnswerD = (Button)mActivity.findViewById(R.id.btnAnswerD);

        mQuestionTextview = (TextView) mActivity.findViewById(R.id.textViewQuestion);

        mQuestionImageLayout = (FrameLayout) mActivity.findViewById(R.id.questionImageLayout);

        // The dialog must exist before largeQuestionImageView is looked up inside it a few lines
        // below.
        initQuestionImageDialog();

        questionImageView = (ImageView) mActivity.findViewById(R.id.questionImageView);
        largeQuestionImageView = (ImageView) mSplashDialog.findViewById(R.id.largeQuestionImageView);

        //add click listener to questionImageView
        questionImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The large bitmap is loaded on the first tap only; later taps for the same
                // question just show the dialog again.
                setLargeImage(mQuestion);
                mSplashDialog.show();

            }
        });
    }

    /**
     * Prepares the screen for a new question without starting it: clicks are blocked, the display
     * count is raised and stored, answers go onto shuffled buttons, and the layout is fitted to
     * whether there is an image.
     */
    public void InitQuestion(Question _question, QuestionContextBase _questionContext) {
        // first we assume the clicks are not valid because of evaluation of the previous question result
        mIgnoreClicks = true;

        mQuestion = _question;
        mQuestionContext = _questionContext;
        givenAnswer = null;

        // If the update fails, only the stack trace is printed; the question is still shown with
        // its in-memory count raised.
        try {
            Dao<Question, Integer> dao = mActivity.getHelper().getQuestionDao();
            mQuestion.displayCount++;
            dao.update(mQuestion);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mQuestionTextview.setText(mQuestion.value);
        // create random order of buttons and set data
        mAnswerButtons = GetRandomButtons();
        // One iterator is shared by the four calls, so answers go onto the shuffled buttons in
        // collection order; for example, shuffled order C,A,D,B gives the first answer to C and
        // the second to A.
        Iterator<Answer> i = mQuestion.answers.iterator();
        InitButton(mAnswerButtons.get(0), i);
        InitButton(mAnswerButtons.get(1), i);
        InitButton(mAnswerButtons.get(2), i);
        InitButton(mAnswerButtons.get(3), i);

        initQuestionControls(mQuestion);
    }

    /**
     * Makes the prepared question live; with the timer off, the text is set to "0", which
     * getSecondsLeft later reads as zero seconds.
     */
    public void startQuestion() {
        if(mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_QUESTIONTIMER)) {
            startTimer();
        } else {
            mTimerTextView.setText("0");
        }
        // now the clicks are valid again
        mIgnoreClicks = false;
    }

    public void stopTimer() {
        if(mCountDownTimer != null) mCountDownTimer.cancel();
    }

    /**
     * Counts 30 seconds in ticks of one second and writes the whole seconds left to both the text
     * and the progress bar; for example, 17400 ms left shows 17.
     */
    private void startTimer() {
        mTimerProgressBar.setProgress(30);

        mCountDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) millisUntilFinished / 1000;
                mTimerTextView.setText(Integer.toString(seconds));
                mTimerProgressBar.setProgress(seconds);
            }

            // A timeout counts as a wrong answer: the buttons are disabled, the image dialog is
            // closed, and the display delay starts at once with no evaluation stage; givenAnswer
            // stays null, so the reported answer id is -1.
            public void onFinish() {
                mCountDownTimer.cancel();
                mTimerProgressBar.setProgress(0);
                mTimerTextView.setText("0");
                DeactivateButtons();
                mResultCode = Constants.ANSWER_WRONG;

                if(mActivity.readUserSettingsBoolean(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER)) {
                    mCorrectButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.answer_gradient_correct));
                }
                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                    mSplashDialog.dismiss();
                }

                runTimer(true);
            }
        }.start();
    }

    /**
     * Takes all four buttons in random order, drops the correct one, and disables buttons from the
     * front until one wrong button is left; for example, shuffled B,D,A,C with A correct leaves
     * B,D,C, disables B and D, and keeps C and A enabled.
     */
    public Boolean Use50Joker() {
        ArrayList<Button> myList = GetRandomButtons();
        // remove correct button from list
        myList.remove(mCorrectButton);
        if(myList.size() < 2) //shouldn't happen, but to be sure
            return false;

        while(myList.size() > 1) {
            Button button = myList.get(0);
            button.setEnabled(false);
            // the list holds the original buttons, so the disabled one is the button on screen
            myList.remove(button);
        }

        return true;
    }

    /**
     * Stops the countdown, so the shown seconds stay frozen and getSecondsLeft later uses them as
     * the remaining time.
     */
    public Boolean UseTimerJoker() {
        stopTimer();
        return true;
    }

    /**
     * Swaps in another question from the context; on a SQLException or a null result it returns
     * false, and the current question keeps running with its timer untouched.
     */
    public Boolean UseNextQuestionJoker() {
        if(mQuestionContext == null)
            return false;

        Question newQuestion;
        try {
            newQuestion = mQuestionContext.GetNewQuestion(mQuestion);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        if(newQuestion == null) return false;
        stopTimer();
        InitQuestion(newQuestion, mQuestionContext);
        startQuestion();
        return true;
    }

    /**
     * Accepts only the first click while clicks are enabled. It stops the countdown, marks the
     * pressed button as waiting and starts the evaluation delay; the answer is read from the
     * button tag that InitButton set.
     */
    public void OnAnswerClick(View view) {
        if(mIgnoreClicks) return; // ignore clicks, if clicks are deactivated (or the previous result is evaluated)
        mIgnoreClicks = true;

        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        //disable all Buttons
        DeactivateButtons();

        pressedButton = (Button)view;
        pressedButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.answer_gradient_waiting));

        givenAnswer = (Answer)pressedButton.getTag();

        runTimer(false);
    }

    private void DeactivateButtons() {
        for(Button btn : mAnswerButtons) {
            btn.setEnabled(false);
        }
    }

    /**
     * Schedules the next stage after the setting's seconds times 1000; for example, a display
     * duration of 2 gives 2000 ms. The task repeats at that period, but each Runnable cancels
     * mTimer when it runs, so it normally fires once per stage.
     */
    private void runTimer(boolean isCorrectAnswerAnimation) {
        mTimer = new Timer();

        if(isCorrectAnswerAnimation) {
            int millis = mActivity.readUserSettingsInt(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER_DURATION) * 1000;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    waitTimerMethod();
                }
            }, millis, millis);
        } else {
            int millis = mActivity.readUserSettingsInt(Constants.SETTINGS_ANSWER_EVALUATION_DURATION) * 1000;
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    clickTimerMethod();
                }
            }, millis, millis);
        }
    }

    /**
     * Evaluation stage on the UI thread: colours the pressed button as correct or wrong, sets
     * mResultCode, plays the matching sound, and then replaces the timer with the display delay.
     */
    private Runnable timerElapsedClickAction = new Runnable() {
        public void run() {
            if( givenAnswer != null && givenAnswer.isCorrect ) {
                //Richtig
                pressedButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.answer_gradient_correct));
                mResultCode = Constants.ANSWER_CORRECT;
            } else {
                //Falsch
                pressedButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.answer_gradient_wrong));
                mResultCode = Constants.ANSWER_WRONG;

                if(mActivity.readUserSettingsBoolean(Constants.SETTINGS_DISPLAY_CORRECT_ANSWER)) {
                    mCorrectButton.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.answer_gradient_correct));
                }
            }

            //Sound
            playSound(mResultCode);

            // The old timer must be cancelled before runTimer(true) overwrites mTimer; otherwise
            // its repeating task would fire again.
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            runTimer(true);
        }
    };

    /**
     * Display stage: stops the timer, then passes the result code, the seconds left, the given
     * answer id (-1 when there is none), the correct answer id and the question id to the
     * listener.
     */
    private Runnable timerElapsedWaitForFinishAction = new Runnable() {
        public void run() {
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            int timerValue = getSecondsLeft();
            int playerAnswerId = -1;
            if(givenAnswer != null) playerAnswerId = givenAnswer.id;
            if(QuestionFinshed != null) QuestionFinshed.ProcessQuestionResult(mResultCode, timerValue, playerAnswerId, correctAnswer.id, mQuestion.id);

            // Cleared to -1 after reporting, so neither result code stays set until the next
            // question finishes.
            mResultCode = -1;
        }
    };

    /**
     * Both timer callbacks run on the Timer's background thread, so the view work is posted to the
     * UI thread.
     */
    private void clickTimerMethod()
    {
        this.mActivity.runOnUiThread(timerElapsedClickAction);
    }

    private void waitTimerMethod()
    {
        this.mActivity.runOnUiThread(timerElapsedWaitForFinishAction);
    }

    /**
     * Returns the remaining seconds for the result: 0 for a wrong answer or a timeout, otherwise
     * the number last written to the timer text, so "12" gives 12; text that is not a number also
     * gives 0.
     */
    private int getSecondsLeft() {
        //wenn falsche Antwort, ist es egal
        if( mResultCode == Constants.ANSWER_WRONG ) return 0;
        // calculate answer speed
        int iSeconds = 0;
        try {
            iSeconds = Integer.parseInt(mTimerTextView.getText().toString());
        } catch (NumberFormatException ex) {
            iSeconds = 0;
        }

        return iSeconds;
    }

    /**
     * Resets the background, then takes the next answer from the shared iterator; with fewer than
     * four answers, the buttons left over stay blank and disabled. The button that gets a correct
     * answer becomes mCorrectButton.
     */
    private void InitButton(Button button, Iterator<Answer> iterator) {
        button.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.answer_gradient));

        if(iterator.hasNext()) {
            Answer answer = iterator.next();
            button.setTag(answer);
            button.setText(answer.value);
            button.setEnabled(true);
            if(answer.isCorrect) {
                mCorrectButton = button;
                correctAnswer = answer;
            }
        } else {
            button.setEnabled(false);
            button.setText("");
        }
    }

    /**
     * Shuffles the indices 0 to 3 and maps each one through GetButton, which gives each of the
     * four buttons once in random order.
     */
    private ArrayList<Button> GetRandomButtons() {

        List<Integer> nmbrs = new LinkedList<Integer>();
        for (int i = 0; i <= 3; i++) {
            nmbrs.add(i);
        }
        Collections.shuffle(nmbrs);

        ArrayList<Button> buttons = new ArrayList<Button>();

        while(!nmbrs.isEmpty()) {
            int i = nmbrs.remove(0);
            buttons.add(GetButton(i));
        }

        return buttons;
    }

    /**
     * Any value other than 0, 1 or 2 maps to button D.
     */
    private Button GetButton(int value) {
        if(value == 0) return mBtnAnswerA;
        if(value == 1) return mBtnAnswerB;
        if(value == 2) return mBtnAnswerC;
        return mBtnAnswerD;
    }

    /**
     * Gives the question text weight 2 beside a visible image, or weight 3 when the image area is
     * hidden, with the same margin on every side.
     */
    private void initQuestionControls(Question question) {

        mLargeImageSet = false;

        if(question != null) {
            // get resource of margin
            int margin = (int) mActivity.getResources().getDimension(R.dimen.margin);

            LinearLayout.LayoutParams layoutParams;
            if(question.hasImage()) {
                setImages(question);
                mQuestionImageLayout.setVisibility(View.VISIBLE);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2);
                // set margin for textview on all sides
                layoutParams.setMargins(margin, margin, margin, margin);
                mQuestionTextview.setLayoutParams(layoutParams);
            } else {
                mQuestionImageLayout.setVisibility(View.GONE);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
                layoutParams.setMargins(margin, margin, margin, margin);
                mQuestionTextview.setLayoutParams(layoutParams);
            }
        }
    }

    private void initQuestionImageDialog() {
        mSplashDialog = new Dialog(mActivity);
        mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSplashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSplashDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mSplashDialog.setContentView(R.layout.question_imageview);
        mSplashDialog.setCancelable(false);

        ImageView ibClose = (ImageView)mSplashDialog.findViewById(R.id.imageView_close);
        ibClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSplashDialog.dismiss();
            }
        });
    }

    /**
     * The image is looked up by name among the drawables; getIdentifier returns 0 when no drawable
     * has that name.
     */
    private void setImages(Question question) {

        if(question.hasImage()) {
            //load the image from the drawable resources
            Resources res = mActivity.getResources();
            //calculate id of image
            int resourceId = res.getIdentifier(question.image, "drawable", mActivity.getPackageName());
            Bitmap bitmapResource = BitmapService.decodeResource(res, resourceId);
            questionImageView.setImageBitmap(bitmapResource);
        }
    }

    private void setLargeImage(Question question) {
        //only load large image if not yet loaded
        if(question.hasImage() && !mLargeImageSet) {
            mLargeImageSet = true;
            Resources res = mActivity.getResources();
            int resourceId = res.getIdentifier(question.image, "drawable", mActivity.getPackageName());
            Bitmap bitmapResource = BitmapService.decodeResource(res, resourceId);
            largeQuestionImageView.setImageBitmap(bitmapResource);
            largeQuestionImageView.requestLayout();
        }
    }

    /**
     * Removes the bitmaps from both image views; setLargeImage will not reload the large one for
     * the same question, because mLargeImageSet stays true.
     */
    public void dismissImages() {

        if(questionImageView != null)
            questionImageView.setImageDrawable(null);

        if(largeQuestionImageView != null)
            largeQuestionImageView.setImageDrawable(null);
    }

    /**
     * Sounds play only when SETTINGS_USE_SOUNDS is on; any code other than ANSWER_CORRECT plays
     * the wrong-answer sound.
     */
    private void playSound(int resultCode) {
        if(mActivity.readUserSettingsBoolean(Constants.SETTINGS_USE_SOUNDS)) {
            if(resultCode == Constants.ANSWER_CORRECT) {
                mSoundService.playSoundCorrectAnswer();
            } else {
                mSoundService.playSoundInCorrectAnswer();
            }
        }
    }

    /**
     * Returns 0 when no correct answer has been set; getQuestionId returns 0 the same way when
     * there is no question.
     */
    public int getCorrectAnswerId() {
        if(correctAnswer != null)
            return correctAnswer.id;

        return 0;
    }

    public int getQuestionId() {
        if(mQuestion != null)
            return mQuestion.id;

        return 0;
    }
}
