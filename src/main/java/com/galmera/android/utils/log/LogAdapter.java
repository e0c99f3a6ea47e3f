package com.galmera.android.utils.log;

/**
 * Receives what Log sends: level 10 debug, 20 info, 30 warn, 40 error, 50 fault.
 */
public interface LogAdapter
{
    void setLevel(int newLevel);

    void log(int msglevel, String type, String msg);
}
