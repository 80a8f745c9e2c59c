package com.valleria.api;

import android.app.Dialog;

/**
 * Closes Setup's licence information dialog after a few seconds.
 */
class DismissThread extends Thread
{
	private static final long showTime = 3000;
	private final Dialog dialog;

	DismissThread(Setup setup, Dialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(showTime);
		}
		catch(InterruptedException e)
		{
		}
		dialog.dismiss();
	}
}
