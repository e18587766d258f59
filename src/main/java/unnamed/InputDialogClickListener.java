/*
 * Positive-button handler for a text input dialog; on click it reads the EditText's text and
 * passes it, with the dialog, to the callback's onPositive.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quarolio.RTH.Utils.DialogHelper;

/**
 * Dialog click listener that reads the current text of an input EditText
 * and forwards it to a {@link DialogHelper.OnSimpleInputDialogCallback}.
 */
public final class InputDialogClickListener implements DialogInterface.OnClickListener {
    final EditText input;
    final DialogHelper.OnSimpleInputDialogCallback callback;

    public InputDialogClickListener(EditText editText, DialogHelper.OnSimpleInputDialogCallback userInputDialogCallback) {
        this.input = editText;
        this.callback = userInputDialogCallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button wired to this listener reports as positive;
        // the text is read at click time, not when the listener is built.
        this.callback.onPositive(dialog, this.input.getText().toString());
    }
}
