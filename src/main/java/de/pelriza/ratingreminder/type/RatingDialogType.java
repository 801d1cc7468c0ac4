/*
 * Names two rating dialog styles, a basic one and one with an image.
 */
package de.pelriza.ratingreminder.type;

public enum RatingDialogType {
    BASIC_DIALOG,
    IMAGE_DIALOG
}
