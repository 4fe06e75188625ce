/*
 * Stand-in for the youmi ad SDK: only the member the app calls, with no ad behaviour.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {

	public static void init(Context context, String appId, String appSecret, int requestInterval,
			boolean testMode) {
	}
}
