/*
 * Stand-in for the AdMob ad service's AdManager: it only keeps whether ads may use the location.
 */
package com.admob.android.ads;

public class AdManager {

	static boolean allowUseOfLocation = false;

	public static void setAllowUseOfLocation(boolean allow) {
		allowUseOfLocation = allow;
	}
}
