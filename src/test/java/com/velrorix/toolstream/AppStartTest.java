/*
 * Checks that the app's launcher intent resolves to MainActivity and that this screen, once fully
 * set up, shows the username, password and PIN fields and the PIN label.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theLauncherOpensTheLoginScreenWithItsFields() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Reads the launcher from the package manager, so a manifest change of the launcher
		// activity fails here.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		// setup() runs the activity through create, start and resume, so the layout is in place
		// for the lookups below.
		Activity login = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		assertTrue(login.findViewById(R.id.username_edit_text) instanceof EditText);
		assertTrue(login.findViewById(R.id.password_edit_text) instanceof EditText);
		assertTrue(login.findViewById(R.id.pin_edit_text) instanceof EditText);
		assertTrue(login.findViewById(R.id.pin_label) instanceof TextView);
	}
}
