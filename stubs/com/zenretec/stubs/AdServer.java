// Stand-in for the ZenreTec ad server, which cannot be had here: a small HTTP server on 127.0.0.1
// at a free port. It answers the SDK's paths from what its caller gives it (the init answer, the
// ads, served in turn with the request's request_id, the landing pages per ad network, a response
// code per path) and keeps each request's path and parameters. /banner.png serves stubs/banner.png.
package com.zenretec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdServer implements HttpHandler {

	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	private final HttpServer server;
	private String init = "{}";
	private final List<String> ads = new ArrayList<String>();
	private int nextAd;
	private final Map<String, String> landings = new HashMap<String, String>();
	private final Map<String, Integer> responseCodes = new HashMap<String, Integer>();
	private final List<Request> requests = new ArrayList<Request>();

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The body of /api/init. */
	public synchronized void setInit(String json) {
		init = json;
	}

	/** An ad for /api/ads.json; the ads are served in turn, 204 while there is none. */
	public synchronized void addAd(String json) {
		ads.add(json);
	}

	/** The body of /api/landing for one ad_network. */
	public synchronized void setLanding(String adNetwork, String json) {
		landings.put(adNetwork, json);
	}

	/** Answers a path with this code and no body from now on. */
	public synchronized void setResponseCode(String path, int code) {
		responseCodes.put(path, code);
	}

	public synchronized List<Request> getRequests() {
		return new ArrayList<Request>(requests);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int split = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
			}
		}
		requests.add(new Request(path, params));

		int code = 200;
		byte[] body = new byte[0];
		if (responseCodes.containsKey(path)) {
			code = responseCodes.get(path);
		} else if (path.equals("/api/init")) {
			body = init.getBytes("UTF-8");
		} else if (path.equals("/api/ads.json")) {
			if (ads.isEmpty()) {
				code = 204;
			} else {
				String ad = ads.get(nextAd++ % ads.size());
				body = ("{\"request_id\":\"" + params.get("request_id") + "\"," + ad.substring(ad.indexOf('{') + 1)).getBytes("UTF-8");
			}
		} else if (path.equals("/api/landing") && landings.containsKey(params.get("ad_network"))) {
			body = landings.get(params.get("ad_network")).getBytes("UTF-8");
		} else if (path.equals("/banner.png")) {
			body = Files.readAllBytes(Paths.get("stubs", "banner.png"));
		} else if (!path.equals("/api/events") && !path.equals("/api/install") && !path.equals("/api/stats")) {
			code = 404;
		}

		exchange.sendResponseHeaders(code, (code == 204 || body.length == 0) ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
