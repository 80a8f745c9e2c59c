package com.valleria.api;

import android.content.DialogInterface;

/**
 * OK button of Setup's licence alert: closes the alert.
 */
class OkClickListener implements DialogInterface.OnClickListener
{
	OkClickListener(Setup setup)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
