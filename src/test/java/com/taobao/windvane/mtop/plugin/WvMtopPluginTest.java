/*
 * Checks the plug-in end to end through SendExample.send against a local MtopGateway, which echoes
 * a request's data back. Each test gets a fresh gateway on a free port, publishes it in the
 * mtop.gateway property read by MtopBuilder, and starts with no login adapter. Answers are
 * compared as exact strings, so both the numbering and the JSON field order matter. The cases
 * cover GET and POST, gateway and parameter errors, an unreadable body, cached answers against a
 * silent gateway, session login, and the order of queued answers.
 */
package com.taobao.windvane.mtop.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.sun.net.httpserver.HttpServer;

import gateway.MtopGateway;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

import mtopsdk.mtop.intf.Mtop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WvMtopPluginTest {
	/**
	 * The failure expected both when a request times out with no cached answer and when a session
	 * is needed but no login succeeds. Its code is "-1", not an HTTP status.
	 */
	private static final String HY_FAILED = "failure: {\"ret\":[\"HY_FAILED\"],\"code\":\"-1\"}";
	private HttpServer gateway;

	@Before
	public void startGateway() throws Exception {
		gateway = MtopGateway.start(0);
		// The property is JVM-wide, so tests that point it at another server mid-test depend on
		// this reset before the next test.
		System.setProperty("mtop.gateway", "localhost:" + gateway.getAddress().getPort());
		// The adapter is static, so without this a LoginAdapter set by one test would carry into
		// the next.
		WvMtopPlugin.wvAdapter = null;
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	/**
	 * For example, request("mtop.get", 5000, ",\"post\":1") gives
	 * {"api":"mtop.get","v":"1.0","timer":5000,"param":{"n":"mtop.get"},"post":1}. Because the
	 * gateway echoes the data, a data field of {"n":api} in the answer shows the param reached it.
	 */
	private static String request(String api, int timer, String more) {
		return "{\"api\":\"" + api + "\",\"v\":\"1.0\",\"timer\":" + timer + ",\"param\":{\"n\":\"" + api + "\"}" + more + "}";
	}

	private static String success(int n, String api) {
		return n + " success: {\"api\":\"" + api + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::call succeeded\"],\"data\":{\"n\":\""
				+ api + "\"},\"code\":\"200\"}";
	}

	@Test
	public void registeredPluginSendsGetAndPost() throws Exception {
		WvMtopPlugin.init();
		// Only "send" is handled, so any other action returns false.
		assertFalse(WVPluginManager.createPlugin("MtopWVPlugin").execute("call", "{}", new WVCallBackContext()));
		assertEquals(List.of(success(1, "mtop.get"), success(2, "mtop.post")),
				SendExample.send(request("mtop.get", 5000, ""), request("mtop.post", 5000, ",\"post\":1")));
	}

	@Test
	public void gatewayFailureAndBadParamsReachFailureCallback() throws Exception {
		String paramErr = "failure: {\"ret\":[\"HY_PARAM_ERR\"]}";
		// An empty api leaves the gateway's api path segment blank, which gives the not-found ret
		// with empty data and HTTP code 200. Text that is not JSON, and JSON with no api, both
		// fail with HY_PARAM_ERR and no code.
		assertEquals(List.of("1 failure: {\"api\":\"\",\"v\":\"1.0\",\"ret\":[\"FAIL_SYS_API_NOT_FOUNDED::API not found\"],"
				+ "\"data\":{},\"code\":\"200\"}", "2 " + paramErr, "3 " + paramErr),
				SendExample.send(request("", 5000, ""), "not json", "{\"v\":\"1.0\"}"));
		// Answers 200 with a body of exactly 8 bytes that is not JSON. The response then keeps its
		// network-error ret code, and each request fails with HY_FAILED carrying code "200".
		HttpServer notJson = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		notJson.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 8);
			exchange.getResponseBody().write("not json".getBytes());
			exchange.close();
		});
		notJson.start();
		System.setProperty("mtop.gateway", "localhost:" + notJson.getAddress().getPort());
		String badBody = "failure: {\"ret\":[\"HY_FAILED\"],\"code\":\"200\"}";
		assertEquals(List.of("1 " + badBody, "2 " + badBody),
				SendExample.send(request("mtop.a", 5000, ""), request("mtop.b", 5000, "")));
		notJson.stop(0);
	}

	@Test
	public void silentGatewayGivesCachedAnswerElseTimesOut() throws Exception {
		// This first call succeeds against the echoing gateway, and the later cached answer
		// depends on it having been stored under the same api, version and data.
		assertEquals(List.of(success(1, "mtop.cached")), SendExample.send(request("mtop.cached", 5000, "")));
		// A bare ServerSocket accepts connections but never replies, so requests hang until the
		// 300 ms timer. mtop.cached is still answered from the cache, while mtop.uncached times
		// out.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("mtop.gateway", "localhost:" + silent.getLocalPort());
			assertEquals(List.of(success(1, "mtop.cached"), "2 " + HY_FAILED),
					SendExample.send(request("mtop.cached", 300, ""), request("mtop.uncached", 300, "")));
		}
	}

	@Test
	public void sessionExpiredNeedsLogin() throws Exception {
		// Mtop is a singleton, so this clears any session left from an earlier test.
		Mtop.instance(null).registerSession(null);
		// ecode makes the gateway require a non-blank sid, so this request fails with session
		// expired until a login registers one.
		String login = request("mtop.login", 5000, ",\"ecode\":1");
		// With no adapter, the request needing the session fails while the plain one still
		// succeeds.
		assertEquals(List.of("1 " + HY_FAILED, success(2, "mtop.open")), SendExample.send(login, request("mtop.open", 5000, "")));
		WvMtopPlugin.wvAdapter = new SendExample.LoginAdapter(true);
		assertEquals(List.of("1 failure: {\"ret\":[\"ERR_SID_INVALID\"]}"), SendExample.send(login));
		WvMtopPlugin.wvAdapter = new SendExample.LoginAdapter(false);
		// After a successful login the request gets one answer, the success, with no failure
		// reported first.
		assertEquals(List.of(success(1, "mtop.login")), SendExample.send(login));
	}

	@Test
	public void queuedRequestsAnsweredInOrder() throws Exception {
		// The numbers are tagged at send time and the list is in arrival order, so this checks
		// that answers come back in the order the requests were sent.
		assertEquals(List.of(success(1, "mtop.q1"), success(2, "mtop.q2"), success(3, "mtop.q3")), SendExample.send(
				request("mtop.q1", 5000, ""), request("mtop.q2", 5000, ""), request("mtop.q3", 5000, "")));
	}
}
