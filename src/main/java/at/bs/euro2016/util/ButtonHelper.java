/*
 * Finds the quiz's image buttons in an Activity by resource id. Each button gets a new ButtonTag
 * holding its score, its kind and the id of its label view, and the buttons are returned in play
 * order. The label TextViews are then found through the ids stored in those tags. Single player
 * uses fifteen buttons, multiplayer five. Every list getter re-tags the buttons, so calling one
 * after a question context has registered questions replaces those tags and drops their question
 * and context.
 */
package at.bs.euro2016.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.euro2016.R;

import java.util.ArrayList;

public class ButtonHelper {
    Activity mContext;

    public ButtonHelper(Activity context) {
        mContext = context;
    }

    public ArrayList<ImageButton> GetButtons() {
        ArrayList<ImageButton> result = new ArrayList<>();
        GetQuestionButtons(result);
        return result;
    }

    public ArrayList<ImageButton> GetMultiplayerButtons() {
        ArrayList<ImageButton> result = new ArrayList<>();
        GetQuestionMultiplayerButtons(result);
        return result;
    }

    public ArrayList<TextView> GetButtonTextViews() {
        ArrayList<TextView> result = new ArrayList<>();
        // Calls GetButtons again rather than reusing an earlier list, so it rewrites every tag
        // before reading the label ids back out of them.
        ArrayList<ImageButton> btns = GetButtons();
        for (ImageButton btn : btns) {
            TextView textView = GetImageButtonTextView(btn);
            // A label that is not found is skipped, so the result can be shorter than the button
            // list and their indices would no longer line up.
            if (textView != null) {
                result.add(textView);
            }
        }
        return result;
    }

    public ArrayList<TextView> GetMultiplayerButtonTextViews() {
        ArrayList<TextView> result = new ArrayList<>();
        ArrayList<ImageButton> btns = GetMultiplayerButtons();
        for (ImageButton btn : btns) {
            TextView textView = GetImageButtonTextView(btn);
            if (textView != null) {
                result.add(textView);
            }
        }
        return result;
    }

    private void GetQuestionButtons(ArrayList<ImageButton> buttons) {
        // List order is play order: QuestionContextBase enables index 0 first and maps each index
        // to a difficulty band. Every id must exist in the Activity's layout, since a missing view
        // makes setTag fail on null.
        buttons.add(GetImageButton(R.id.btn10, 10, R.id.tvBtn10));
        buttons.add(GetImageButton(R.id.btn20, 20, R.id.tvBtn20));
        buttons.add(GetImageButton(R.id.btn30, 30, R.id.tvBtn30));
        buttons.add(GetImageButton(R.id.btn40, 40, R.id.tvBtn40));
        buttons.add(GetImageButton(R.id.btn50, 50, R.id.tvBtn50));
        buttons.add(GetImageButton(R.id.btn60, 60, R.id.tvBtn60));
        buttons.add(GetImageButton(R.id.btn70, 70, R.id.tvBtn70));
        buttons.add(GetImageButton(R.id.btn80, 80, R.id.tvBtn80));
        buttons.add(GetImageButton(R.id.btn90, 90, R.id.tvBtn90));
        buttons.add(GetImageButton(R.id.btn100, 100, R.id.tvBtn100));
        buttons.add(GetImageButton(R.id.btn150, 150, R.id.tvBtn150));
        buttons.add(GetImageButton(R.id.btn200, 200, R.id.tvBtn200));
        buttons.add(GetImageButton(R.id.btn250, 250, R.id.tvBtn250));
        // Only the final two single-player buttons get the special kinds; all earlier ones are
        // Normal.
        buttons.add(GetImageButton(R.id.btn300, 300, ButtonType.SecondToLastQuestoin, R.id.tvBtn300));
        buttons.add(GetImageButton(R.id.btn500, 500, ButtonType.LastQuestion, R.id.tvBtn500));
    }

    private void GetQuestionMultiplayerButtons(ArrayList<ImageButton> buttons) {
        // Five buttons, the same number as Constants.MULTIPLAYER_QUESTION_COUNT.
        buttons.add(GetImageButton(R.id.btn100, 100, R.id.tvBtn100));
        buttons.add(GetImageButton(R.id.btn200, 200, R.id.tvBtn200));
        buttons.add(GetImageButton(R.id.btn300, 300, R.id.tvBtn300));
        buttons.add(GetImageButton(R.id.btn400, 400, R.id.tvBtn400));
        buttons.add(GetImageButton(R.id.btn500, 500, R.id.tvBtn500));
    }

    private Button GetButton(int buttonId, int score) {
        return GetButton(buttonId, score, ButtonType.Normal);
    }

    private Button GetButton(int buttonId, int score, ButtonType buttonType) {
        Button btn = (Button) mContext.findViewById(buttonId);
        ButtonTag tag = new ButtonTag();
        tag.score = score;
        tag.buttonType = buttonType;
        btn.setTag(tag);

        return btn;
    }

    private ImageButton GetImageButton(int buttonId, int score, int tvButtonId) {
        return GetImageButton(buttonId, score, ButtonType.Normal, tvButtonId);
    }

    private ImageButton GetImageButton(int buttonId, int score, ButtonType buttonType, int tvButtonId) {
        // The cast assumes the id names an ImageButton. The new tag replaces any tag the view
        // held, including a question set by QuestionContextBase.
        ImageButton btn = (ImageButton) mContext.findViewById(buttonId);
        ButtonTag tag = new ButtonTag();
        tag.score = score;
        tag.buttonType = buttonType;
        tag.textBoxId = tvButtonId;
        btn.setTag(tag);

        return btn;
    }

    public TextView GetImageButtonTextView(ImageButton btn) {
        return GetImageButtonTextView(btn, mContext);
    }

    /**
     * Static so that callers holding only an Activity can resolve a label. It returns null for a
     * null or untagged button, and the cast throws if the tag is not a ButtonTag.
     */
    public static TextView GetImageButtonTextView(ImageButton btn, Activity context) {
        if (btn == null) {
            return null;
        }

        ButtonTag tag = (ButtonTag) btn.getTag();
        if (tag == null) {
            return null;
        }
        TextView textBox = (TextView) context.findViewById(tag.textBoxId);
        return textBox;
    }

}
