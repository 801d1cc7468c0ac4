/*
 * Strategy contract: each call answers whether the update dialog should appear now.
 */
package de.pelriza.updatereminder.algo;

public interface IAlgo {
    boolean isDialogShowable();
}
