/*
 * Stand-in for the waps ad SDK: only the members the app calls, with no ad behaviour.
 */
package com.waps;

import android.content.Context;

public class AppConnect {

	public static AppConnect getInstance(Context context) {
		return new AppConnect();
	}

	@Override
	public void finalize() {
	}
}
