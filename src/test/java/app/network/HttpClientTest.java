package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import app.common.MessageEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The client sends the JSON in the form field "json" and hands back the parsed reply, or null on failure. */
public class HttpClientTest {
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			String json = URLDecoder.decode(form.substring("json=".length()), "UTF-8");
			byte[] reply;
			try {
				reply = new JSONObject().put("got", new JSONObject(json).getString("msg")).toString().getBytes("UTF-8");
			} catch (org.json.JSONException e) {
				throw new java.io.IOException(e);
			}
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
		});
		server.createContext("/fail", exchange -> { exchange.sendResponseHeaders(500, -1); exchange.close(); });
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void userTextTravelsEncodedAndTheReplyIsParsed() throws Exception {
		String text = "Hi & 100% + é?";
		JSONObject reply = HttpClient.postJson(base + "/echo?", new JSONObject().put("msg", MessageEncoder.encode(text)));
		assertEquals(text, MessageEncoder.decode(reply.getString("got")));
	}

	@Test
	public void aFailedRequestGivesNull() throws Exception {
		assertNull(HttpClient.post(false, base + "/fail", new JSONObject()));
		assertNull(HttpClient.post(false, "http://127.0.0.1:1/none", new JSONObject()));
	}
}
