/*
 * Gives every test in the JVM one shared BackendStandIn server and helpers to talk to it. url()
 * starts the server lazily and publishes its address in the pelveno.backend property, and every
 * other helper calls it first. standin() calls the server's own routes and parses their replies.
 * register() and coach() use standin() to create coaches with fresh phone numbers, and coach()
 * also puts the token into the app's settings. send() and call() run the app's own request code
 * and block until its callback has fired.
 */
package com.android.pelveno;

import static org.junit.Assert.assertEquals;

import com.android.network.APICallBack;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import standin.server.BackendStandIn;

/**
 * One backend stand-in for the test JVM, on a free port. The app reads the property pelveno.backend when
 * NetworkRequest and UploadImgOrVidioRequest load, so it is set before any screen runs.
 */
public final class Backend {
	/**
	 * Null until the first url() call; url() is synchronized, so only one server is ever started.
	 */
	private static BackendStandIn server;
	/**
	 * A random offset in [0, 100000000) so that numbers differ between JVM runs, since the
	 * server's records outlive a single test.
	 */
	private static final int FIRST_PHONE = new Random().nextInt(100000000);
	/**
	 * Counts the numbers handed out so far; being atomic, two threads never get the same
	 * increment.
	 */
	private static final AtomicInteger phones = new AtomicInteger();

	private Backend() {
	}

	public static synchronized String url() {
		if (server == null) {
			try {
				// Port 0 asks for any free port; a start failure fails the test as an
				// AssertionError.
				server = BackendStandIn.start(0);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// Set only after the server has started, so the property always names a port that is
			// listening.
			System.setProperty("pelveno.backend", "http://127.0.0.1:" + server.port());
		}
		// Read back from the property on every call, so later calls return whatever address the
		// first call published.
		return System.getProperty("pelveno.backend");
	}

	/** Calls a route of the stand-in's own (r=standin/…), as the other people on the platform do. */
	public static JSONObject standin(String route, String... keysAndValues) {
		try {
			// The route goes under r=standin/ on the same app path the app uses. Keys are appended
			// raw and only the values are URL-encoded.
			StringBuilder q = new StringBuilder(url() + "/service/0/app/?r=standin/" + route);
			// Arguments are taken as key/value pairs. An odd count makes keysAndValues[i + 1]
			// throw, and the catch below turns that into an AssertionError.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				q.append('&').append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream; with a 4096-byte buffer it never returns 0 here,
			// so the loop stops only at the end.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body must be one JSON object; anything else fails the test through the
			// catch.
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A phone number nobody has used yet (the stand-in lives as long as the JVM). */
	public static String newPhone() {
		// The sum wraps at 100000000 and is zero-padded to eight digits after "139", so every
		// number has 11 digits. For example, an offset of 99999999 plus the first increment 1
		// gives 0, which formats as "13900000000".
		return String.format("139%08d", (FIRST_PHONE + phones.incrementAndGet()) % 100000000);
	}

	/** A coach the stand-in knows by a new phone number. */
	public static final class Coach {
		public final String phone;
		public final String token;
		public final String im;

		Coach(String phone, JSONObject reply) {
			this.phone = phone;
			try {
				// The reply must have data.accessToken and data.imAccount; if either is missing,
				// the AssertionError carries the whole reply text.
				token = reply.getJSONObject("data").getString("accessToken");
				im = reply.getJSONObject("data").getString("imAccount");
			} catch (JSONException e) {
				throw new AssertionError(reply.toString(), e);
			}
		}
	}

	/** Registers a coach with a new phone number and the password at the stand-in. */
	public static Coach register(String password) {
		String phone = newPhone();
		// The phone is picked before the call so the Coach keeps the same number the server
		// registered.
		return new Coach(phone, standin("register", "phoneNum", phone, "password", password));
	}

	/**
	 * A new coach (password secret1) whose token the app holds, as after a login on a device past the guide;
	 * examined by the staff with the given keys and values (e.g. "result", "pass") when any are given.
	 */
	public static Coach coach(String... examine) {
		Coach coach = register("secret1");
		// Saving the guide flag and the token makes the app start as a logged-in device that has
		// already seen the guide.
		SettingUtils settings = SettingUtils.getInstance(Screens.app());
		settings.saveValue("setting_guideflag", true);
		settings.saveValue("access_token", coach.token);
		if (examine.length > 0) {
			// Builds phoneNum and the coach's phone, then the caller's pairs, for the examine
			// route. For example, ("result", "pass") becomes [phoneNum, 139…, result, pass].
			String[] args = new String[examine.length + 2];
			args[0] = "phoneNum";
			args[1] = coach.phone;
			System.arraycopy(examine, 0, args, 2, examine.length);
			// A reply with no code reads as -1, so it fails just like a refusal.
			assertEquals(0, standin("examine", args).optInt("code", -1));
		}
		return coach;
	}

	/** Makes one call through the app's own NetworkRequest, signed as the app signs it; see send. */
	public static JSONObject call(Consumer<NetworkRequest> request) {
		// Each call gets a fresh NetworkRequest bound to the callback that send() creates.
		return send(cb -> request.accept(new NetworkRequest(cb)));
	}

	/**
	 * Sends one request through the app's own request classes, waits for its reply and returns it; the reply must
	 * be a success (code 0).
	 */
	public static JSONObject send(Consumer<APICallBack> request) {
		// Makes sure the server and the pelveno.backend property exist before the app's request
		// code runs.
		url();
		// A one-slot array, because the anonymous callback can only write into an effectively
		// final holder.
		String[] reply = new String[1];
		request.accept(new APICallBack() {
			public void apiOnSuccess(int key, String json) {
				reply[0] = json;
			}

			public void apiOnLoading(int key, long total, long current, boolean isUploading) {
			}

			public void apiOnFailure(int key, String message) {
				// A failure is turned into a code -1 reply so that the assertion below fails and
				// shows the failure message.
				reply[0] = "{\"code\":-1,\"message\":" + JSONObject.quote(message) + "}";
			}
		});
		// Polls until either callback has filled the slot, giving up after 5000 ms.
		Screens.waitFor("a reply", 5000, () -> reply[0] != null);
		try {
			JSONObject json = new JSONObject(reply[0]);
			// The raw reply is the assertion message, so a non-zero code shows the server's full
			// answer.
			assertEquals(reply[0], 0, json.getInt("code"));
			return json;
		} catch (JSONException e) {
			throw new AssertionError(reply[0], e);
		}
	}
}
