package com.lansatro.camera.db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Yes/no confirmation dialog. A button without a listener just dismisses the dialog; a button
 * with a listener runs only that listener, which then dismisses through getDialog().
 */
public class MyAlertDialog {
	private final AlertDialog dialog;
	private View.OnClickListener yesListener;
	private View.OnClickListener noListener;

	public MyAlertDialog(Context context, String message, String yesText, String noText) {
		dialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(yesText, null)
				.setNegativeButton(noText, null)
				.create();
	}

	public void setYesClickListener(View.OnClickListener listener) {
		yesListener = listener;
		// Set before show, a listener is read when show binds. Set while showing, the buttons are
		// bound again.
		if (dialog.isShowing()) bindButtons();
	}

	public void setNoClickListener(View.OnClickListener listener) {
		noListener = listener;
		if (dialog.isShowing()) bindButtons();
	}

	public void show() {
		dialog.show();
		bindButtons();
	}

	public Dialog getDialog() {
		return dialog;
	}

	/** The buttons exist only once the dialog is shown, so their listeners are set here. */
	private void bindButtons() {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener the dialog stays open until that listener dismisses it.
				if (yesListener != null) yesListener.onClick(v);
				else dialog.dismiss();
			}
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noListener != null) noListener.onClick(v);
				else dialog.dismiss();
			}
		});
	}
}
