// Stand-in for the MTOP API gateway: echoes a request's data back, on the JDK's HTTP server.
package gateway;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MtopGateway {
	public static void main(String[] args) throws IOException {
		System.out.println("gateway on port " + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/", -1);
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String ret = path[2].isBlank() ? "FAIL_SYS_API_NOT_FOUNDED::API not found"
					: "true".equals(form.get("needEcode")) && form.getOrDefault("sid", "").isBlank()
							? "FAIL_SYS_SESSION_EXPIRED::session expired" : "SUCCESS::call succeeded";
			String data = ret.startsWith("SUCCESS") ? form.getOrDefault("data", "{}") : "{}";
			byte[] answer = ("{\"api\":" + quote(path[2]) + ",\"v\":" + quote(path[3]) + ",\"ret\":[" + quote(ret)
					+ "],\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
