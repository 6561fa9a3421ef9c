/* Stand-in for the ad service's listener type (see AdView): no ad event is ever sent to it. */
package com.google.ads;

public interface AdListener {
}
