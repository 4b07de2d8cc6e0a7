// Stand-in for the ad network's SDK: no ad network is reached here.
package com.google.ads;

import java.util.Set;

/**
 * The settings of one ad request. With no ad network, nothing reads them.
 */
public class AdRequest
{
    /**
     * Why no ad came.
     */
    public enum ErrorCode
    {
        NO_AD_NETWORK
    }

    public void setTesting(boolean testing)
    {
    }

    public void setKeywords(Set<String> keywords)
    {
    }
}
