package com.ixtavia.games.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Splash background view. initResources starts the splash timing: the banner timeout and then the
 * splash timeout reach the game message listener through the view's own message queue, so they
 * come on the UI thread whether or not a drawing surface exists.
 */
public class IxtaViaSplashScreenView extends ThreadedView
{
    private volatile boolean mInitCalled = false;

    private final Runnable mBannerTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            sendGameMessage(OnGameMessageListener.MESSAGE_TYPE.IXTAVIA_BANNER_TIMEOUT);
        }
    };

    private final Runnable mSplashTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            sendGameMessage(OnGameMessageListener.MESSAGE_TYPE.SPLASH_SCREEN_TIMEOUT);
        }
    };

    public IxtaViaSplashScreenView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Called again on resume: the pending timeouts are dropped first, so the timing restarts
     * rather than adding a second set of messages.
     */
    public void initResources(int width, int height)
    {
        stopDrawing();
        postDelayed(mBannerTimeout, GameData.getIxtaViaBannerIntervalMs());
        postDelayed(mSplashTimeout, GameData.getSplashScreenDurationMs());
        mInitCalled = true;
    }

    public void stopDrawing()
    {
        mInitCalled = false;
        removeCallbacks(mBannerTimeout);
        removeCallbacks(mSplashTimeout);
    }

    private void sendGameMessage(OnGameMessageListener.MESSAGE_TYPE msgType)
    {
        // The activity clears the listener once the menu is launched and on Back.
        if(mGameMessageListener != null)
        {
            mGameMessageListener.onGameMessage(msgType, null);
        }
    }

    @Override
    public void drawScreen(Canvas canvas)
    {
        try
        {
            Thread.sleep(20);
        }
        catch(Exception e)
        {
            LogEngine.logError(getClass().getName() + " exception Thread.sleep(20) " + e.getMessage());
        }

        if(mInitCalled)
        {
            canvas.drawRGB(255, 255, 255);
        }
    }
}
