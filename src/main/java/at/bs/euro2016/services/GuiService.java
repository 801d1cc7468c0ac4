/*
 * Sets up the quiz screen's question buttons and builds the question context that fills them.
 * InitButtons or InitButtonsMultiplayer picks the button and label lists and gives each button an
 * image that follows its enabled state. InitQuestions then loads the category for the question
 * language, creates a QuestionContext over those same lists, registers the buttons and closes the
 * progress dialog on the UI thread. So the buttons must be initialized before InitQuestions, and
 * ShowProgressDialog called beforehand if a wait dialog is wanted.
 */
package at.bs.euro2016.services;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.data.Category;
import at.bs.euro2016.util.ButtonHelper;
import at.bs.euro2016.util.ButtonTag;
import at.bs.euro2016.util.ButtonType;
import at.bs.euro2016.util.Constants;
import at.bs.euro2016.util.QuestionContext;
import at.bs.euro2016.util.QuestionContextBase;

import java.sql.SQLException;
import java.util.ArrayList;

public class GuiService {

    private BaseActivity mActivity;
    private ProgressDialog mProgressDialog;
    /**
     * Set only by InitButtons and handed on to the question context.
     */
    private ArrayList<ImageButton> mButtons;
    private ArrayList<TextView> mTextViews;

    /**
     * Public so callers can reach the context; it stays null until InitQuestions has run.
     */
    public QuestionContextBase mQuestionContext;

    public GuiService(BaseActivity activity) {
        mActivity = activity;
    }

    public void InitButtons() {
        ButtonHelper buttonHelper = new ButtonHelper(mActivity);
        InitButtons(buttonHelper.GetButtons(), buttonHelper.GetButtonTextViews());
    }

    public void InitButtonsMultiplayer() {
        ButtonHelper buttonHelper = new ButtonHelper(mActivity);
        InitButtons(buttonHelper.GetMultiplayerButtons(), buttonHelper.GetMultiplayerButtonTextViews());
    }

    private void InitButtons(ArrayList<ImageButton> buttons, ArrayList<TextView> textViews) {
        mButtons = buttons;
        mTextViews = textViews;

        for (int i = 0; i < buttons.size(); i++) {
            ImageButton button = buttons.get(i);
            // Every button's tag must be a ButtonTag, and its type picks the normal,
            // second-to-last or last image set.
            ButtonTag tag = (ButtonTag) button.getTag();

            // the look follows the enabled state: only the next question button is active
            StateListDrawable image = new StateListDrawable();
            image.addState(new int[]{android.R.attr.state_enabled}, GetImage(tag, Constants.QUESTION_IMAGE_ACTIVE, Constants.QUESTION_2NDLAST_ACTIVE, Constants.QUESTION_LAST_ACTIVE));
            // The empty state set matches any state, so it must come after the enabled entry,
            // because StateListDrawable uses the first entry that matches.
            image.addState(new int[]{}, GetImage(tag, Constants.QUESTION_IMAGE_INACTIVE, Constants.QUESTION_2NDLAST_INACTIVE, Constants.QUESTION_LAST_INACTIVE));
            button.setImageDrawable(image);
            // For i == 0, only the first button and its label start enabled.
            button.setEnabled(i == 0);
            textViews.get(i).setEnabled(i == 0);
        }
    }

    /**
     * Replaces the state list with a fixed image, so from then on the button's look no longer
     * follows its enabled state.
     */
    public void setButtonImage(ImageButton button, ButtonTag tag, boolean correct) {
        if (correct) {
            button.setImageDrawable(GetImage(tag, Constants.QUESTION_IMAGE_CORRECT, Constants.QUESTION_2NDLAST_CORRECT, Constants.QUESTION_LAST_CORRECT));
        } else {
            button.setImageDrawable(GetImage(tag, Constants.QUESTION_IMAGE_WRONG, Constants.QUESTION_2NDLAST_WRONG, Constants.QUESTION_LAST_WRONG));
        }
    }

    public void ShowProgressDialog() {
        // An indeterminate dialog, kept so that dismissProgressDialog can close it.
        mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.please_wait), mActivity.getString(R.string.loading_questions), true);
    }

    public void InitQuestions() throws SQLException {
        CreateQuestionContext();
        mQuestionContext.RegisterButtons();
        // Closing goes through runOnUiThread, so this method can run on a worker thread.
        mActivity.runOnUiThread(dismissProgressDialog);
    }

    /**
     * Works like InitQuestions but registers the buttons for the ids of the given multiplayer
     * questions, in list order.
     */
    public void InitQuestions(ArrayList<at.bs.euro2016.data.multiplayer.Question> questions) throws SQLException {
        ArrayList<Integer> questionIds = new ArrayList<>();
        for (at.bs.euro2016.data.multiplayer.Question question : questions) {
            questionIds.add(question.id);
        }
        CreateQuestionContext();
        mQuestionContext.RegisterButtons(questionIds);
        mActivity.runOnUiThread(dismissProgressDialog);
    }

    private void CreateQuestionContext() throws SQLException {
        // the category id is the variant number of the question language
        LanguageService languageService = new LanguageService(mActivity);
        Category category = mActivity.getHelper().getCategoryDao().queryForId(languageService.getQuestionLanguageVariantNumber());
        mQuestionContext = new QuestionContext(category, mButtons, mTextViews, mActivity.getHelper(), new EncryptionService());
    }

    private Drawable GetImage(ButtonTag tag, String normalImage, String secondToLastImage, String lastImage) {
        String imageName = normalImage;
        // A SecondToLastQuestoin tag picks secondToLastImage and a LastQuestion tag picks
        // lastImage; any other type keeps normalImage.
        if (tag.buttonType == ButtonType.SecondToLastQuestoin) {
            imageName = secondToLastImage;
        } else if (tag.buttonType == ButtonType.LastQuestion) {
            imageName = lastImage;
        }
        Resources res = mActivity.getResources();
        // The drawable is looked up by name. An unknown name gives id 0, and getDrawable then
        // throws Resources.NotFoundException.
        return res.getDrawable(res.getIdentifier(imageName, "drawable", mActivity.getPackageName()));
    }

    private Runnable dismissProgressDialog = new Runnable() {
        public void run() {
            // Does nothing when no dialog was opened or it has already closed.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };
}
