/*
 * Draw loop for a ThreadedView. Each turn locks the holder's canvas, has the view draw into it
 * while synchronized on the holder, and posts it. The loop runs until the running flag is cleared,
 * then tells the view through onThreadStopping(). Of the constructor's arguments only the surface
 * holder is kept.
 */
package com.ixtavia.games.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.SurfaceHolder;

public class ViewThread extends Thread
{
    ThreadedView mParentView;
    SurfaceHolder mSurfaceHolder;
    // Running from the start, so a setRunning(false) made before run() begins ends the thread.
    boolean mThreadRunning = true;

    ViewThread(SurfaceHolder surfaceHolder, Context context, Handler handler)
    {
        mSurfaceHolder = surfaceHolder;
    }
    
    public void setView(ThreadedView threadedView)
    {
        mParentView = threadedView;
    }

    public void stopThread()
    {
        setRunning(false);
    }

    public void setRunning(boolean running)
    {
        mThreadRunning = running;
        LogEngine.logDebug("ViewThread.setRunning mThreadRunning " + mThreadRunning);
    }

    @Override
    public void run()
    {
        LogEngine.logDebug(getClass().getName() + ".run() mThreadRunning: " + mThreadRunning);

        if(mParentView == null) 
        {
            LogEngine.logError(getClass().getName() 
                + ".run() setView not called.");
        }

        
        // Frames follow one another with no pause; the flag is read once per turn, so a stop takes
        // effect after the current frame is posted.
        while (mThreadRunning) 
        {
            Canvas c = null;
            try 
            {
                // lockCanvas() returns null when the surface is not available; the frame is then
                // skipped and logged, and the loop goes on.
                c = mSurfaceHolder.lockCanvas(null);
                synchronized (mSurfaceHolder) 
                {
                    drawScreen(c);
                }
            } 
            finally 
            {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) 
                {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }

        LogEngine.logDebug("ViewThread.run mThreadRunning " + mThreadRunning + " break;");

        if(mParentView != null)
        {
            mParentView.onThreadStopping();
        }       
    }
    
    private void drawScreen(Canvas c)
    {
        // A null canvas also takes the else branch, so its log does not by itself mean setView()
        // was missed.
        if( (mParentView != null) && (c != null) ) 
        {
            mParentView.drawScreen(c);
        }
        else
        {
            LogEngine.logError(getClass().getName() 
                + ".drawScreen() setView not called.");
        }    
    }
}
