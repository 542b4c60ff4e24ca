// Stand-in for the hybrid container's calls back into the page.
package android.taobao.windvane.jsbridge;

public class WVCallJs {
	public static void callSuccess(Object jsContext, String result) {
		if (jsContext instanceof WVCallBackContext)
			((WVCallBackContext) jsContext).success(result);
	}

	public static void callFailure(Object jsContext, String result) {
		if (jsContext instanceof WVCallBackContext)
			((WVCallBackContext) jsContext).error(result);
	}
}
