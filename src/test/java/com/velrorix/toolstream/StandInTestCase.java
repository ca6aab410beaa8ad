package com.velrorix.toolstream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.standin.StandInServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the web-service stand-in, started once in this JVM on
 * the port that web_api_url names and reseeded before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeepLoopjReplies.class)
public abstract class StandInTestCase {

	protected static final String DEVICE_ID = "test-device";
	private static StandInServer server;

	protected Application app;

	@Before
	public void startStandIn() {
		app = RuntimeEnvironment.getApplication();
		if (server == null)
			server = startWhenPortIsFree(Uri.parse(app.getString(R.string.web_api_url)).getPort());
		server.reset();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		ShadowAlertDialog.reset();
		KeepLoopjReplies.reset();
	}

	/** Another test run on this machine may hold the port until its JVM ends: wait for it. */
	private static StandInServer startWhenPortIsFree(int port) {
		long end = System.currentTimeMillis() + 30 * 60 * 1000;
		while (true) {
			try {
				return StandInServer.start(port);
			} catch (java.io.UncheckedIOException busy) {
				if (System.currentTimeMillis() > end)
					throw busy;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	protected static StandInServer server() {
		return server;
	}

	/** Sends one request to the stand-in, as the app would, and gives its JSON reply. */
	protected JSONObject call(String... keysAndValues) throws Exception {
		StringBuilder query = new StringBuilder("id=" + DEVICE_ID);
		for (int i = 0; i < keysAndValues.length; i += 2)
			query.append('&').append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(
				app.getString(R.string.web_api_url) + "?" + query).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Logs in on the stand-in and stores the session token the way MainActivity does. */
	protected String logIn(String username, String password) throws Exception {
		String token = call("task", "login", "user", username, "pass", password)
				.getJSONObject("data").getString("token");
		new User(app).setToken(token);
		return token;
	}

	/** Runs the main looper until the condition holds, so the app's web replies arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for half a second more, so that replies to requests already sent arrive. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for an alert dialog to show and gives it. */
	protected static AlertDialog waitForDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogMessage(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits for the activity to start another screen, and gives that intent. */
	protected static Intent waitForNextActivity(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Pauses and resumes the screen without stopping it, as a window that partly covers it does. */
	protected static void coverAndUncover(Activity activity) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
