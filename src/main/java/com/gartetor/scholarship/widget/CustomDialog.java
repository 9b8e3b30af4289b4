/*
 * Builds the app's themed dialogs from one fixed layout. The Builder's setters store the title,
 * the message, the button texts and the listeners, and return the builder so calls can be chained.
 * create then inflates R.layout.dialog, fills or hides each part, inflates the caller's layout
 * into the content group and sets the whole as the dialog's view. Button texts and visibility are
 * fixed when create runs. The click handlers read the builder's listener fields at click time, so
 * a listener set after create is the one called.
 */
package com.gartetor.scholarship.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gartetor.scholarship.R;

/**
 * The app's dialog: a title, a message, the caller's own content, and up to two buttons.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private CharSequence message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			// Takes a string resource id. getText keeps any styling of the resource, which is why
			// message is a CharSequence rather than a String.
			this.message = context.getText(message);
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * The negative button closes the dialog after its listener has run.
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * The view inflated from the layout given to create.
		 */
		public View getContentView() {
			// Null until create has run, and replaced by each later call to create.
			return contentView;
		}

		/**
		 * Builds the dialog with the layout contentLayout inflated below the message.
		 */
		public CustomDialog create(int contentLayout) {
			// Final so the button handlers below can hand this dialog to the caller's listener and
			// dismiss it.
			final CustomDialog dialog = new CustomDialog(context, R.style.Theme_CustomDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView tvMessage = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				tvMessage.setText(message);
			} else {
				// Without a message the view is GONE, so it takes no room instead of leaving a
				// blank line.
				tvMessage.setVisibility(View.GONE);
			}
			ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
			// Inflating against content without attaching lets the layout's root get layout params
			// suited to content; addView then attaches it once.
			contentView = LayoutInflater.from(context).inflate(contentLayout, content, false);
			content.addView(contentView);
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The positive button never closes the dialog by itself. The listener must
						// dismiss it when it should close, and with no listener a click does
						// nothing.
						if (positiveButtonClickListener != null) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						// Runs even when no listener was given, so a negative button with a null
						// listener is a plain close button.
						dialog.dismiss();
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}
			// Called last, once every part has been filled or hidden.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
