// Stand-in for the MTOP client's request builder: sends over HTTP to the gateway named by mtop.gateway.
package mtopsdk.mtop.intf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopCacheEvent;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;

public class MtopBuilder {
	private final Mtop mtop;
	private final MtopRequest request;
	private final String ttid;
	private ProtocolEnum protocol = ProtocolEnum.HTTP;
	private MethodEnum method = MethodEnum.GET;
	private boolean useCache, useWua;
	private DefaultMtopCallback listener;

	MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
		this.mtop = mtop;
		this.request = request;
		this.ttid = ttid;
	}

	public void protocol(ProtocolEnum protocol) {
		this.protocol = protocol;
	}

	public void useCache() {
		useCache = true;
	}

	public void useWua() {
		useWua = true;
	}

	public void reqMethod(MethodEnum method) {
		this.method = method;
	}

	public void addListener(DefaultMtopCallback listener) {
		this.listener = listener;
	}

	public void asyncRequest() {
		new Thread(this::request).start();
	}

	private void request() {
		String key = request.apiName + "/" + request.version + "/" + request.data;
		MtopResponse response = mtop.cache.get(key);
		if (useCache && response != null && listener instanceof MtopCallback.MtopCacheListener)
			((MtopCallback.MtopCacheListener) listener).onCached(new MtopCacheEvent(response), null);
		String form = "data=" + encode(request.data) + "&ttid=" + encode(ttid) + "&needEcode=" + request.needEcode
				+ "&needSession=" + request.needSession + "&useWua=" + useWua
				+ "&sid=" + encode(request.needSession ? mtop.sid : null);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(protocol.name().toLowerCase() + "://"
					+ System.getProperty("mtop.gateway", "localhost:8080") + "/gw/" + encode(request.apiName) + "/"
					+ encode(request.version) + (method == MethodEnum.GET ? "?" + form : "")).openConnection();
			if (method == MethodEnum.POST) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			response = new MtopResponse(connection.getResponseCode(), connection.getInputStream().readAllBytes());
			if (useCache && response.isApiSuccess())
				mtop.cache.put(key, response);
		} catch (IOException e) {
			response = new MtopResponse(0, null);
		}
		if (listener != null)
			listener.onFinished(new MtopFinishEvent(response), null);
	}

	private static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
