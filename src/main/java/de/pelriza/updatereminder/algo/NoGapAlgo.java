/*
 * Strategy that allows the dialog on every call and keeps no state.
 */
package de.pelriza.updatereminder.algo;

public class NoGapAlgo implements IAlgo {

    @Override
    public boolean isDialogShowable() {
        return true;
    }

}
