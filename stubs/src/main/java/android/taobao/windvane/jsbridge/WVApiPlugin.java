// Stand-in for the hybrid container's plug-in base class.
package android.taobao.windvane.jsbridge;

public abstract class WVApiPlugin {
	public abstract boolean execute(String action, String params, WVCallBackContext callback);

	public void onDestroy() {
	}
}
