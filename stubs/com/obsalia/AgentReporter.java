// Stand-in for the analytics agent's reporter (outside code, an analytics service): sends nothing.
package com.obsalia;

import android.content.Context;

public final class AgentReporter {

	public static void sendActionLog(Context context, String key, String value) {
	}
}
