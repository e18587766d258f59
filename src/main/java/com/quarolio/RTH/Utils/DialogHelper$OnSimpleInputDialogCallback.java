package com.quarolio.RTH.Utils;

import android.content.DialogInterface;

/**
 * Callback for the OK button of showSimpleInputDialog.
 */
public abstract interface DialogHelper$OnSimpleInputDialogCallback
{
	/**
	 * Gets the dialog and the entered text.
	 */
	public abstract void onPositive(DialogInterface dialog, String input);
}
