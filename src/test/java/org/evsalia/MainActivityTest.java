/*
 * Drives the dictionary screen against a local dictionary server, which is started from the word
 * list before each test and stopped after it. Searches run on a background thread and post their
 * result to the main looper, so each check first waits, through TestSupport.waitFor, until the
 * WebView has been handed data. Menu.FIRST + 1 adds a note and Menu.FIRST + 2 lists notes. The
 * notes app is faked by registering a package of a chosen version with Robolectric's package
 * manager.
 */
package org.evsalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// The path is relative to the working directory, so these tests expect to run from the
		// project root.
		server = TestSupport.startServer("stubs/words.txt");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static ShadowWebView definitionOf(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wvDefinition));
	}

	private static MainActivity search(String word) throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((EditText) activity.findViewById(R.id.searchText)).setText(word);
		activity.findViewById(R.id.searchButton).performClick();
		// The WebView's last loadDataWithBaseURL stays null until the posted result runs, so a
		// non-null value marks the end of the look-up.
		TestSupport.waitFor(() -> definitionOf(activity).getLastLoadDataWithBaseURL() != null);
		return activity;
	}

	@Test
	public void startsFromTheLauncherWithHomeSelected() throws Exception {
		// The launcher intent is resolved from the manifest, so this shows that MainActivity is
		// the entry point and EvsaLia the declared application.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("org.evsalia");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity instanceof MainActivity);
		assertTrue(activity.getApplication() instanceof EvsaLia);
		assertEquals(R.drawable.home_selected, TestSupport.drawableOf((ImageView) activity.findViewById(R.id.home)));
	}

	@Test
	public void searchShowsTheDefinitionAndRemembersTheWord() throws Exception {
		// The spaces around the word are trimmed before it is sent, remembered or shown. The
		// server wraps the word it received in bold before the meaning.
		MainActivity activity = search(" ice cream ");
		ShadowWebView.LoadDataWithBaseURL shown = definitionOf(activity).getLastLoadDataWithBaseURL();
		assertEquals("<b>ice cream</b><br>a sweet frozen food made of milk or cream", shown.data);
		assertEquals("text/html", shown.mimeType);
		EvsaLia evsaLia = (EvsaLia) activity.getApplication();
		assertEquals("ice cream", evsaLia.getLastWordSearched());
		assertEquals("ice cream", evsaLia.getWordsSearched().get(0));
	}

	@Test
	public void intentFromTheQuizLooksItsWordUp() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.setAction(QuizActivity.EVSALIA_INTENT_ACTION).putExtra(Intent.EXTRA_TEXT, "river");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("river", ((EditText) activity.findViewById(R.id.searchText)).getText().toString());
		TestSupport.waitFor(() -> definitionOf(activity).getLastLoadDataWithBaseURL() != null);
		assertTrue(definitionOf(activity).getLastLoadDataWithBaseURL().data.contains("a large natural stream"));
	}

	@Test
	public void unknownWordIsNamedAndBlankWordDoesNothing() throws Exception {
		MainActivity activity = search("zzyzx");
		// zzyzx is not in the list, so the server answers 404 and Dictionary returns the
		// word_not_found message naming it.
		assertEquals(activity.getString(R.string.word_not_found, "zzyzx"),
				definitionOf(activity).getLastLoadDataWithBaseURL().data);

		MainActivity blank = Robolectric.setupActivity(MainActivity.class);
		// The search box is empty, so searchWord returns before any thread starts: nothing is
		// loaded, and the application still holds zzyzx from the first search.
		blank.findViewById(R.id.searchButton).performClick();
		assertNull(definitionOf(blank).getLastLoadDataWithBaseURL());
		assertEquals("zzyzx", ((EvsaLia) blank.getApplication()).getLastWordSearched());
	}

	@Test
	public void stoppedServerShowsTheNetworkError() throws Exception {
		// With the port closed the connection fails with an IOException, which Dictionary turns
		// into the network error message.
		server.stop(0);
		MainActivity activity = search("apple");
		assertEquals(activity.getString(R.string.error_network_connection),
				definitionOf(activity).getLastLoadDataWithBaseURL().data);
	}

	private static void installNotes(int versionCode) {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.threebanana.notes";
		notes.versionCode = versionCode;
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = notes.packageName;
		// versionCode lets a test choose between an install that is accepted and one that is
		// outdated.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);
	}

	@Test
	public void notesGetTheShownDefinitionAndWord() throws Exception {
		installNotes(12);
		MainActivity activity = search("apple");
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		Intent note = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.threebanana.notes.NoteEditor.ACTION_GEONOTE", note.getAction());
		// The note carries the definition as plain text, with the word and the meaning on separate
		// lines, not the HTML shown in the WebView.
		assertArrayEquals("apple\nthe round fruit of a tree of the rose family".toCharArray(),
				note.getCharArrayExtra(Intent.EXTRA_TEXT));
		assertEquals("freedictionaryorg", note.getStringExtra("com.threebanana.notes.NoteEditor.EXTRA_NOTE_SOURCE"));

		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.threebanana.notes.Notes.ACTION_FILTER_NOTES", list.getAction());
		// The notes list is filtered by the shown word as a tag, so apple becomes #apple.
		assertEquals("#apple", list.getStringExtra("com.threebanana.notes.Notes.NOTE_FILTER_EXTRA"));
	}

	@Test
	public void notesMissingOldOrUnreachableShowTheirDialogs() throws Exception {
		MainActivity activity = search("apple");
		// With no notes package installed, the menu item opens the install dialog instead of
		// starting the note intent.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.install_notes_title), shadowOf(install).getTitle());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button's action reaches the activity only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("http://market.android.com/search?q=pname:com.threebanana.notes"),
				shadowOf(activity).getNextStartedActivity().getData());

		// Version 11 gets the upgrade dialog, while version 12 is accepted elsewhere in these
		// tests.
		installNotes(11);
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		assertEquals(activity.getString(R.string.upgrade_notes_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		installNotes(12);
		// checkActivities(true) makes startActivity throw when no activity matches the intent, as
		// here. So the add-note item must show the error dialog and start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(activity.getString(R.string.error_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
