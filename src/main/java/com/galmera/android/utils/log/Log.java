/*
 * Static fan-out logger: debug, info, warn, error and fault pass levels 10, 20, 30, 40 and 50 to
 * every registered adapter in order, while both exception methods print straight to standard
 * output. The adapter list is shared by all callers.
 */
package com.galmera.android.utils.log;

import java.util.ArrayList;

public class Log
{
	private static ArrayList<LogAdapter> listAdapter = new ArrayList<LogAdapter>();

	public static void addAdapter(LogAdapter l)
	{
		if (l == null)
			return;

		// Adding an adapter of a class already registered replaces that one, and the new adapter
		// goes to the end of the list.
		for (int i = 0; i < listAdapter.size(); i++)
		{
			if (l.getClass() == listAdapter.get(i).getClass())
			{
				listAdapter.remove(i);
				break;
			}
		}

		listAdapter.add(l);
	}

	/**
	 * Removal matches by identity, not class; an unregistered adapter leaves the list unchanged.
	 */
	public static void removeAdapter(LogAdapter l)
	{
		for (int i = 0; i < listAdapter.size(); i++)
		{
			if (l == listAdapter.get(i))
			{
				listAdapter.remove(i);
				return;
			}
		}
	}
    
	public static void debug(String type, String msg) 
	{
		for (int i = 0; i < listAdapter.size(); i++)
		{
			listAdapter.get(i).log(10, type, msg);
		}
	}

	public static void error(String type, String msg)
	{
		for (int i = 0; i < listAdapter.size(); i++)
		{
			listAdapter.get(i).log(40, type, msg);
		}
	}

	public static void fault(String type, String msg)
	{
		for (int i = 0; i < listAdapter.size(); i++)
		{
			listAdapter.get(i).log(50, type, msg);
		}
	}

	public static void info(String type, String msg)
	{
		for (int i = 0; i < listAdapter.size(); i++)
		{
			listAdapter.get(i).log(20, type, msg);
		}
	}


	public static void exception(String msg)
	{
		if (msg != null)
			System.out.println(msg);
	}

	/**
	 * The stack trace is printed only when msg is non-null.
	 */
	public static void exception(String msg, Exception e) {
		if (msg != null){
			System.out.println(msg);
			e.printStackTrace();
		}
	}

	public static void warn(String type, String msg)
	{
		for (int i = 0; i < listAdapter.size(); i++)
		{
			listAdapter.get(i).log(30, type, msg);
		}
	}


}
