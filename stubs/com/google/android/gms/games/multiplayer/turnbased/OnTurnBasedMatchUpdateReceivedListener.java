// Stand-in for Google Play services (not available here): hears of matches changed by other players.
package com.google.android.gms.games.multiplayer.turnbased;

public interface OnTurnBasedMatchUpdateReceivedListener {
    void onTurnBasedMatchReceived(TurnBasedMatch match);
    void onTurnBasedMatchRemoved(String matchId);
}
