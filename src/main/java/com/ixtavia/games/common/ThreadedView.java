/*
 * SurfaceView that hands its drawing to a ViewThread, which calls drawScreen(Canvas) in a loop;
 * subclasses override drawScreen to draw. The thread is created in the constructor but started
 * only from surfaceCreated(), and surfaceDestroyed() clears its running flag and joins it. Because
 * a finished Java thread cannot be started again, surfaceCreated() builds a fresh ViewThread when
 * the old one has terminated.
 */
package com.ixtavia.games.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A simple Animation view which can be used to perform 
 * tasks in another thread.
 *
 **/
public class ThreadedView extends SurfaceView implements SurfaceHolder.Callback
{
    private ViewThread mViewThread;
    private SurfaceHolder mSurfaceHolder;
    private Handler mHandler;
    protected OnGameMessageListener mGameMessageListener;

    public ThreadedView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        
        mSurfaceHolder = getHolder();

        // register our interest in hearing about changes to our surface
        mSurfaceHolder.addCallback(this);
        
        // create handler to process messages from the thread
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message m)
            {
            }
        };

        // Not started here; drawing begins once the surface exists.
        createThread();
    }

    public void createThread()
    {
        mViewThread = new ViewThread(mSurfaceHolder, getContext(), mHandler);
        mViewThread.setView(this);
    }

    /**
     * Called on the drawing thread with a locked, non-null canvas while the holder is synchronized
     * on.
     */
    public void drawScreen(Canvas c)
    {         
    }

    public ViewThread getThread()
    {
        return mViewThread;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
        LogEngine.logDebug("ThreadedView.surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        try
        {
            LogEngine.logDebug("ThreadedView.surfaceCreated");

            // Example: on first creation the thread is NEW and not alive, so the else branch
            // starts it; after a destroy and join it is TERMINATED, so a new one replaces it; a
            // thread still running is left alone.
            if(mViewThread.getState() == Thread.State.TERMINATED)
            {
                mSurfaceHolder = getHolder();
                mViewThread = new ViewThread(mSurfaceHolder, getContext(), mHandler);
                mViewThread.setView(this);
                mViewThread.start();
            }
            else if(!mViewThread.isAlive())
            {
                mViewThread.start();
            }
        }
        catch(Exception e)
        {
            // An IllegalThreadStateException from start() lands here and is only logged.
            LogEngine.logError("ThreadedView.surfaceCreated mViewThread.start() " 
                + e.getMessage());
            LogEngine.logDebug("ThreadedView.surfaceCreated mViewThread.getState() " 
                + mViewThread.getState());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        LogEngine.logDebug("ThreadedView.surfaceDestroyed");
        boolean retry = true;
        mViewThread.setRunning(false);
        // The surface must not be drawn on after this callback returns, so the join is retried
        // until it succeeds instead of giving up on an interrupt.
        while (retry) 
        {
            try 
            {
                mViewThread.join();
                retry = false;
            } 
            catch (InterruptedException e) 
            {
                LogEngine.logDebug("ThreadedView.surfaceDestroyed " + e.getMessage());
            }
        }    
    }

    public void stopDrawingThread()
    {
        // Only clears the running flag; call waitForThreadToDie() to block until the last frame is
        // posted.
        mViewThread.stopThread();
    }

    public void setGameMessageListener(OnGameMessageListener listener)
    {
        mGameMessageListener = listener;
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

    protected void onThreadStopping()
    {
        LogEngine.logMemoryThread(getClass().getName() + ".onThreadStopping");
        LogEngine.logMemoryGlobal(getClass().getName() + ".onThreadStopping");
        LogEngine.logMemoryInfo(getClass().getName() + ".onThreadStopping");
    }               
}
