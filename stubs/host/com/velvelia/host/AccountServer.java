// Stand-in for the game's account server: HTTP on 127.0.0.1 at a free port, accounts kept in memory.
// It takes the form fields type ("register" or "login"), name and password and answers
// {"res":code,"token":"..."} with the codes of AccountDialog. Each request is logged under the tag account-server.
package com.velvelia.host;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final HttpServer server;

	public AccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/account", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/account";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			form.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
		}
		String type = form.get("type"), name = form.get("name"), password = form.get("password");
		int res;
		if ("register".equals(type)) {
			res = passwords.putIfAbsent(name, password) == null ? 1 : 6;
		} else if (!passwords.containsKey(name)) {
			res = 7;
		} else {
			res = passwords.get(name).equals(password) ? 2 : 4;
		}
		String token = res == 1 || res == 2 ? UUID.randomUUID().toString() : "";
		Log.i("account-server", type + " " + name + ": " + res);
		byte[] body = ("{\"res\":" + res + ",\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
