/*
 * Drives the login screen, MainActivity, under Robolectric and checks both what it shows and what
 * the server side recorded. A test opens the screen and waits for the startup PIN check to set
 * pin_label, fills username, password and PIN, taps Sign in, then waits for the next started
 * activity or for a dialog. givePinToDevice runs first in the tests that need a stored PIN, which
 * turns the label to pin_login instead of pin_quick_access. Outcomes are cross-checked with
 * call(), whose JSON "status" must read "ok", and with server(), which exposes request lines and
 * the device's PIN.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velrorix.toolstream.models.User;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Issue 3: the login screen against the stand-in. */
public class LoginTest extends StandInTestCase {

	/** Opens the login screen and waits for the PIN check's answer to set the label. */
	private MainActivity open(int expectedLabel) {
		// The label is set later, by the answer to the PIN check, so reading it straight after
		// start would race that reply.
		MainActivity login = start(MainActivity.class);
		waitFor(() -> text(login, R.id.pin_label).equals(login.getString(expectedLabel)));
		return login;
	}

	/** Fills in the fields and taps Sign in. */
	private static void signIn(Activity login, String user, String pass, String pin) {
		((EditText) login.findViewById(R.id.username_edit_text)).setText(user);
		((EditText) login.findViewById(R.id.password_edit_text)).setText(pass);
		((EditText) login.findViewById(R.id.pin_edit_text)).setText(pin);
		// The button is found by its label text rather than by an id.
		viewWithText(login, R.string.signin_button).performClick();
	}

	/** The view showing the string (the first, if several). */
	static View viewWithText(Activity activity, int text) {
		// findViewsWithText fills this list, in view-tree order, with every view that matches the
		// string.
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		// Throws IndexOutOfBoundsException when no view shows the text, so a missing button fails
		// the test at this point.
		return found.get(0);
	}

	private void givePinToDevice(String pin) throws Exception {
		// A login call that carries a PIN; the tests that follow it expect the screen to read
		// pin_login, and the wrong-PIN test expects hasPin(DEVICE_ID) to turn false afterwards.
		call("task", "login", "user", "cardtrader", "pass", "card1234", "pin", pin);
	}

	@Test
	public void thePinLabelShowsCheckingThenWhatTheStartupAnswerSays() throws Exception {
		// Only create() runs here, so the label can be read before the activity starts and before
		// any reply can set it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity login = controller.get();
		assertEquals(login.getString(R.string.pin_checking), text(login, R.id.pin_label));
		// Starting, resuming and showing the activity lets the queued PIN check answer arrive.
		controller.start().resume().visible();
		waitFor(() -> text(login, R.id.pin_label).equals(login.getString(R.string.pin_quick_access)));

		givePinToDevice("1357");
		// A fresh screen, opened after the device has a PIN, must settle on pin_login.
		open(R.string.pin_login);
	}

	@Test
	public void usernamePasswordAndANewPinOpenHome() throws Exception {
		MainActivity login = open(R.string.pin_quick_access);
		signIn(login, "acctrader", "acct1234", "2468");

		assertEquals(HomeActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
		// The password went in the login's POST body: no request line that a log keeps holds it.
		assertTrue(server().requestLines().contains("POST /api"));
		// Checks every recorded request line, so the password may appear in none of them.
		assertFalse(server().requestLines().toString().contains("acct1234"));
		// After a successful sign-in all three fields are emptied.
		assertEquals("", text(login, R.id.username_edit_text));
		assertEquals("", text(login, R.id.password_edit_text));
		assertEquals("", text(login, R.id.pin_edit_text));
		String token = new User(login).getToken();
		// The token stored on the device must be accepted by the account task, and the new PIN
		// must log in by itself.
		assertEquals("ok", call("task", "account", "token", token).getString("status"));
		assertEquals("ok", call("task", "login", "pin", "2468").getString("status"));
	}

	@Test
	public void thePinAloneOpensHomeOnADeviceThatHasOne() throws Exception {
		givePinToDevice("2468");
		MainActivity login = open(R.string.pin_login);
		// Username and password stay empty, so only the PIN can authenticate.
		signIn(login, "", "", "2468");

		assertEquals(HomeActivity.class.getName(), waitForNextActivity(login).getComponent().getClassName());
		assertEquals("ok", call("task", "account", "token", new User(login).getToken()).getString("status"));
	}

	@Test
	public void aWrongPasswordShowsTheLoginProblemWithTheLookedUpMessage() {
		MainActivity login = open(R.string.pin_quick_access);
		signIn(login, "acctrader", "wrong", "");

		AlertDialog dialog = waitForDialog();
		assertEquals(login.getString(R.string.error_login_problem), String.valueOf(shadowOf(dialog).getTitle()));
		assertEquals(login.getString(R.string.Login_fail), dialogMessage(dialog));
		// A refused login stores no token and starts no activity.
		assertEquals("", new User(login).getToken());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongPinResetsTheDevicePinAndTheLabel() throws Exception {
		givePinToDevice("2468");
		MainActivity login = open(R.string.pin_login);
		signIn(login, "", "", "9999");

		AlertDialog dialog = waitForDialog();
		// The PIN failure message is Login_fail and error_pin_reset joined by " - ".
		assertEquals(login.getString(R.string.Login_fail) + " - " + login.getString(R.string.error_pin_reset),
				dialogMessage(dialog));
		// The wrong PIN clears the device's PIN on the server, and the label falls back to quick
		// access.
		assertEquals(login.getString(R.string.pin_quick_access), text(login, R.id.pin_label));
		assertFalse(server().hasPin(DEVICE_ID));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void becomeAStockistOpensTheWebsite() {
		MainActivity login = open(R.string.pin_quick_access);
		viewWithText(login, R.string.become_stockist_button).performClick();

		Intent intent = shadowOf(login).getNextStartedActivity();
		// The button opens the website as an ACTION_VIEW intent whose data is website_url.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(login.getString(R.string.website_url), intent.getDataString());
	}
}
