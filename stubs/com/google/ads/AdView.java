// Stand-in for the ad network's SDK: no ad network is reached here.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * An empty banner of the given size. With no ad network, each load tells the listener that no ad
 * was received.
 */
public class AdView extends View implements Ad
{
    private final AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId)
    {
        super(activity);
        mAdSize = adSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(mAdSize.mWidth, mAdSize.mHeight);
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
        if(mAdListener != null)
        {
            mAdListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_AD_NETWORK);
        }
    }

    public void stopLoading()
    {
    }

    public void destroy()
    {
        mAdListener = null;
    }
}
