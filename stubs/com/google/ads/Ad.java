// Stand-in for the ad network's SDK: no ad network is reached here.
package com.google.ads;

/**
 * What an ad listener is told about.
 */
public interface Ad
{
}
