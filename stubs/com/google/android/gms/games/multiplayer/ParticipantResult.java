// Stand-in for Google Play services (not available here): how a participant ended a match.
package com.google.android.gms.games.multiplayer;

public class ParticipantResult {

    public static final int MATCH_RESULT_WIN = 0;
    public static final int MATCH_RESULT_LOSS = 1;
    public static final int MATCH_RESULT_DISCONNECT = 4;

    private final String mParticipantId;
    private final int mResult;
    private final int mPlacing;

    public ParticipantResult(String participantId, int result, int placing) {
        mParticipantId = participantId;
        mResult = result;
        mPlacing = placing;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public int getResult() {
        return mResult;
    }

    public int getPlacing() {
        return mPlacing;
    }
}
