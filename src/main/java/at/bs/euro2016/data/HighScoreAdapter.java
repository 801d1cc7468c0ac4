/*
 * Binds a list of ScoreEntry objects to rows of the highscore_item layout, reusing a recycled row
 * when one is given. Each row shows the name, a rank taken from the list position, the score, the
 * formatted date, and timer and joker icons chosen by scoremode.
 */
package at.bs.euro2016.data;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.bs.euro2016.R;
import at.bs.euro2016.util.Constants;

import java.util.List;

public class HighScoreAdapter extends ArrayAdapter<ScoreEntry> {

    private List<ScoreEntry> items;

    public HighScoreAdapter(Context context, int textViewResourceId, List<ScoreEntry> entries){
        super(context, textViewResourceId, entries);
        this.items = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.highscore_item, null);
        }

        // A null entry returns the row untouched, so a recycled row keeps showing its earlier
        // values.
        ScoreEntry entry = items.get(position);

        if (entry != null) {
            TextView highScoreName = (TextView) v.findViewById(R.id.textViewHighScoreName);
            // Each view is looked up and null-checked, so a layout lacking one of these ids just
            // skips that field.
            if(highScoreName != null){
                highScoreName.setText(entry.name);
            }

            TextView highScoreRank = (TextView) v.findViewById(R.id.textViewHighScoreRank);
            if(highScoreRank != null){
                // Rank follows list position, not score: position 0 shows "1.".
                highScoreRank.setText(String.valueOf(position + 1) + ".");
            }

            TextView highScoreScore = (TextView) v.findViewById(R.id.textViewHighScoreScore);
            if(highScoreScore != null){
                highScoreScore.setText(String.valueOf(entry.score));
            }

            TextView highScoreDate = (TextView) v.findViewById(R.id.textViewHighScoreDate);
            if(highScoreDate != null){
                highScoreDate.setText(DateFormat.format("dd. MMMM yyyy, kk:mm", entry.date));
            }

            ImageView highScoreTimer = (ImageView) v.findViewById(R.id.imageViewHighScoreTimer);
            if(highScoreTimer != null) {
                // The timer icon shows for the timer and both modes, and the joker icon below
                // shows for the joker and both modes; INVISIBLE rather than GONE keeps the hidden
                // icon's space in the row.
                if(entry.scoremode == Constants.ScoreOptionTimer || entry.scoremode == Constants.ScoreOptionBoth) {
                    highScoreTimer.setVisibility(View.VISIBLE);
                }
                else {
                    highScoreTimer.setVisibility(View.INVISIBLE);
                }
            }

            ImageView highScoreJoker = (ImageView) v.findViewById(R.id.imageViewHighScoreJoker);
            if(highScoreJoker != null){
                if(entry.scoremode == Constants.ScoreOptionJoker || entry.scoremode == Constants.ScoreOptionBoth){
                    highScoreJoker.setVisibility(View.VISIBLE);
                }
                else {
                    highScoreJoker.setVisibility(View.INVISIBLE);
                }

            }
        }

        return v;
    }
}
