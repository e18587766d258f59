package com.quarolio.RTH.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import unnamed.InputDialogClickListener;
import unnamed.NoOpClickListener;
import android.content.DialogInterface;

/**
 * Helper class to create AlertDialog
 *
 */
public class DialogHelper {

	/**
	 * Show an alert dialog
	 * 
	 * @param context the activity context
	 * @param message the message to be displayed
	 * @param positiveTextId the text id of positive button
	 */
	public static AlertDialog showAlertDialog(Context context, String message, int positiveTextId) {
		// With no negative text, only the positive button is shown.
		return showAlertDialog(context, null, message, 
				context.getString(positiveTextId), null, null, null);
	}

	/**
	 * Show an alert dialog
	 * 
	 * @param context the activity context
	 * @param message the message to be displayed
	 * @param positiveTextId the text id of positive button
	 * @param positiveBtnListener listener for positive button is clicked
	 */
	public static AlertDialog showAlertDialog(Context context, String message, int positiveTextId,
											  OnClickListener positiveBtnListener) {
		return showAlertDialog(context, null, message, 
				context.getString(positiveTextId), null, positiveBtnListener, null);
	}

	/**
	 * Show an alert dialog
	 * 
	 * @param context the activity context
	 * @param message the message to be displayed
	 * @param positiveTextId the text id of positive button
	 * @param negativeTextId the text id of negative button
	 * @param positiveBtnListener the listener when positive button is clicked
	 * @param negativeBtnListener the listener when negative button is clicked
	 */
	public static AlertDialog showAlertDialog(Context context, String message,
			int positiveTextId, int negativeTextId, OnClickListener positiveBtnListener, 
			OnClickListener negativeBtnListener) {
		return showAlertDialog(context, null, message, context
				.getString(positiveTextId), context
				.getString(negativeTextId), positiveBtnListener,
				negativeBtnListener);
	}

	/**
	 * Show an alert dialog
	 * 
	 * @param context the activity context
	 * @param title the title of the dialog
	 * @param message the message to be displayed
	 * @param positiveTextId the text id of positive button
	 * @param negativeTextId the text id of negative button
	 * @param positiveBtnListener the listener when positive button is clicked
	 * @param negativeBtnListener the listener when negative button is clicked
	 */
	public static AlertDialog showAlertDialog(Context context, String title,
			String message, int positiveTextId, int negativeTextId,
			OnClickListener positiveBtnListener,
			OnClickListener negativeBtnListener) {
		return showAlertDialog(context, title, message, context
				.getString(positiveTextId), context
				.getString(negativeTextId), positiveBtnListener,
				negativeBtnListener);
	}

	/**
	 * Show an alert dialog
	 * 
	 * @param context the activity context
	 * @param title the title of the dialog
	 * @param message the message to be displayed
	 * @param positiveText the text of the positive button
	 * @param negativeText the text of the negative button
	 * @param positiveBtnListener the listener when positive button is clicked
	 * @param negativeBtnListener the listener when negative button is clicked
	 */
	public static AlertDialog showAlertDialog(Context context, String title,
			String message, String positiveText, String negativeText,
			OnClickListener positiveBtnListener,
			OnClickListener negativeBtnListener) {
		// The dialog cannot be dismissed by back or outside touch, so at least one button text
		// should be given.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// A null or empty button text leaves that button out entirely.
		if (!TextUtils.isEmpty(positiveText)) {
			builder.setPositiveButton(positiveText, positiveBtnListener);
		}
		if (!TextUtils.isEmpty(negativeText)) {
			builder.setNegativeButton(negativeText, negativeBtnListener);
		}
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// The message view exists only after show(), so it is centered here. If the view is
		// absent, the lookup returns null and the resulting exception is ignored.
		try {
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
		} catch (NullPointerException e) {
			
		}
		
		return alertDialog;
	}
	
	/**
	 * Shows a text field hinted "temp,humidity". OK hands the field and callback to
	 * InputDialogClickListener; Cancel does nothing.
	 */
	public static AlertDialog showSimpleInputDialog(Context context, String title, String message,
			final DialogHelper.OnSimpleInputDialogCallback listener) {
		final EditText et = new EditText(context);
		et.setHint("temp,humidity");
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(et)
				.setPositiveButton(
						android.R.string.ok,
						new InputDialogClickListener(et, listener))
				.setNegativeButton(android.R.string.cancel,
						new NoOpClickListener()).create();
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Callback for the OK button of showSimpleInputDialog.
	 */
	public abstract interface OnSimpleInputDialogCallback
	{
		/**
		 * Gets the dialog and the entered text.
		 */
		public abstract void onPositive(DialogInterface dialog, String input);
	}
}
