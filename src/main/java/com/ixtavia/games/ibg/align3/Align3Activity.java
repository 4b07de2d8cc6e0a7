/*
 * Splash-screen activity that shows the splash view sized to the display and listens to both its
 * touches and its game messages. The first touch-down or SPLASH_SCREEN_TIMEOUT opens MenuActivity
 * once, guarded by mMenuCreated, and IXTAVIA_BANNER_TIMEOUT flips the banner ViewFlipper. When the
 * activity resumes after the menu was opened, or is recreated from a state saved after that, it
 * finishes itself, so the splash is not shown again.
 */
package com.ixtavia.games.ibg.align3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.ixtavia.games.common.IxtaViaSplashScreenView;
import com.ixtavia.games.common.LogEngine;
import com.ixtavia.games.common.OnGameMessageListener;

public class Align3Activity extends Activity implements OnGameMessageListener, 
    View.OnTouchListener
{
    IxtaViaSplashScreenView mSplashScreenView;
    boolean mMenuCreated;
    private static final String MENU_CREATED = "MENU_CREATED";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

	    // finish() does not end this method, so the setup below still runs for this instance
	    // before it closes.
	    if(savedInstanceState != null)
	    {
	        boolean menuCreated = savedInstanceState.getBoolean(MENU_CREATED);
	        if(menuCreated)
	        {
	            finish();
	        }
	    }

        setContentView(R.layout.splash_screen);

		final Display display
			= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Full display size in pixels, handed to the splash view through initResources().
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
   
        mSplashScreenView = (IxtaViaSplashScreenView)findViewById(R.id.splash_view);
        mSplashScreenView.setGameMessageListener(this);
        mSplashScreenView.setOnTouchListener(this);
        mSplashScreenView.initResources(screenWidth, screenHeight);
        // Cleared once setup is done, so the first timeout or touch can open the menu.
        mMenuCreated = false;

        // Use toast-style window animations
        final Window window = getWindow();
        if(window != null)
        {
            window.setWindowAnimations(android.R.style.Animation_Toast);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
                // Stop the splash screen before the default back handling
                mSplashScreenView.stopDrawing();
                // The join blocks the UI thread until the draw loop ends, and only then are the
                // listeners removed, so no touch or message reaches this activity afterwards.
                mSplashScreenView.stopDrawingThread();
			    mSplashScreenView.waitForThreadToDie();
                mSplashScreenView.setOnTouchListener(null);
                mSplashScreenView.setGameMessageListener(null);
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
	public boolean onGameMessage(MESSAGE_TYPE msgType, Object data) 
    {        
        boolean retval = false;

	    switch(msgType)
        {
            
            case SPLASH_SCREEN_TIMEOUT:
                // Example: a touch already opened the menu, so a later timeout skips this but
                // still reports the message handled.
                if(!mMenuCreated)
                {
                    createMenuActivity();
                }
            retval = true;
            break;

            case IXTAVIA_BANNER_TIMEOUT:
            final ViewFlipper flipper = ((ViewFlipper) this.findViewById(R.id.flipper));
            // The flipper may be absent from the current layout; the message is then ignored but
            // still reported as handled.
            if(flipper != null)
            {
                flipper.showNext();
            }
            retval = true;
            break;

            case CLICK_ON_A_PIECE_TO_SEE_POSSIBLE_MOVE:
            case NEXT_BEST_MOVE:
            case MAKE_AUTO_MOVE:
            case UPDATE_UI_ITEMS:
            case GAME_OVER:
            // Every other message type returns false.
            default:
            break;
        }   
        
        return retval;     
	}

	private void createMenuActivity()
	{
        Intent intent = new Intent();
        intent.setClassName("com.ixtavia.games.ibg.align3", 
            "com.ixtavia.games.ibg.align3.MenuActivity");
        try 
        {
            // Set before startActivity(), so a touch or timeout arriving meanwhile cannot open a
            // second menu.
            mMenuCreated = true;
            mSplashScreenView.setOnTouchListener(null);
            mSplashScreenView.setGameMessageListener(null);
            startActivity(intent);
        } 
        catch (Exception ex) 
        {
            LogEngine.logError("Arrows.Runnable.run startActivity() " + ex.getMessage());
        }
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
    }

	@Override
	public void onResume()
	{
		super.onResume();
		
        // Coming back from the menu closes the splash. Otherwise the view is sized again on each
        // resume, which at first start repeats the call already made in onCreate().
        if(mMenuCreated)
        {
            finish();
        }
        else
        {
            final Display display
                = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
       
            mSplashScreenView.initResources(screenWidth, screenHeight);
        }
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(!mMenuCreated)
            {
                createMenuActivity();
            }
        }
        // Returning true consumes the gesture, so the view keeps getting its later events.
        return true;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate() so a recreated instance closes if the menu was already opened.
        outState.putBoolean(MENU_CREATED, mMenuCreated);
    }

}
