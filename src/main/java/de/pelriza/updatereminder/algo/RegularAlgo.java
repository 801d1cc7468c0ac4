/*
 * Counts calls in the start_count preference, the same key DoubleGapAlgo uses, and allows the
 * dialog on every gap-th call.
 */
package de.pelriza.updatereminder.algo;

import android.content.Context;

import de.pelriza.updatereminder.util.PrefsTool;

public class RegularAlgo implements IAlgo {
    Context mContext;
    private int gap;

    @Override
    public boolean isDialogShowable() {
        int count = PrefsTool.getInteger(mContext, "start_count");
        PrefsTool.setInteger(mContext, "start_count", ++count);
        // With gap 3, calls 3, 6 and 9 return true; a gap of zero throws ArithmeticException here.
        int rest = count % gap;
        return rest == 0 ? true : false;
    }

    public RegularAlgo(Context context, int gap) {
        mContext = context;
        this.gap = gap;
    }
}
