/*
 * Decides on each call whether the reminder may show, keeping a call counter and a threshold in
 * preferences so that the gap between showings keeps growing.
 */
package de.pelriza.updatereminder.algo;

import android.content.Context;

import de.pelriza.updatereminder.util.PrefsTool;

public class DoubleGapAlgo implements IAlgo {
    private Context mContext;
    private int gap;

    @Override
    public boolean isDialogShowable() {
        int count = PrefsTool.getInteger(mContext, "start_count");
        PrefsTool.setInteger(mContext, "start_count", ++count);
        int limit = PrefsTool.getInteger(mContext, "limit");

        // A stored zero means there is no threshold yet, so the first threshold is gap.
        if (limit == 0) {
            limit = gap;
            PrefsTool.setInteger(mContext, "limit", limit);
        }
        // With gap 3, showings fall on counts 3, 9, 21 and 45, because each hit sets the threshold
        // to twice itself plus gap.
        if (count >= limit) {
            PrefsTool.setInteger(mContext, "limit", 2 * limit + gap);
            return true;
        } else {
            return false;
        }
    }

    public DoubleGapAlgo(Context context, int gap) {
        mContext = context;
        this.gap = gap;
    }
}
