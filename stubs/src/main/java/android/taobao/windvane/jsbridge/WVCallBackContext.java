// Stand-in for the hybrid container's page callback: the container overrides what the page hears.
package android.taobao.windvane.jsbridge;

public class WVCallBackContext {
	/**
	 * Empty in this stub, so a result reaches nothing unless a subclass overrides it; in WindVane
	 * this passes the result to the page's JavaScript callback.
	 */
	public void success(String result) {
	}

	public void error(String result) {
	}
}
