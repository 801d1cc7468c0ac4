/*
 * Three selectable constants, matching by name the three IAlgo implementations.
 */
package de.pelriza.updatereminder.algo;

public enum AlgoType {
    NO_GAP_ALGO,
    REGULAR_ALGO,
    DOUBLE_GAP_ALGO
}
