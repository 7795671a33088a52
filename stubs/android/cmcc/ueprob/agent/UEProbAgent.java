/*
 * Stand-in for the usage-statistics SDK (cmcc.ueprob.agent), which no registry serves. It records
 * nothing outside the app: the calls only keep the last screen and event in memory.
 */
package cmcc.ueprob.agent;

import android.content.Context;

public class UEProbAgent {
	private static String lastEvent;
	private static String userId;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
		lastEvent = event;
	}

	public static void onEvent(Context context, String event, String label, int value) {
		lastEvent = event + ":" + label;
	}

	public static void onUserID(Context context, String uid) {
		userId = uid;
	}
}
