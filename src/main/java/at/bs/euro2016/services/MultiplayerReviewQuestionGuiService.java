/*
 * Builds and fills a full-screen, non-cancelable dialog that replays one played multiplayer
 * question: its number, text and optional image, the seconds the player had left, and up to four
 * answers marked as correct, as the player's wrong pick, or as neutral. Callers must call
 * initQuestionReviewDialog first, which creates the dialog and caches its views in fields, then
 * initQuestionReviewDialogValues to fill those views, then showDialog. The question is reloaded
 * from the local database by id. The player's stored answer id is shifted by the gap between the
 * local and stored correct-answer ids before it is compared with local answer ids.
 */
package at.bs.euro2016.services;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.data.Answer;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.data.multiplayer.QuestionPlayerAnswer;
import at.bs.euro2016.util.BitmapWorkerTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MultiplayerReviewQuestionGuiService {

    private BaseActivity context;

    private TextView tvSecondsLeft,  tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvQuestion, tvQuestionNumber;
    private ImageView imageAnswer1, imageAnswer2, imageAnswer3, imageAnswer4, questionImageView;
    private Dialog mSplashDialog;

    public MultiplayerReviewQuestionGuiService(BaseActivity context) {
        this.context = context;
    }

    public void initQuestionReviewDialog(){
        mSplashDialog = new Dialog(context);
        mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSplashDialog.setContentView(R.layout.review_question_dialog);
        mSplashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mSplashDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // With cancelling off, the back key does not close the dialog, so the close image below is
        // the only way out.
        mSplashDialog.setCancelable(false);

        final ImageView close = (ImageView)mSplashDialog.findViewById(R.id.imageView_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSplashDialog.dismiss();
            }
        });

        // Must run after setContentView, because the lookups search the dialog's content and would
        // find nothing before it is set.
        initControls();
    }

    private void initControls() {
        tvQuestionNumber = (TextView) mSplashDialog.findViewById(R.id.tvQuestionNumber);
        questionImageView = (ImageView) mSplashDialog.findViewById(R.id.questionImageView);
        tvSecondsLeft = (TextView) mSplashDialog.findViewById(R.id.secondsLeftText);
        tvQuestion = (TextView) mSplashDialog.findViewById(R.id.tvQuestion);
        tvAnswer1 = (TextView) mSplashDialog.findViewById(R.id.answer1Text);
        tvAnswer2 = (TextView) mSplashDialog.findViewById(R.id.answer2Text);
        tvAnswer3 = (TextView) mSplashDialog.findViewById(R.id.answer3Text);
        tvAnswer4 = (TextView) mSplashDialog.findViewById(R.id.answer4Text);

        imageAnswer1 = (ImageView) mSplashDialog.findViewById(R.id.answer1Image);
        imageAnswer2 = (ImageView) mSplashDialog.findViewById(R.id.answer2Image);
        imageAnswer3 = (ImageView) mSplashDialog.findViewById(R.id.answer3Image);
        imageAnswer4 = (ImageView) mSplashDialog.findViewById(R.id.answer4Image);
    }

    /**
     * Precondition: initQuestionReviewDialog has run, otherwise the view fields are still null.
     * Returns false only when the question id is not in the local table. A SQLException is printed
     * and the method still returns true, and views set before the failure keep their values.
     */
    public boolean initQuestionReviewDialogValues(QuestionPlayerAnswer questionPlayerAnswer) {
        tvQuestionNumber.setText(String.format(context.getString(R.string.questionNumber), questionPlayerAnswer.mQuestionNumber));
        try {
            Question question = getQuestionById(questionPlayerAnswer.mQuestion.id);
            // a question missing from the local table can't be reviewed
            if (question == null) return false;

            questionImageView = (ImageView) mSplashDialog.findViewById(R.id.questionImageView);
            if (question.hasImage()) {
                // Resolves the drawable name stored in question.image to a resource id;
                // getIdentifier yields 0 when no such drawable exists.
                int questionImageId = context.getResources().getIdentifier(question.image, "drawable", context.getPackageName());
                loadImage(questionImageView, questionImageId);
                questionImageView.setVisibility(View.VISIBLE);
            } else {
                questionImageView.setVisibility(View.GONE);
            }

            tvSecondsLeft.setText(String.format(context.getString(R.string.timeLeft), String.valueOf(questionPlayerAnswer.mPlayerAnswer.secondsLeft)));

            tvQuestion.setText(question.value);
            // Copied into a list so that answer slots can be filled by position 0 to 3.
            ArrayList<Answer> answers = new ArrayList<>(question.answers);

            // local answer ids may be shifted against the ids stored with the played question
            int currentAnswerIdOffset = getAnswerIdOffset(question.getCorrectAnswerId(), questionPlayerAnswer.mQuestion.correctAnswerId);
            setAnswerTextAndStyle(answers, questionPlayerAnswer, 0, currentAnswerIdOffset);
            setAnswerTextAndStyle(answers, questionPlayerAnswer, 1, currentAnswerIdOffset);
            setAnswerTextAndStyle(answers, questionPlayerAnswer, 2, currentAnswerIdOffset);
            setAnswerTextAndStyle(answers, questionPlayerAnswer, 3, currentAnswerIdOffset);


        } catch (SQLException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void showDialog() {
        if (mSplashDialog != null && !mSplashDialog.isShowing()) {
            mSplashDialog.show();
        }
    }

    /**
     * Fills one of the four answer slots. A correct answer gets the correct text color, with
     * ok_button if the player chose it or checkbox if not. The player's wrong choice gets the
     * wrong color and wrong_button. Every other answer gets the default color and checkbox.
     */
    private void setAnswerTextAndStyle(ArrayList<Answer> answers, QuestionPlayerAnswer questionPlayerAnswer, int index, int currentAnswerIdOffset) {
        TextView textView = getAnswerTextView(index);
        ImageView imageView = getAnswerImageView(index);
        if (answers.size() > index) {
            // Visibility is set back explicitly because an earlier question with fewer answers may
            // have hidden this slot.
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            Answer answer = answers.get(index);
            textView.setText(answer.value);

            if (answer.isCorrect) {
                textView.setTextColor(context.getResources().getColor(R.color.textColorCorrect));
                if(isPlayersAnswer(answer.id, questionPlayerAnswer.mPlayerAnswer.answerId, currentAnswerIdOffset))
                    loadImage(imageView, R.drawable.ok_button);
                else
                    loadImage(imageView, R.drawable.checkbox);
            } else if(!answer.isCorrect && isPlayersAnswer(answer.id, questionPlayerAnswer.mPlayerAnswer.answerId, currentAnswerIdOffset)){
                textView.setTextColor(context.getResources().getColor(R.color.textColorWrong));
                loadImage(imageView, R.drawable.wrong_button);
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.textColor));
                loadImage(imageView, R.drawable.checkbox);
            }
        } else {
            // INVISIBLE rather than GONE, so missing answers keep their space and the other slots
            // do not shift.
            textView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Starts a new BitmapWorkerTask for each call, with the resource id as its argument.
     */
    private void loadImage(ImageView imageView, int resourceId) {
        BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, null, null);
        task.execute(resourceId);
    }

    /**
     * Indexes 1 to 3 map to the second to fourth slot; any other index, including 0 and
     * out-of-range values, falls through to the first.
     */
    private TextView getAnswerTextView(int i) {
        switch (i) {
            case 1:
                return tvAnswer2;
            case 2:
                return tvAnswer3;
            case 3:
                return tvAnswer4;
        }
        return tvAnswer1;
    }

    private ImageView getAnswerImageView(int i) {
        switch (i) {
            case 1:
                return imageAnswer2;
            case 2:
                return imageAnswer3;
            case 3:
                return imageAnswer4;
        }
        return imageAnswer1;
    }

    /**
     * The id filter and limit of 1 leave at most one row, so the displayCount ordering does not
     * change the pick. An empty result gives null.
     */
    private Question getQuestionById(int id) throws SQLException {
        Dao<Question, Integer> questionDao = context.getHelper().getQuestionDao();
        QueryBuilder<Question, Integer> queryBuilder = questionDao.queryBuilder();
        queryBuilder.where().eq("id", id);
        queryBuilder.orderBy("displayCount", true);
        queryBuilder.limit(1L);
        PreparedQuery<Question> preparedQuery = queryBuilder.prepare();
        List<Question> result = questionDao.query(preparedQuery);
        if (result.size() > 0) {
            return result.get(0);
        }
        return null;
    }

    /**
     * Example: local correct id 42 and stored correct id 40 give an offset of 2.
     */
    private int getAnswerIdOffset(int answerId, int currentAnswerId){
        return answerId - currentAnswerId;
    }

    /**
     * Example: with offset 2, a stored player answer of 41 matches local answer id 43.
     */
    private boolean isPlayersAnswer(int answerId, int playersAnswerId, int currentAnswerIdOffset){
        return answerId == (playersAnswerId + currentAnswerIdOffset);
    }
}
