/*
 * Two dialog style choices, matching by name the two dialog builders.
 */
package de.pelriza.updatereminder.dialog;

public enum UpdateDialogType {
    BASIC_DIALOG,
    IMAGE_DIALOG
}
