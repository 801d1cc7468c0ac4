/*
 * Assigns a question from the database to each button of a quiz screen and tracks which button is
 * in play. Questions are queried through ORMLite by category and by a difficulty band that a
 * subclass derives from the button index. They are ordered least-shown first, then shuffled among
 * the least-shown, and ids already used in this context are skipped. When a band yields nothing,
 * the search moves on to other bands. Image questions are sorted forward until
 * Constants.MAX_IMAGE_QUESTION_COUNT of them have been handed out. RegisterButtons fills the
 * buttons, after which SetNextButtonActive walks through them in list order.
 */
package at.bs.euro2016.util;

import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.euro2016.data.Answer;
import at.bs.euro2016.data.Category;
import at.bs.euro2016.data.DatabaseHelper;
import at.bs.euro2016.data.Question;
import at.bs.euro2016.services.EncryptionService;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class QuestionContextBase {
    protected final String TAG = "QuestionContext";
    /**
     * Index into mButtons of the button in play; it starts at 0, the button Init enables.
     */
    protected int currentActiveButtonIdx = 0;
    /**
     * Ids handed out by this context, checked so a search skips questions already used;
     * GetQuestionById adds to it without checking.
     */
    protected ArrayList<Integer> mUsedQuestions;
    /**
     * Set once a GetQuestion search has passed GetMaxButtonCount, after which failed searches only
     * step down. RegisterButton clears it for each button; GetNewQuestion leaves it as it was.
     */
    protected boolean mSearchQuestionMaxReached = false;
    protected ArrayList<ImageButton> mButtons;
    protected ArrayList<TextView> mTextViews;
    protected DatabaseHelper mDbHelper;
    protected Category mCategory;
    protected EncryptionService mEncService;
    /**
     * Image questions handed out so far; once it reaches the limit, the image sort key is dropped.
     */
    protected int mQuestionImageCount = 0;

    public QuestionContextBase(Category category, ArrayList<ImageButton> buttons, ArrayList<TextView> textViews, DatabaseHelper dbHelper, EncryptionService encService) {
        mCategory = category;
        mButtons = buttons;
        mTextViews = textViews;
        mDbHelper = dbHelper;
        mUsedQuestions = new ArrayList<>();
        mEncService = encService;


        Init();
    }

    protected void Init() {
        // Only the first button and the first label start enabled. The two lists are indexed
        // separately, so they must be in the same order for the enabled label to belong to the
        // enabled button.
        for (int i = 0; i < mButtons.size(); i++) {
            ImageButton btn = mButtons.get(i);
            if (i == 0) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }
        }

        for (int i = 0; i < mTextViews.size(); i++) {
            TextView tv = mTextViews.get(i);
            if (i == 0) {
                tv.setEnabled(true);
            } else {
                tv.setEnabled(false);
            }
        }
    }

    public Question GetNewQuestion(Question oldQuestion) throws SQLException {
        // Uses the question's difficulty minus one as a button index. For example, difficulty 8
        // gives index 7, which QuestionContext maps to 7..9, the band holding the old difficulty.
        // The old question stays in mUsedQuestions and is not picked again.
        return GetQuestion(oldQuestion.difficulty - 1);
    }

    private Question GetQuestion(int buttonIdx) throws SQLException {
        int difficultyLowValue = GetDifficultyLowValue(buttonIdx);
        int difficultyHighValue = GetDifficultyHighValue(buttonIdx);
        Log.i(TAG, "Low Difficult: " + difficultyLowValue + ", High Difficult: " + difficultyHighValue);

        Dao<Question, Integer> questionDoa = mDbHelper.getQuestionDao();
        QueryBuilder<Question, Integer> builder = questionDoa.queryBuilder();
        Where<Question, Integer> where = builder.where();
        where.eq("category_id", mCategory.id);
        where.and();
        where.between("difficulty", difficultyLowValue, difficultyHighValue);
        // Least-shown rows come first, so the 20-row limit keeps the least-shown questions of the
        // band.
        builder.orderBy("displayCount", true);
        if (mQuestionImageCount < Constants.MAX_IMAGE_QUESTION_COUNT) {
            // On odd indices, while the image quota is open, the image column is added as a
            // descending second sort key; even indices get no image ordering.
            if (isButtonForImageQuestion(buttonIdx)) {
                builder.orderBy("image", false);
            }
        }
        // filter 20 questions and shuffle the questions
        builder.limit(20L);
        PreparedQuery<Question> pQuery = builder.prepare();
        List<Question> questions = questionDoa.query(pQuery);
        Question q = null;
        // After GetSubQuestionList, the first unused row is returned; if the shuffled list starts
        // with a used id, the loop returns the next unused one.
        if (questions.size() > 0) {
            if (questions.size() > 1) {
                questions = GetSubQuestionList(questions);
            }
            q = questions.get(0);
            if (!mUsedQuestions.contains(q.id)) {
                addQuestion(q);
                return q;
            } else {
                // question already shown
                if (questions.size() > 1) {
                    // take the first unseen question
                    for (int i = 1; i < questions.size(); i++) {
                        Question nextQ = questions.get(i);
                        if (!mUsedQuestions.contains(nextQ.id)) {
                            addQuestion(nextQ);
                            return nextQ;
                        }
                    }
                }
            }
        }

        // With no unused row, the search moves to the next index and its band (index 2 with 1..3
        // moves to index 3 with 4..6) until GetMaxButtonCount. Then the flag is set and each
        // further failure steps down one index. For example, from index 0 with no unused question
        // anywhere, it queries indices 0 through 15, then 14 down to 0, and returns null.
        if (buttonIdx < GetMaxButtonCount() && !mSearchQuestionMaxReached) {
            // increase search upper bound
            buttonIdx++;

            return GetQuestion(buttonIdx);
        } else {
            mSearchQuestionMaxReached = true;

            return buttonIdx > 0 ? GetQuestion(buttonIdx-1) : null;
        }
    }

    private Question GetQuestionById(int questionId) throws SQLException {
        // Loads one question by primary key with no category or difficulty filter and records it
        // as used; returns null when the id is not found.
        Dao<Question, Integer> questionDoa = mDbHelper.getQuestionDao();
        QueryBuilder<Question, Integer> builder = questionDoa.queryBuilder();
        Where<Question, Integer> where = builder.where();
        where.eq("id", questionId);
        builder.orderBy("displayCount", true);

        builder.limit(1L);
        PreparedQuery<Question> pQuery = builder.prepare();
        List<Question> questions = questionDoa.query(pQuery);
        Question q = null;
        if (questions.size() > 0) {
            q = questions.get(0);
            addQuestion(q);
            return q;
        }

        return null;
    }

    /**
     * Picks a question like GetQuestion, but over an explicit inclusive difficulty range. The
     * image sort applies whenever the quota is open, at any position, and neither the button index
     * nor mSearchQuestionMaxReached is used.
     */
    public Question getQuestion(int difficultyLowValue, int difficultyHighValue) throws SQLException {
        Dao<Question, Integer> questionDoa = mDbHelper.getQuestionDao();
        QueryBuilder<Question, Integer> builder = questionDoa.queryBuilder();
        Where<Question, Integer> where = builder.where();
        where.eq("category_id", mCategory.id);
        where.and();
        where.between("difficulty", difficultyLowValue, difficultyHighValue);
        builder.orderBy("displayCount", true);
        if (mQuestionImageCount < Constants.MAX_IMAGE_QUESTION_COUNT) {
            builder.orderBy("image", false);
        }
        // filter 20 questions and shuffle the questions
        builder.limit(20L);
        PreparedQuery<Question> pQuery = builder.prepare();
        List<Question> questions = questionDoa.query(pQuery);
        Question q = null;
        if (questions.size() > 0) {
            if (questions.size() > 1) {
                questions = GetSubQuestionList(questions);
            }
            q = questions.get(0);
            if (!mUsedQuestions.contains(q.id)) {
                addQuestion(q);
                return q;
            } else {
                // question already shown
                if (questions.size() > 1) {
                    // take the first unseen question
                    for (int i = 1; i < questions.size(); i++) {
                        Question nextQ = questions.get(i);
                        if (!mUsedQuestions.contains(nextQ.id)) {
                            addQuestion(nextQ);
                            return nextQ;
                        }
                    }
                }
            }
        }

        // With no unused row, the upper bound grows by one until it reaches GetMaxButtonCount,
        // then the lower bound drops by one down to GetDifficultyLowValue(0). For example, with
        // QuestionContext an empty 10..15 tries 9..15, 8..15 and so on down to 1..15, then returns
        // null.
        if (difficultyHighValue < GetMaxButtonCount()) {
            return getQuestion(difficultyLowValue, difficultyHighValue + 1);
        } else {
            return difficultyLowValue > GetDifficultyLowValue(0) ? getQuestion(difficultyLowValue - 1, difficultyHighValue) : null;
        }
    }

    private void addQuestion(Question question) {
        Log.i(TAG, "Question added: " + question.id);
        // Every question handed out passes through here, so the used ids and the image count match
        // what the buttons hold.
        mUsedQuestions.add(question.id);

        if (question.hasImage()) {
            mQuestionImageCount++;
        }
    }

    /**
     * For example, indices 1, 3 and 5 sort images forward; 0, 2 and 4 do not.
     */
    private boolean isButtonForImageQuestion(int buttonIdx) {
        // if button index is even, then do not return image questions
        return !isEven(buttonIdx);
    }

    private boolean isEven(int i) {
        return i % 2 == 0;
    }

    protected abstract int GetDifficultyHighValue(int buttonIdx);

    protected abstract int GetDifficultyLowValue(int buttonIdx);

    protected abstract int GetMaxButtonCount();

    /**
     * Keeps only the rows shown no more often than the first unused row, then shuffles them. For
     * example, with counts 0,0,1,2 and both count-0 rows used, the first unused row has count 1,
     * so three rows stay. That unused row is always kept, so the caller's scan finds an unused
     * question whenever the fetched rows hold one; if all rows are used, the first row's count
     * sets the cut.
     */
    private List<Question> GetSubQuestionList(List<Question> questions) {
        if (questions == null || questions.size() < 2) {
            return questions;
        }

        // the least shown question not used in this game yet
        Question firstQuestion = questions.get(0);
        for (Question question : questions) {
            if (!mUsedQuestions.contains(question.id)) {
                firstQuestion = question;
                break;
            }
        }
        int displayCount = firstQuestion.displayCount;
        List<Question> result = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            if (question.displayCount <= displayCount) {
                result.add(question);
            }
        }

        if (result.size() > 1) {
            Collections.shuffle(result);
        }

        return result;
    }

    public void RegisterButtons() throws SQLException {
        // Button i gets a question from band i. The flag is cleared for each button so that every
        // search may move upward again.
        for (int i = 0; i < mButtons.size(); i++) {
            ImageButton btn = mButtons.get(i);
            RegisterButton(btn, i);
        }
    }

    public void RegisterButtons(ArrayList<Integer> questionIds) throws SQLException {
        // Takes question ids in button order; more ids than buttons makes mButtons.get throw.
        // questionIds.get returns an Integer, so Java binds the call to the Integer overload, not
        // the int one that treats its argument as a button index.
        for (int i = 0; i < questionIds.size(); i++) {
            ImageButton btn = mButtons.get(i);
            RegisterButton(btn, questionIds.get(i));
        }
    }

    private void RegisterButton(ImageButton btn, int buttonIdx) throws SQLException {
        ButtonTag tag = (ButtonTag) btn.getTag();
        // An untagged button gets a fresh tag with Normal type and textBoxId 0.
        if (tag == null) {
            tag = new ButtonTag();
        }

        mSearchQuestionMaxReached = false;
        Log.i(TAG, "Button Index: " + buttonIdx);
        // Null when no band holds an unused question.
        tag.question = GetQuestion(buttonIdx);
        tag.questionContext = this;
        btn.setTag(tag);
    }

    private void RegisterButton(ImageButton btn, Integer questionId) throws SQLException {
        ButtonTag tag = (ButtonTag) btn.getTag();
        if (tag == null) {
            tag = new ButtonTag();
        }

        mSearchQuestionMaxReached = false;
        Log.i(TAG, "Question ID: " + questionId);
        tag.question = GetQuestionById(questionId);
        tag.questionContext = this;
        btn.setTag(tag);
    }

    /**
     * Skips untagged buttons but keeps a tag's null question, so the result can contain nulls and
     * be shorter than mButtons.
     */
    public ArrayList<Question> GetQuestions() {
        ArrayList<Question> questions = new ArrayList<>();
        for (ImageButton imageButton : mButtons) {
            if (imageButton.getTag() != null) {
                ButtonTag tag = (ButtonTag) imageButton.getTag();
                questions.add(tag.question);
            }
        }
        return questions;
    }

    public ImageButton GetActiveButton() {
        // Throws once the index has run past the end of the list, which is where
        // SetNextButtonActive leaves it after returning null.
        ImageButton btnActive = mButtons.get(currentActiveButtonIdx);

        return btnActive;
    }

    public ImageButton SetNextButtonActive() {
        // Advances even at the end, so every later call keeps returning null.
        currentActiveButtonIdx++;
        if (currentActiveButtonIdx >= mButtons.size()) {
            return null;
        }
        ImageButton btnActive = GetActiveButton();
        if (btnActive != null) {
            btnActive.setEnabled(true);
            return btnActive;
        } else {
            return null;
        }
    }

    private void decryptQuestion(Question question) {
        question.value = mEncService.decryptString(question.value);
        for (Answer answer : question.answers) {
            answer.value = mEncService.decryptString(answer.value);
        }
    }
}
