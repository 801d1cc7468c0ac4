// Stand-in for Google Play services (not available here): an invitation to a match; its id is the match id here.
package com.google.android.gms.games.multiplayer;

public class Invitation {

    private final String mInvitationId;

    public Invitation(String invitationId) {
        mInvitationId = invitationId;
    }

    public String getInvitationId() {
        return mInvitationId;
    }
}
