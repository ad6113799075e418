package com.android.pelveno;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.server.BackendStandIn;

/**
 * One backend stand-in for the test JVM, on a free port. The app reads the property pelveno.backend when
 * NetworkRequest and UploadImgOrVidioRequest load, so it is set before any screen runs.
 */
public final class Backend {
	private static BackendStandIn server;

	private Backend() {
	}

	public static synchronized String url() {
		if (server == null) {
			try {
				server = BackendStandIn.start(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			System.setProperty("pelveno.backend", "http://127.0.0.1:" + server.port());
		}
		return System.getProperty("pelveno.backend");
	}

	/** Calls a route of the stand-in's own (r=standin/…), as the other people on the platform do. */
	public static JSONObject standin(String route, String... keysAndValues) {
		try {
			StringBuilder q = new StringBuilder(url() + "/service/0/app/?r=standin/" + route);
			for (int i = 0; i < keysAndValues.length; i += 2) {
				q.append('&').append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
