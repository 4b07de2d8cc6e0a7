// Stand-in for the ad network's SDK: no ad network is reached here.
package com.google.ads;

/**
 * The size of a banner, in pixels.
 */
public class AdSize
{
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }
}
