/*
 * Acts as the host app around the plug-in. It sets the global context and ttid, calls
 * WvMtopPlugin.init(), builds the plug-in by the name "MtopWVPlugin" and passes each request
 * string to its "send" action. Each answer is caught by a callback that tags it with its request
 * number. It then pumps the Robolectric main looper until every request has an answer or the wait
 * runs out. run() drives the same path from the system properties login and requests, and
 * LoginAdapter plays the app's login for requests that need a session.
 */
package com.taobao.windvane.mtop.plugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.intf.Mtop;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's part: the app sets up and registers the plug-in, the container hands it the page's requests. */
@RunWith(RobolectricTestRunner.class)
public class SendExample {

	@Test
	public void run() throws Exception {
		String login = System.getProperty("login", "");
		// A login property of "none" leaves no adapter and "fail" makes every login fail. Any
		// other value, including the empty default, gives a login that succeeds.
		WvMtopPlugin.wvAdapter = login.equals("none") ? null : new LoginAdapter(login.equals("fail"));
		// Each element's toString() becomes one request. A JSON object element is sent as its JSON
		// text and a string element as the bare string, so ["not json"] sends the text not json.
		JSONArray requests = new JSONArray(System.getProperty("requests", "[]"));
		String[] params = new String[requests.length()];
		for (int i = 0; i < params.length; i++)
			params[i] = requests.get(i).toString();
		for (String answer : send(params))
			System.out.println(answer);
	}

	static List<String> send(String... requests) throws Exception {
		GlobalConfig.context = RuntimeEnvironment.getApplication();
		GlobalConfig.getInstance().setTtid("example");
		// init() must run before createPlugin, because the registry looks the name up and an
		// unregistered name gives null, which then throws.
		WvMtopPlugin.init();
		WVApiPlugin plugin = WVPluginManager.createPlugin("MtopWVPlugin");
		List<String> answers = new ArrayList<String>();
		for (int i = 1; i <= requests.length; i++) {
			// n is the 1-based position in the argument list. The list holds answers in the order
			// they arrive, so a line such as "2 success: ..." followed by "1 ..." would show
			// reordering.
			String n = i + " ";
			plugin.execute("send", requests[i - 1], new WVCallBackContext() {
				public void success(String result) {
					answers.add(n + "success: " + result);
				}

				public void error(String result) {
					answers.add(n + "failure: " + result);
				}
			});
		}
		// Idling runs whatever has been posted to the main looper, and the sleep lets other
		// threads make progress. After at most 300 rounds, about 6 s of sleep, it returns what it
		// has, so a missing answer gives a shorter list instead of a hang.
		for (int i = 0; i < 300 && answers.size() < requests.length; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		return answers;
	}

	static class LoginAdapter implements WvMtopAdapter {
		private final boolean fail;

		LoginAdapter(boolean fail) {
			this.fail = fail;
		}

		public long getTimestamp() {
			return System.currentTimeMillis();
		}

		/**
		 * Always an empty map, whatever the login outcome.
		 */
		public Map<String, String> getLoginInfo(Handler callback) {
			return new HashMap<String, String>();
		}

		public void login(Handler callback) {
			if (!fail)
				Mtop.instance(GlobalConfig.context).registerSession("example-session");
			callback.sendEmptyMessage(fail ? NOTIFY_FAIL : NOTIFY_SUCCESS);
		}
	}
}
