/*
 * Progress dialog that replaces its content with a custom layout showing a text resource, and
 * stays open when touched outside. If inflating the layout runs out of memory, it dismisses itself
 * if showing.
 */
package com.brinedor.keyboard.emoji.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brinedor.emoji.keyboard.R;

public class LoadingDialog extends ProgressDialog {

	private int messageRes;

	private Context context;

	private TextView loadingText;

	private int loadState = 0;

	private int extra;

	public LoadingDialog(Context context, int messageRes, int extra) {
		super(context);
		this.context = context;
		this.messageRes = messageRes;

		this.extra = extra;

		setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			initView();
			updateText();
		} catch (OutOfMemoryError error) {


			// dismiss can throw IllegalArgumentException when the window is no longer attached;
			// this is caught and printed.
			try {
				if (this.isShowing()) {
					this.dismiss();
				}
			} catch (IllegalArgumentException e) {

				e.printStackTrace();

			}
		}
	}

	private void updateText() {

		loadingText.setText(messageRes);

	}




	private void initView() {
		setContentView(R.layout.progress_dialog);

		loadingText = (TextView) findViewById(R.id.loadingTv);

	}


}
