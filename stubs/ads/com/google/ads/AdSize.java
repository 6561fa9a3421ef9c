/* Stand-in for the ad service's banner sizes (see AdView): BANNER is the 320x50 banner. */
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
