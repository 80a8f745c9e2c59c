package com.valleria.api;

import java.util.TimerTask;

/**
 * Runs when the printer has not answered in time, so that Setup's wait for a reply ends.
 */
class TimeoutTask extends TimerTask
{
	TimeoutTask(Setup setup)
	{
	}

	@Override
	public void run()
	{
		Setup.timedOut = true;
	}
}
