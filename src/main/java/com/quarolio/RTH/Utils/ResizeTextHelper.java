/*
 * Opens a dialog fragment over a TextView so the user can pick its size with a seek bar.
 * showResizeTextDialog hands the view and its current pixel size to the fragment, and
 * onCreateDialog builds the label, preview and seek bar from them. While the dialog is open, the
 * listeners in package unnamed read the fragment's fields through its static accessors.
 */
package com.quarolio.RTH.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarolio.RTH.R;

import unnamed.DismissClickListener;
import unnamed.TextSizeApplyListener;
import unnamed.TextSizeSeekListener;

/**
 * Helper to let the user change the text size of a TextView with a dialog
 */
public class ResizeTextHelper {
	private static final String DIALOG_TAG = "ResizeTextDialog";

	/**
	 * Show the resize dialog for a text view
	 * 
	 * @param fragmentManager the fragment manager of the activity that shows the dialog
	 * @param textView the text view to resize; its size in px is kept as the original size
	 */
	public static void showResizeTextDialog(FragmentManager fragmentManager, TextView textView) {
		ResizeTextDialog dialog = new ResizeTextDialog();
		dialog.mOriginalTextView = textView;
		// getTextSize is in pixels, so this stores the raw px value. It is captured before show so
		// that onCreateDialog can convert it to dp.
		dialog.mOriginalTextSize = textView.getTextSize();
		dialog.show(fragmentManager, DIALOG_TAG);
	}

	/**
	 * Convert px to dp with the display density, e.g. 30px at density 2 gives 15dp
	 */
	public static float pxToDp(float px, Context context) {
		// A plain float division with no rounding; callers round the result as they need.
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Shows a size label, a preview of the text and a seek bar. Moving the seek bar resizes the
	 * preview and the original text view live (TextSizeSeekListener).
	 */
	public static class ResizeTextDialog extends DialogFragment {
		/**
		 * Set by showResizeTextDialog before the dialog is shown, and read by onCreateDialog, so
		 * the fragment must be created through that method.
		 */
		private TextView mOriginalTextView;
		/**
		 * Text size of the original view in px when the dialog was opened.
		 */
		private float mOriginalTextSize;
		/**
		 * Both are filled in onCreateDialog and are null before it runs.
		 */
		private TextView mSizeLabel;
		private TextView mPreviewTextView;

		/**
		 * Static accessors used by the listeners in package unnamed.
		 */
		public static TextView getSizeLabel(ResizeTextDialog dialog) {
			return dialog.mSizeLabel;
		}

		public static TextView getPreviewTextView(ResizeTextDialog dialog) {
			return dialog.mPreviewTextView;
		}

		public static TextView getOriginalTextView(ResizeTextDialog dialog) {
			return dialog.mOriginalTextView;
		}

		public static float getOriginalTextSize(ResizeTextDialog dialog) {
			return dialog.mOriginalTextSize;
		}

		/**
		 * The label and preview start at the view's size; the seek bar is offset by 5 (progress 0
		 * is 5dp), as in TextSizeSeekListener, and gets its listener after its progress is set, so
		 * opening the dialog does not resize the view. TextSizeApplyListener puts the original
		 * size back, so it answers Cancel; OK keeps the size the seek bar set.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_resize_text, null);
			mSizeLabel = (TextView) view.findViewById(R.id.size_label);
			mPreviewTextView = (TextView) view.findViewById(R.id.preview_text);
			SeekBar seekBar = (SeekBar) view.findViewById(R.id.size_seekbar);

			// For example, 45px at density 3 is 15dp, so the label reads 15dp and the seek bar
			// starts at progress 10.
			int sizeDp = Math.round(pxToDp(mOriginalTextSize, getActivity()));
			mSizeLabel.setText("Size : " + sizeDp + "dp");
			mPreviewTextView.setText(mOriginalTextView.getText());
			// Set in px, the unit of the stored size, so the preview matches the view exactly
			// rather than a rounded dp value.
			mPreviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize);
			seekBar.setProgress(sizeDp - 5);
			seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));

			return new AlertDialog.Builder(getActivity()).setView(view)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setNegativeButton(android.R.string.cancel, new TextSizeApplyListener(this))
					.create();
		}
	}
}
