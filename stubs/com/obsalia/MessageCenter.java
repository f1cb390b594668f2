// Stand-in for the analytics agent's message queue (outside code, an analytics service): it holds
// no messages, so ActionRunner ends at once and nothing is sent.
package com.obsalia;

import android.content.Context;

final class MessageCenter {
	static int labels;
	static long timeoutMs;

	static String nextMessage(Context context) {
		return "";
	}

	static boolean handleAction(Context context, String message) {
		return false;
	}

	static boolean handleEvent(Context context, String message, Object extra) {
		return false;
	}

	static boolean handleError(Context context, String message) {
		return false;
	}

	static boolean hasPending(Context context) {
		return false;
	}

	static void sendPending(Context context) {
	}
}
