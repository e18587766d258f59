/*
 * Used where a dialog button needs a listener object but no action of its own.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
