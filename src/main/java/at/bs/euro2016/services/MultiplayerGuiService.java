/*
 * Fills a four-slot scoreboard on the activity for a multiplayer round: the round number and, for
 * each player slot, a name, the round score, a profile image and an on-turn frame. The views are
 * looked up once at construction, when all slots are also hidden. init maps player indexes 0-3 to
 * slots and takes names and images from the match participants, or uses the placeholder id. Only
 * after that does it split the width equally among the used slots and show them. The score view of
 * the player on turn is kept so setCurrentPlayerScore can update it during the turn, and images
 * load asynchronously through Ion.
 */
package at.bs.euro2016.services;

import android.graphics.Bitmap;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.activity.BaseActivity;
import at.bs.euro2016.data.multiplayer.Player;
import at.bs.euro2016.data.multiplayer.Round;
import at.bs.euro2016.data.multiplayer.Score;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class MultiplayerGuiService {

    private BaseActivity mActivity;

    /**
     * There is one group of layout, name, score, image and on-turn views per slot, and slot n
     * shows the player at index n-1.
     */
    TextView tvRoundNumber;
    PercentRelativeLayout layoutPlayer1;
    TextView tvPlayer1Name;
    TextView tvPlayer1Score;
    ImageView imagePlayer1;
    View layoutPlayer1OnTurn;
    PercentRelativeLayout layoutPlayer2;
    TextView tvPlayer2Name;
    TextView tvPlayer2Score;
    ImageView imagePlayer2;
    View layoutPlayer2OnTurn;
    PercentRelativeLayout layoutPlayer3;
    TextView tvPlayer3Name;
    TextView tvPlayer3Score;
    ImageView imagePlayer3;
    View layoutPlayer3OnTurn;
    PercentRelativeLayout layoutPlayer4;
    TextView tvPlayer4Name;
    TextView tvPlayer4Score;
    ImageView imagePlayer4;
    View layoutPlayer4OnTurn;

    /**
     * Stays null until init finds the player on turn, so setCurrentPlayerScore does nothing before
     * that.
     */
    TextView tvCurrentPlayerScore;

    protected final String TAG = "MultiplayerGuiService";


    public MultiplayerGuiService(BaseActivity parent)
    {
        mActivity = parent;
        initControls();
    }

    private void initControls() {
        tvRoundNumber = (TextView) mActivity.findViewById(R.id.tvRoundCount);
        layoutPlayer1 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer1);
        // The slots stay hidden until init has filled and sized them.
        layoutPlayer1.setVisibility(View.INVISIBLE);
        tvPlayer1Name = (TextView) mActivity.findViewById(R.id.tvPlayer1Name);
        tvPlayer1Score = (TextView) mActivity.findViewById(R.id.tvPlayer1Score);
        imagePlayer1 = (ImageView) mActivity.findViewById(R.id.player1Image);
        layoutPlayer1OnTurn = mActivity.findViewById(R.id.layoutPlayer1OnTurn);

        layoutPlayer2 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer2);
        layoutPlayer2.setVisibility(View.INVISIBLE);
        tvPlayer2Name = (TextView) mActivity.findViewById(R.id.tvPlayer2Name);
        tvPlayer2Score = (TextView) mActivity.findViewById(R.id.tvPlayer2Score);
        imagePlayer2 = (ImageView) mActivity.findViewById(R.id.player2Image);
        layoutPlayer2OnTurn = mActivity.findViewById(R.id.layoutPlayer2OnTurn);

        layoutPlayer3 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer3);
        layoutPlayer3.setVisibility(View.INVISIBLE);
        tvPlayer3Name = (TextView) mActivity.findViewById(R.id.tvPlayer3Name);
        tvPlayer3Score = (TextView) mActivity.findViewById(R.id.tvPlayer3Score);
        imagePlayer3 = (ImageView) mActivity.findViewById(R.id.player3Image);
        layoutPlayer3OnTurn = mActivity.findViewById(R.id.layoutPlayer3OnTurn);

        layoutPlayer4 = (PercentRelativeLayout) mActivity.findViewById(R.id.layoutPlayer4);
        layoutPlayer4.setVisibility(View.INVISIBLE);
        tvPlayer4Name = (TextView) mActivity.findViewById(R.id.tvPlayer4Name);
        tvPlayer4Score = (TextView) mActivity.findViewById(R.id.tvPlayer4Score);
        imagePlayer4 = (ImageView) mActivity.findViewById(R.id.player4Image);
        layoutPlayer4OnTurn = mActivity.findViewById(R.id.layoutPlayer4OnTurn);
    }

    //region GuiUpdates

    public void init(Round currentRound, ArrayList<Player> statusOfPlayersEntities, String playerIdOnTurn, TurnBasedMatch match) {
        // The round string resource is formatted with the 1-based round number.
        tvRoundNumber.setText(mActivity.getString(R.string.round, currentRound.roundNumber));

        ArrayList<Participant> participantsOfGame = match.getParticipants();

        for (int i = 0; i < statusOfPlayersEntities.size(); i++) {
            Player player = statusOfPlayersEntities.get(i);

            // First set the score of the player
            TextView tvScore = getPlayerScoreView(i);
            // A player who has left shows a status text in place of a score.
            if (player.hasLeft) {
                tvScore.setText(mActivity.getString(R.string.statusHasLeft));
            } else {
                // Shows the player's score for this round, or 0 if the player has no score yet.
                tvScore.setText(String.valueOf(getPlayerScore(currentRound, player)));
            }

            if (!player.isAutomatch) {
                // dann versuchen den Namen des echten Spielers zu laden
                Participant participant = getParticipantById(participantsOfGame, match, player.playerId);
                // The participant is matched by participant id, which is used as the player id.
                if (participant == null) {
                    Log.e(TAG, "Participant not found by player id");
                } else {
                    // Player Name
                    TextView tvPlayerName = getPlayerNameView(i);
                    tvPlayerName.setText(participant.getDisplayName());

                    // Player Image
                    ImageView imagePlayer = getPlayerImageView(i);
                    loadParticipantImage(imagePlayer, participant);

                    // Only a real player found among the participants can get the on-turn frame; a
                    // placeholder never does.
                    if (player.playerId.equals(playerIdOnTurn)) {
                        tvCurrentPlayerScore = tvScore;
                        // Nur den aktuell am Zug befindlichen Spieler mit dem Rahmen unterlegen
                        getPlayerOnTurnLayout(i).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Dann den Namen in der Partie hinterlegen
                TextView tvPlayerName = getPlayerNameView(i);
                // A placeholder shows its own id, for example "Automatch_1", as its name.
                tvPlayerName.setText(player.playerId);
            }
        }

        // Im ladevorgang werden die Teilnehmer geladen. Dabei kann es passieren dass bereits Ergebnisse vorhanden sind
        // Man darf sie aber erst anzeigen wenn man sie in den Layouts befüllt hat
        for (int i = 0; i < statusOfPlayersEntities.size(); i++) {
            // The width is split equally among the players. For example, 3 players give 100/3 =
            // 33.33, stored as widthPercent 0.3333; 4 players give 0.25.
            double playerCount = statusOfPlayersEntities.size();
            double percentValue = (100 / playerCount);
            PercentRelativeLayout playerResultLayout = getPlayerLayout(i);
            ((PercentRelativeLayout.LayoutParams) playerResultLayout.getLayoutParams()).getPercentLayoutInfo().widthPercent = (float) percentValue / 100;
            getPlayerLayout(i).setVisibility(View.VISIBLE);

            // requestLayout is needed for the changed percentage to take effect.
            playerResultLayout.requestLayout();
        }
    }

    public void setCurrentPlayerScore(int newScore)
    {
        // Does nothing until init has found the player on turn.
        if (tvCurrentPlayerScore != null)
            tvCurrentPlayerScore.setText(String.valueOf(newScore));
    }

    private ImageView getPlayerImageView(int playerIndex) {
        switch (playerIndex) {
            case 0:
                return imagePlayer1;
            case 1:
                return imagePlayer2;
            case 2:
                return imagePlayer3;
            case 3:
                return imagePlayer4;
        }
        // Any index outside 0-3 falls back to the first slot's view, and the other getters below
        // behave the same way.
        return imagePlayer1;
    }

    private TextView getPlayerNameView(int playerIndex) {
        switch (playerIndex) {
            case 0:
                return tvPlayer1Name;
            case 1:
                return tvPlayer2Name;
            case 2:
                return tvPlayer3Name;
            case 3:
                return tvPlayer4Name;
        }
        return tvPlayer1Name;
    }

    private TextView getPlayerScoreView(int playerIndex) {
        switch (playerIndex) {
            case 0:
                return tvPlayer1Score;
            case 1:
                return tvPlayer2Score;
            case 2:
                return tvPlayer3Score;
            case 3:
                return tvPlayer4Score;
        }
        return tvPlayer1Score;
    }

    private PercentRelativeLayout getPlayerLayout(int playerIndex) {
        switch (playerIndex) {
            case 0:
                return layoutPlayer1;
            case 1:
                return layoutPlayer2;
            case 2:
                return layoutPlayer3;
            case 3:
                return layoutPlayer4;
        }
        return layoutPlayer1;
    }

    private View getPlayerOnTurnLayout(int playerIndex) {
        switch (playerIndex) {
            case 0:
                return layoutPlayer1OnTurn;
            case 1:
                return layoutPlayer2OnTurn;
            case 2:
                return layoutPlayer3OnTurn;
            case 3:
                return layoutPlayer4OnTurn;
        }
        return layoutPlayer1OnTurn;
    }

    /**
     * Returns 0 when the player has no score in this round.
     */
    private int getPlayerScore(Round round, Player p) {
        for (Score s :round.scores) {
            if (s.playerId.equals(p.playerId)) return s.score;
        }
        return 0;
    }

    //endregion


    // TODO: Move Helper methods into own class
    //region Helpers
    // Helpermethoden um den Zugriff auf die Bilder bzw. auf die Daten der Player zu vereinfachen
    private Participant getParticipantById(ArrayList<Participant> participantsOfGame, TurnBasedMatch match, String playerId) {
        // Returns null when no participant has the id.
        for (Participant p : participantsOfGame) {
            if (p.getParticipantId().equals(playerId)) return p;
        }
        return null;
    }

    private void loadParticipantImage(ImageView imageView, Participant participant) {
        String imageUrl = participant.getHiResImageUrl();
        // The high-resolution image is preferred and the icon is the fallback. An empty URL counts
        // as missing, and if both are missing nothing is loaded, so the view keeps its current
        // image.
        if (imageUrl == null || imageUrl.equals("")) {
            imageUrl = participant.getIconImageUrl();
        }
        if (imageUrl != null && !imageUrl.equals("")) {
            loadImageAsync(imageView, imageUrl);
        }
    }

    /**
     * The view is final so the anonymous callback can capture it.
     */
    private void loadImageAsync(final ImageView imageView, String imageUrl) {
        Ion.with(mActivity)
                .load(imageUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // On success the downloaded bitmap is shown; on failure the view is set to
                        // GONE so it takes up no space.
                        if (e == null) {
                            imageView.setImageBitmap(result);
                        } else {
                            Log.e(TAG, "Error loading logged on player image");
                            imageView.setVisibility(View.GONE);
                        }
                    }
                });
    }
    //endregion
}
