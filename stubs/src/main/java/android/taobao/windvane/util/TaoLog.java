// Stand-in for the hybrid container's log, onto android.util.Log.
package android.taobao.windvane.util;

import android.util.Log;

public class TaoLog {
	public static boolean getLogStatus() {
		return true;
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
