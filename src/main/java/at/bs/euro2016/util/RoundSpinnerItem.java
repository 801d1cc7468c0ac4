/*
 * Pairs a round with a localized format string; toString fills the string's %s with the round
 * number, so "Round %s" and 3 give "Round 3".
 */
package at.bs.euro2016.util;

import at.bs.euro2016.data.multiplayer.Round;

public class RoundSpinnerItem {
    private Round mRound;
    private String mLocText;

    public RoundSpinnerItem(Round round, String locText) {
        mRound = round;
        mLocText = locText;
    }

    public Round getRound() {
        return mRound;
    }

    @Override
    public String toString() {
        return String.format(mLocText, String.valueOf(mRound.roundNumber));
    }
}
