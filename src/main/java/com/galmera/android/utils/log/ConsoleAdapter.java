/*
 * Sends log messages to Android's logcat, dropping null messages and any whose level is below the
 * threshold set at construction or by setLevel.
 */
package com.galmera.android.utils.log;

public class ConsoleAdapter implements LogAdapter 
{
	private int level;

	public ConsoleAdapter(int logLevel)
	{
		level = logLevel;
	}

	@Override
	public void setLevel(int newLevel)
	{
		level = newLevel;
	}

	@Override
	public void log(int msglevel, String type, String msg)
	{
		if (msg == null)
			return;

		if(msglevel < level)
			return;

		// Levels 40 and 50 both print through Log.e; any level other than the five listed here
		// prints nothing.
		if (msglevel == 10)
		{
			android.util.Log.d(type, msg);
		}
		else if (msglevel == 20)
		{
			android.util.Log.i(type, msg);
		}
		else if (msglevel == 30)
		{
			android.util.Log.w(type, msg);
		}
		else if (msglevel == 40)
		{ 
			android.util.Log.e(type, msg);
		}
		else if (msglevel == 50)
		{ 
			android.util.Log.e(type, msg);
		}
	}

}
