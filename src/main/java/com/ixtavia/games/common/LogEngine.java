package com.ixtavia.games.common;

import android.util.Log;

/**
 * A simple logging engine features are to
 * 1. sending log messages
 *
 **/
public class LogEngine 
{
    /**
     * Both tags are static, so setTag changes them for every later call from any class.
     */
    protected static String mTagError = "LOG_ENGINE_ERROR";
    protected static String mTagDebug = "LOG_ENGINE_DEBUG";

    /** 
     * Give Tags to this logger.
     *
     * @param String debug tag.
     * @param String error tag.
     *
     **/
    public static void setTag(String tagDebug, String tagError)
    {
        mTagError = tagError;
        mTagDebug = tagDebug;
    }

    /**
     * Logs the given message, if GameData.getDebugLevel() is above 0.
     * Equivalent to Log.e()
     *
     * @param String The message.
     *
     **/
    public static void logError(String message)
    {
        // Errors need a debug level above 0 and debug messages above 100, so a level from 1 to 100
        // logs errors only.
        if(GameData.getDebugLevel() > 0)
        {
            Log.e(mTagError, message);
        }
    }

    /**
     * Logs the given message, if GameData.getDebugLevel() is above 100.
     * Equivalent to Log.d()
     *
     * @param String The message.
     *
     **/
    public static void logDebug(String message)
    {
        if(GameData.getDebugLevel() > 100)
        {
            Log.d(mTagDebug, message);
        }
    }

    /**
     * These memory hooks have empty bodies, so callers such as onThreadStopping can call them at
     * no cost.
     */
    public static void logMemoryThread(String message)
    {
    }

    public static void logMemoryGlobal(String message)
    {
    }

    public static void logMemoryInfo(String message)
    {
    }

}
