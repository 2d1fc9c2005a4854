/*
 * A dialog built from a fixed layout with a title, a message, an optional loading image and up to
 * three buttons, configured through Builder. Builder collects the settings, and create writes them
 * into a fresh dialog's views and wires each shown button to dismiss the dialog and call the
 * matching listener method. After creation, updateMessage changes the text and startAnim spins the
 * loading image, which otherwise stays still.
 */
package com.dordator.peacock.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.R;

/**
 * 自定义对话框：标题、消息、最多三个按钮；isLoading时为等待框
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * Kept as fields so Builder.create, updateMessage and startAnim reach them without further
	 * lookups.
	 */
	private TextView tv_message;
	private ImageView iv_loading;

	public CustomAlertDialog(Context context) {
		super(context, R.style.dialog);
		// The layout must be set before findViewById, otherwise the lookups find no views.
		setContentView(R.layout.dialog_custom_alerat);
		tv_message = (TextView) findViewById(R.id.tv_message);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
	}

	public void updateMessage(String message) {
		tv_message.setText(message);
	}

	public void startAnim() {
		iv_loading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pb_default));
	}

	/**
	 * 按钮0回调positiveButtonClick，1回调neutralButtonClick，2回调negativeButtonClick
	 */
	public interface DialogButtonClickListener {
		void positiveButtonClick();

		void neutralButtonClick();

		void negativeButtonClick();
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private boolean isLoading;
		/**
		 * Dialogs can be dismissed with the back key unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;
		private String[] buttonNames;
		private DialogButtonClickListener listener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIsLoading(boolean isLoading) {
			this.isLoading = isLoading;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Names fill the buttons left to right; listener may be null, in which case a click only
		 * dismisses.
		 */
		public Builder addButton(String[] buttonNames, DialogButtonClickListener listener) {
			this.buttonNames = buttonNames;
			this.listener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context);
			dialog.setCancelable(cancelable);
			TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
			tv_title.setText(title);
			// An empty or null title hides the title row instead of showing a blank one.
			tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
			dialog.tv_message.setText(message);
			// Only visibility is set here; the image stays still until startAnim is called.
			dialog.iv_loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
			int[] ids = { R.id.bt_left, R.id.bt_mid, R.id.bt_right };
			for (int i = 0; i < ids.length; i++) {
				Button button = (Button) dialog.findViewById(ids[i]);
				// Buttons without a name are hidden: two names show left and middle and hide
				// right, and null names hide all three.
				if (buttonNames == null || i >= buttonNames.length) {
					button.setVisibility(View.GONE);
					continue;
				}
				// Copied into a final local so each anonymous listener keeps the index of its own
				// button.
				final int index = i;
				button.setText(buttonNames[i]);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismiss happens first, so every click closes the dialog even when there
						// is no listener.
						dialog.dismiss();
						if (listener == null) {
							return;
						}
						if (index == 0) {
							listener.positiveButtonClick();
						} else if (index == 1) {
							listener.neutralButtonClick();
						} else {
							// Only index 2 reaches here, since there are three buttons.
							listener.negativeButtonClick();
						}
					}
				});
			}
			return dialog;
		}
	}
}
