package com.quarolio.RTH.Utils;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
		dialog.mOriginalTextSize = textView.getTextSize();
		dialog.show(fragmentManager, DIALOG_TAG);
	}

	/**
	 * Convert px to dp with the display density, e.g. 30px at density 2 gives 15dp
	 */
	public static float pxToDp(float px, Context context) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Shows a size label, a preview of the text and a seek bar. Moving the seek bar resizes the
	 * preview and the original text view live (TextSizeSeekListener); the apply button runs
	 * TextSizeApplyListener and the cancel button DismissClickListener.
	 * 
	 * The text view is held in a field and cannot be saved in the arguments, so a dialog restored
	 * by the framework (e.g. after rotation) closes itself.
	 */
	public static class ResizeTextDialog extends DialogFragment {
		private TextView mOriginalTextView;
		/**
		 * Text size of the original view in px when the dialog was opened.
		 */
		private float mOriginalTextSize;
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

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (mOriginalTextView == null) {
				// restored without its text view: nothing to resize
				dismissAllowingStateLoss();
				return null;
			}

			View view = inflater.inflate(R.layout.dialog_resize_text, container, false);
			mSizeLabel = (TextView) view.findViewById(R.id.size_label);
			mPreviewTextView = (TextView) view.findViewById(R.id.preview_text);
			SeekBar seekBar = (SeekBar) view.findViewById(R.id.size_seekbar);
			Button applyButton = (Button) view.findViewById(R.id.apply_button);
			Button cancelButton = (Button) view.findViewById(R.id.cancel_button);

			// The seek bar is offset by 5 (progress 0 is 5dp), as in TextSizeSeekListener.
			int sizeDp = Math.round(pxToDp(mOriginalTextSize, inflater.getContext()));
			mSizeLabel.setText("Size : " + sizeDp + "dp");
			mPreviewTextView.setText(mOriginalTextView.getText());
			mPreviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize);

			// The progress is set before the listener, so opening the dialog does not resize the
			// original view.
			seekBar.setProgress(Math.max(0, sizeDp - 5));
			seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));

			// TextSizeApplyListener puts the original size back, so it answers Cancel; Apply keeps
			// the size the seek bar set and only closes the dialog.
			final DialogInterface.OnClickListener applyListener = new TextSizeApplyListener(this);
			final DialogInterface.OnClickListener dismissListener = new DismissClickListener(this);
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickThrough(dismissListener, DialogInterface.BUTTON_POSITIVE);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickThrough(applyListener, DialogInterface.BUTTON_NEGATIVE);
				}
			});

			return view;
		}

		/**
		 * The layout buttons are plain Buttons, while the listeners are dialog button listeners,
		 * so the click is passed on with this fragment's dialog.
		 */
		private void clickThrough(DialogInterface.OnClickListener listener, int which) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				listener.onClick(dialog, which);
			} else {
				dismiss();
			}
		}
	}
}
