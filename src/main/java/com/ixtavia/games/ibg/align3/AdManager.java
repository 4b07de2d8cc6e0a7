/*
 * Places a single banner AdView in a given layout and requests an ad with the unit ID from
 * getAdUnitID() and the keywords from getKeywords(). The manager is its own ad listener, and every
 * callback only logs. removeAd() detaches and destroys the banner, and destroy() also drops the
 * layout and activity. showAdIfNeeded() builds a new banner after either, filling in the layout
 * and activity only where they were cleared.
 */
package com.ixtavia.games.ibg.align3;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.ixtavia.games.common.LogEngine;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class AdManager implements AdListener
{
    RelativeLayout mLayout;
    Activity mActivity;
    private AdView mAdView;
    public AdManager(RelativeLayout layout, Activity activity)
    {
        mLayout = layout;
        mActivity = activity;
        initAd();
    }

    private void initAd()
    {
        // The null check keeps one banner per manager; a second call adds nothing until removeAd()
        // clears the field.
        if(mAdView == null)
        {
            mAdView = new AdView(mActivity, AdSize.BANNER, getAdUnitID());
            mLayout.addView(mAdView);
            AdRequest adRequest = new AdRequest(); 
            adRequest.setTesting(false); 
            adRequest.setKeywords(getKeywords()); 
            mAdView.setAdListener(this);
            mAdView.loadAd(adRequest);
        }
    }

    public void showAdIfNeeded(RelativeLayout layout, Activity activity)
    {
        // The arguments are used only when the fields are null, as after destroy(). Example: after
        // removeAd() alone, showAdIfNeeded(otherLayout, otherActivity) puts the new banner back in
        // the first layout.
        if(mLayout == null)
        {
            mLayout = layout;
        }
        if(mActivity == null)
        {
            mActivity = activity;
        }

        if(mAdView == null)
        {
            initAd();
        }
    }

    public void destroy()
    {
        // removeAd() must run first, as it needs mLayout to take the banner out.
        removeAd();
        mActivity = null;
        mLayout = null;
    }
    
    public void removeAd()
    {
        if(mAdView != null)
        {
            // Loading is stopped and the listener detached before the view is removed and
            // destroyed, so no further callbacks reach this manager.
            mAdView.stopLoading();
            mAdView.setAdListener(null);
            mLayout.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
    
	@Override
	public void onDismissScreen(Ad arg0) 
	{
		LogEngine.logDebug(getClass().getName() + ".onDismissScreen");
	}
	
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) 
	{
		// No retry is made; the banner view stays in the layout without an ad.
		LogEngine.logDebug(getClass().getName() 
		    + ".onFailedToReceiveAd " + arg1.toString());
	}

	@Override
	public void onLeaveApplication(Ad arg0) 
	{
		LogEngine.logDebug(getClass().getName() + ".onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad arg0) 
	{
		LogEngine.logDebug(getClass().getName() + ".onPresentScreen");
	}

	@Override
	public void onReceiveAd(Ad arg0) 
	{
		LogEngine.logDebug(getClass().getName() + ".onReceiveAd");
	}
	
	public static String getAdUnitID() 
	{
	    return "YOUR_AD_UNIT_ID";
	}

    public static Set<String> getKeywords()
    {
        // A new set is built on each call; being a HashSet, it keeps no order.
        Set<String> KeyWords = new HashSet<String>();

        KeyWords.add("india");
        KeyWords.add("culture");
        KeyWords.add("kerala");
        KeyWords.add("india tourism");
        KeyWords.add("kerala tourism");
        KeyWords.add("bollywood");
        KeyWords.add("traditional indian");
        KeyWords.add("traditional indian game");
        KeyWords.add("traditional indian board game");
        KeyWords.add("bharat");
        KeyWords.add("bharath");
        KeyWords.add("malayalam");
        KeyWords.add("karnataka tourism");
        KeyWords.add("rajasthan tourism");
        KeyWords.add("hindi movies");
        KeyWords.add("traditional dress");
        KeyWords.add("traditional game");
        KeyWords.add("traditional indian life");
        KeyWords.add("indian culture");
        KeyWords.add("hindustani");
        KeyWords.add("hindusthani");
        KeyWords.add("karnatic music");
        KeyWords.add("play game");
        KeyWords.add("indian flight tickets");
        KeyWords.add("indian life");
        KeyWords.add("yoga");
        KeyWords.add("ayurveda");
        KeyWords.add("surya namaskaram");
        KeyWords.add("hindu");
        KeyWords.add("hindu mithology");
        KeyWords.add("sare jahan se acha");
        KeyWords.add("hindusthan hamara");
        KeyWords.add("indian art");
        KeyWords.add("indian painter");
        KeyWords.add("traditional painting");
        KeyWords.add("indian mural");
        KeyWords.add("tic tac toe");
        KeyWords.add("indian tic tac toe");
        KeyWords.add("village game");
        KeyWords.add("game");
        KeyWords.add("board game");
        KeyWords.add("board");

        return KeyWords;
    }

}
