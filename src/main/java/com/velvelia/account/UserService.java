package com.velvelia.account;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UserService {
	// The game's account server.
	public static String url = "http://localhost:8080/account";

	// Sends type ("login" or "register"), name and password to the account server. Returns null when
	// the server cannot be reached or does not answer in time.
	public static LoginResult check(String name, String password, String type) {
		try {
			String body = "type=" + URLEncoder.encode(type, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			JSONObject jo = new JSONObject(bytes.toString("UTF-8"));
			return new LoginResult(jo.getInt("res"), jo.optString("token", null));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
