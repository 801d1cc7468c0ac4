/*
 * Names three algorithm choices; UpdateReminder imports its own, separate AlgoType instead.
 */
package de.pelriza.ratingreminder.type;

public enum AlgoType {
    NO_GAP_ALGO,
    REGULAR_ALGO,
    DOUBLE_GAP_ALGO
}
