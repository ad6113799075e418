/*
 * Helpers the tests share to start activities from intents as the system would, drive their views,
 * and wait on the main looper with a deadline. waitFor is the core: nextStarted, pull and the
 * tests' own waits all poll through it, idling the looper between checks. Starting goes through
 * Robolectric's activity controller, and results pass between screens by hand with handBack.
 */
package com.android.pelveno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Starts screens the way Android does and waits for what they start or show. */
public final class Screens {
	static {
		// Runs once, when the class is first used, before any screen starts.
		Backend.url();
	}

	private Screens() {
	}

	public static Context app() {
		// The Robolectric application of the running test.
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher intent from the manifest, as the home screen sends it. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("no launcher activity in the manifest", intent);
		return start(intent);
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(app(), cls));
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name a component; its class is loaded by that name.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start and resume to a visible state.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) {
		// Wall-clock deadline; 5000 ms allows roughly 250 rounds of idle plus a 20 ms sleep.
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				// Checked after each idle, so work the looper just ran counts before the deadline
				// is tested.
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				// Sleeping lets other threads progress between rounds.
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			// Assertion errors from the condition pass through unchanged; checked exceptions are
			// wrapped.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity, long millis) {
		final Intent[] found = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in found for the
		// caller.
		waitFor("a started activity", millis, () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Clicks a view of the activity by id and idles the main looper. */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("view not found", v);
		v.performClick();
		// Idling runs what the click posted before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the caller the result the finished screen set, as Android does. */
	public static void handBack(Activity caller, Intent started, Activity finished) {
		// Only a finishing screen has a result to hand back.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	public static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The user's pull on the screen's refresh layout; returns once the reply has ended it. */
	public static void pull(Activity a, int id) throws Exception {
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(id);
		// The listener field is private, so it is read by reflection; a renamed field makes this
		// throw.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Refreshing is set first, so the wait below ends only once the screen's reply turns it
		// off.
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		waitFor("the refresh", 5000, () -> !refresh.isRefreshing());
	}

	/** Types the phone and password into the login screen and taps its login button. */
	public static void logIn(Activity login, String phone, String password) {
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_mima, password);
		click(login, R.id.sure_login);
	}

	/** Opens the login screen with the main screen's button and logs in there; returns the login screen. */
	public static Activity logInFrom(Activity main, String phone, String password) {
		click(main, R.id.loginbtn);
		Activity login = start(nextStarted(main, 1000));
		logIn(login, phone, password);
		return login;
	}

	/** Writes a real picture of the size: a PNG where the file's name ends in .png, else a JPEG. */
	public static File picture(File file, int w, int h) throws IOException {
		file.getParentFile().mkdirs();
		// Any name not ending in .png gets a JPEG.
		String format = file.getName().endsWith(".png") ? "png" : "jpg";
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}
}
