/*
 * Maps the fifteen single-player button positions to difficulty bands three levels wide and caps
 * the upward search at index 15, giving QuestionContextBase the hooks it uses to query questions.
 */
package at.bs.euro2016.util;

import android.widget.ImageButton;
import android.widget.TextView;

import at.bs.euro2016.data.Category;
import at.bs.euro2016.data.DatabaseHelper;
import at.bs.euro2016.services.EncryptionService;

import java.util.ArrayList;

public class QuestionContext extends QuestionContextBase {
    public QuestionContext(Category category, ArrayList<ImageButton> buttons, ArrayList<TextView> textViews, DatabaseHelper dbHelper, EncryptionService encService) {
        super(category, buttons, textViews, dbHelper, encService);
    }

    protected int GetDifficultyHighValue(int buttonIdx) {
        // Indices 0-2 give 3, 3-5 give 6, and so on up to indices 12 and above giving 15; for
        // example, index 7 gets 9. Every int matches one branch, negatives included, so the
        // trailing return is never reached.
        if (buttonIdx < 3) {
            return 3;
        } else if (buttonIdx > 2 && buttonIdx < 6) {
            return 6;
        } else if (buttonIdx > 5 && buttonIdx < 9) {
            return 9;
        } else if (buttonIdx > 8 && buttonIdx < 12) {
            return 12;
        } else if (buttonIdx > 11) {
            return 15;
        }

        return 3;
    }

    protected int GetDifficultyLowValue(int buttonIdx) {
        // Lower ends of the same bands, each two below the upper end, so index 7 gets 7..9.
        if (buttonIdx < 3) {
            return 1;
        } else if (buttonIdx > 2 && buttonIdx < 6) {
            return 4;
        } else if (buttonIdx > 5 && buttonIdx < 9) {
            return 7;
        } else if (buttonIdx > 8 && buttonIdx < 12) {
            return 10;
        } else if (buttonIdx > 11) {
            return 13;
        }

        return 1;
    }

    /**
     * The base class raises the button index only while it is below this value; index 15 still
     * maps to 13..15.
     */
    protected int GetMaxButtonCount() {
        return 15;
    }
}
