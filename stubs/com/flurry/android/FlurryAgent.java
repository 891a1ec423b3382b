/*
 * Stand-in for the Flurry analytics SDK: its service can't be reached here, and its served
 * versions lack onStartSession(Context, String). Sessions are neither recorded nor sent.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	/**
	 * Ignores the API key, which the real FlurryAgent uses to tie the started session to the app's
	 * analytics account.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
