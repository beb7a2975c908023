/*
 * Wraps an Android Dialog and leaves onChoice to subclasses; select forwards the given choice to
 * that dialog's onChoice unchanged.
 */
package app.choice;

import android.app.Dialog;

/**
 * A dialog offering a list of choices (ChoiceAdapter rows); picking another one than the
 * selected hands it to onChoice.
 */
public abstract class ChoiceDialog {
    public Dialog dialog;

    public abstract void onChoice(String choice);

    public static void select(ChoiceDialog dialog, String choice) {
        dialog.onChoice(choice);
    }
}
