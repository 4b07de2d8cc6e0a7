/*
 * Owns a LogicThread that is created and started in the constructor and sits on hold until woken.
 * Subclasses override process() with the work for one pass. callProcess() wakes the thread for
 * that pass, and stopThread() or stopThreadWait() end it, the latter blocking until run() has
 * returned. Once it has ended, createThreadIfNeeded() builds and starts a replacement. Results
 * reach the owner through the listener via sendGameMessageToParent().
 */
package com.ixtavia.games.common;

import android.os.Handler;

/**
 * A class takes up the calculation responsibility in 
 * an independent thread.
 *
 **/
public class ThreadedGameEngine 
{
    private ThreadedGameEngine()
    {
    }

    public ThreadedGameEngine(Handler handler)
    {
        mHandler = handler;
        // The thread starts on hold, so fields a subclass sets in its own constructor are in place
        // before the first pass.
        createThread();
    }

    protected LogicThread mThread;
    protected Handler mHandler;
    protected OnGameMessageListener mGameMessageListener;
    public static final String EXIT_THREAD_MESSAGE = "EXIT_THREAD_MESSAGE";

    public void createThread()
    {
        mThread = new LogicThread(this);
        mThread.start();
    }

    /**
     * Runs on the calling thread, so when called from process() the listener runs on the logic
     * thread; with no listener the message is dropped and logged.
     */
    protected void sendGameMessageToParent(OnGameMessageListener.MESSAGE_TYPE msgType, Object data)
    {
        if(mGameMessageListener != null)
        {
            mGameMessageListener.onGameMessage(msgType, data);
        }
        else
        {
            LogEngine.logError(getClass().getName() 
                + " mGameMessageListener is null");
        }
    }

    public void setOnGameMessageListener(OnGameMessageListener listener)
    {
        mGameMessageListener = listener;
    }

    public LogicThread getThread()
    {
        return mThread;
    }

    /**
     * Empty here; a subclass puts one pass of work in it, run on the logic thread once per wake.
     */
    public void process()
    {
    }

    public void callProcess()
    {
        mThread.interruptThread();
    }

    public void stopThread()
    {
        mThread.stopThread();
    }

    public void stopThreadWait()
    {
        stopThread();
        try
        {
            // If this wait is interrupted it returns early, and the thread may still be running.
            mThread.join();
        }
        catch(InterruptedException e)
        {
            LogEngine.logDebug(getClass().getName() 
                + ".stopThreadWait " + e.getMessage());
        }
    }

    public void waitForThreadToDie()
    {
        try
        {
            getThread().join();
        }
        catch(Exception e)
        {
            LogEngine.logError(getClass().getName() + " thread join interrupted " 
                + e.getMessage());
        }

    }

    public void createThreadIfNeeded()
    {
        try
        {
            // Only a finished thread is replaced; a thread on hold or in the middle of a pass is
            // kept.
            if(mThread.getState() == Thread.State.TERMINATED)
            {
                createThread();
            }
        }
        catch(Exception e)
        {
            LogEngine.logError(getClass().getName() + ".createThreadIfNeeded() " 
                + e.getMessage());
        }
    }

    protected void onThreadStopping()
    {
        LogEngine.logMemoryThread(getClass().getName() + ".onThreadStopping");
        LogEngine.logMemoryGlobal(getClass().getName() + ".onThreadStopping");
        LogEngine.logMemoryInfo(getClass().getName() + ".onThreadStopping");
    }
}
