package com.valleria.api;

import android.app.Dialog;
import android.view.View;

/**
 * OK button of Setup's licence information dialog: closes the dialog.
 */
class ButtonClickListener implements View.OnClickListener
{
	private final Dialog dialog;

	ButtonClickListener(Setup setup, Dialog dialog)
	{
		this.dialog = dialog;
	}

	public void onClick(View view)
	{
		dialog.dismiss();
	}
}
