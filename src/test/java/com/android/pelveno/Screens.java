package com.android.pelveno;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Starts screens the way Android does and waits for what they start or show. */
public final class Screens {
	static {
		Backend.url();
	}

	private Screens() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The launcher intent from the manifest, as the home screen sends it. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull("no launcher activity in the manifest", intent);
		return start(intent);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity, long millis) {
		final Intent[] found = new Intent[1];
		waitFor("a started activity", millis, () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Clicks a view of the activity by id and idles the main looper. */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("view not found", v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
