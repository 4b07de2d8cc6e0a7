/*
 * Runs a worker thread that waits on hold and, each time it is woken, does one pass of its parent
 * engine's process(). callProcess() and interruptThread() clear the hold flag and interrupt the
 * sleep, process() sets the hold again before each pass, and stopThread() clears the running flag
 * and wakes the thread. The loop then ends and the parent's onThreadStopping() runs on this
 * thread.
 */
package com.ixtavia.games.common;

public class LogicThread extends Thread
{
    ThreadedGameEngine mParent;
    // Running and on hold from the start, so a stopThread() or callProcess() made before run()
    // begins is kept.
    protected boolean mThreadRunning = true;
    protected boolean mThreadOnHold = true;

    LogicThread(ThreadedGameEngine parent)
    {
        mParent = parent;
    }

    public void stopThread()
    {
        setRunning(false);
        // The wake is needed here: with the hold flag cleared, goOnHold() returns and run() sees
        // the cleared running flag and leaves.
        interruptThread();
    }

    public void setRunning(boolean running)
    {
        mThreadRunning = running;
        LogEngine.logDebug("ViewThread.setRunning mThreadRunning " + mThreadRunning);
    }

    public void callProcess()
    {
        interruptThread();
    }

    @Override
    public void run()
    {    
        // A null parent is only logged; the loop still runs, and each wake then logs from
        // process() instead of doing a pass.
        if(mParent == null) 
        {
            LogEngine.logError(getClass().getName() + ".run() parent is null.");
        }
        
        while (true)
        { 
            goOnHold();
        
            if(!mThreadRunning) 
            {
                LogEngine.logDebug(getClass().getName() + ".mThreadRunning " + mThreadRunning 
                    + " break;");
                break;
            }

            process();
        }

        if(mParent != null)
        {
            mParent.onThreadStopping(); 
        }       
    }

    public void holdThread()
    {
        mThreadOnHold = true;
    }

    public void interruptThread()
    {
        LogEngine.logDebug(getClass().getName() + ".interruptThread");
        try 
        {
            mThreadOnHold = false;
            this.interrupt();
        }
        catch(Exception e) 
        {
            LogEngine.logError(getClass().getName() + ".interruptThread " + e.getMessage());
        }
    }

    private void goOnHold()
    {
        if (mThreadRunning) 
        {
            // The flag, not the interrupt, ends the wait: an interrupt only cuts a sleep short,
            // and the flag is checked again after each one-second sleep.
            while(mThreadOnHold) 
            {
                try 
                {
                    sleep(1000);
                }
                catch(InterruptedException e) 
                {
                    LogEngine.logDebug(getClass().getName() + "goOnHold " + 
                        "thread interrupted exception - expected.");
                }
            }
        }
    }

    private void process()
    {
        if( (mParent != null) && mThreadRunning && !mThreadOnHold) 
        {
            // The hold is set again before the pass, so a callProcess() during the pass gets a
            // pass of its own.
            holdThread();
            mParent.process();
        }
        else
        {
            LogEngine.logError(getClass().getName() + ".process()" 
                + " mParent: " + mParent
                + " mThreadRunning: " + mThreadRunning
                + " mThreadOnHold: " + mThreadOnHold);
        }
    }
}
