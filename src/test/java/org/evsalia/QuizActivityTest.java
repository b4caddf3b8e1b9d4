/*
 * Drives the quiz screen against the local dictionary server, which answers each request with a
 * random word, four meanings in random order and the letter of the right one. Tests find the right
 * option by looking the shown word up in the same word list, then click, check the marks, the
 * score and the icon, and advance the main looper's clock to bring the next question. An enabled
 * first option is taken as the sign that a question has arrived.
 */
package org.evsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

	/**
	 * The four answer buttons in screen order, indexed 0 to 3 by the helpers below.
	 */
	private static final int[] OPTIONS = {R.id.option1, R.id.option2, R.id.option3, R.id.option4};
	private HttpServer server;

	@After
	public void stopServer() {
		// server stays null in tests that never start one, such as the one checking a missing
		// server.
		if (server != null) {
			server.stop(0);
		}
	}

	private static String text(QuizActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Button option(QuizActivity activity, int index) {
		return (Button) activity.findViewById(OPTIONS[index]);
	}

	/** Starts the quiz as the dictionary screen's menu does, and waits for its first question. */
	private ActivityController<QuizActivity> startQuiz() throws Exception {
		server = TestSupport.startServer("stubs/words.txt");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Menu.FIRST is the dictionary screen's quiz item, so building the quiz from the intent it
		// started checks that route as well.
		shadowOf(main).clickMenuItem(Menu.FIRST);
		ActivityController<QuizActivity> quiz =
				Robolectric.buildActivity(QuizActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		// The options stay disabled until a question has loaded, so waiting for the first one to
		// be enabled waits out the background fetch.
		TestSupport.waitFor(() -> option(quiz.get(), 0).isEnabled());
		return quiz;
	}

	/** The index of the option that holds the shown word's meaning in the word list. */
	private static int rightOption(QuizActivity activity) throws Exception {
		Map<String, String> meanings = new HashMap<String, String>();
		// Maps each word to its meaning from the same list the server reads. The question view
		// shows the word, so its meaning names the right button.
		for (String line : Files.readAllLines(Paths.get("stubs/words.txt"))) {
			meanings.put(line.split("=")[0], line.split("=")[1]);
		}
		String meaning = meanings.get(text(activity, R.id.wvQuestion));
		// The server always puts the word's own meaning among the four options, so the search ends
		// within indexes 0 to 3.
		for (int i = 0; ; i++) {
			if (option(activity, i).getText().toString().equals(meaning)) {
				return i;
			}
		}
	}

	@Test
	public void answersAreMarkedScoredAndKeptAcrossRotation() throws Exception {
		ActivityController<QuizActivity> quiz = startQuiz();
		QuizActivity activity = quiz.get();
		int right = rightOption(activity);
		option(activity, right).performClick();
		assertTrue(text(activity, R.id.tvResult).startsWith("Correct! '" + text(activity, R.id.wvQuestion) + "' means"));
		assertEquals(R.drawable.right, TestSupport.drawableOf((ImageView) activity.findViewById(R.id.answerIcon)));
		assertEquals(Color.GREEN, option(activity, right).getCurrentTextColor());
		assertEquals("Correct Answers:1\nQuestions:1", text(activity, R.id.tvScore));

		// The next question waits until the answer has been shown for 4 s.
		Thread.sleep(500);
		// Advancing the looper 3900 ms keeps the answer shown inside the 4 s wait, so the options
		// are still disabled. The next 300 ms passes the wait and the next fetch starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertFalse(option(activity, 0).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestSupport.waitFor(() -> option(activity, 0).isEnabled());

		right = rightOption(activity);
		// Any other index is a wrong answer; for example, right 3 gives (3 + 1) % 4 = 0.
		int wrong = (right + 1) % 4;
		option(activity, wrong).performClick();
		assertTrue(text(activity, R.id.tvResult).startsWith("Incorrect! '" + text(activity, R.id.wvQuestion) + "' means"));
		assertEquals(R.drawable.wrong, TestSupport.drawableOf((ImageView) activity.findViewById(R.id.answerIcon)));
		// A wrong answer marks the chosen button red and still shows the right one in green. The
		// score counts the question but not a correct answer.
		assertEquals(Color.GREEN, option(activity, right).getCurrentTextColor());
		assertEquals(Color.RED, option(activity, wrong).getCurrentTextColor());
		assertEquals("Correct Answers:1\nQuestions:2", text(activity, R.id.tvScore));

		// Once the next question shows, a configuration change keeps it, the result, the score and the icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		TestSupport.waitFor(() -> option(activity, 0).isEnabled());
		String question = text(activity, R.id.wvQuestion);
		String result = text(activity, R.id.tvResult);
		// recreate() destroys and rebuilds the activity as a configuration change would, so every
		// value checked must survive the rebuild.
		QuizActivity rotated = quiz.recreate().get();
		assertEquals(question, text(rotated, R.id.wvQuestion));
		assertEquals(option(activity, 3).getText().toString(), option(rotated, 3).getText().toString());
		assertEquals(result, text(rotated, R.id.tvResult));
		assertEquals("Correct Answers:1\nQuestions:2", text(rotated, R.id.tvScore));
		assertEquals(R.drawable.wrong, TestSupport.drawableOf((ImageView) rotated.findViewById(R.id.answerIcon)));
	}

	@Test
	public void noServerShowsTheNetworkErrorAndRetries() throws Exception {
		// No server is started here, so the fetch to the configured port fails.
		ActivityController<QuizActivity> quiz = Robolectric.buildActivity(QuizActivity.class).setup();
		String error = quiz.get().getString(R.string.error_network_connection);
		// The network error shows both as the result text and as a toast, and the options stay
		// disabled.
		TestSupport.waitFor(() -> text(quiz.get(), R.id.tvResult).equals(error));
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		assertFalse(option(quiz.get(), 0).isEnabled());

		// A rotation before any question has loaded fetches one; OK on the error dialog fetches again.
		QuizActivity activity = quiz.recreate().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server = TestSupport.startServer("stubs/words.txt");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> option(activity, 0).isEnabled());
	}

	@Test
	public void malformedQuestionShowsTheErrorDialog() throws Exception {
		Path wordList = Files.createTempFile("words", ".txt");
		// Four words with empty meanings, so every question carries empty option fields, which the
		// screen answers with its quiz error dialog.
		Files.write(wordList, "a=\nb=\nc=\nd=\n".getBytes());
		server = TestSupport.startServer(wordList.toString());
		QuizActivity activity = Robolectric.setupActivity(QuizActivity.class);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.quiz_error_title), shadowOf(dialog).getTitle());
		assertFalse(option(activity, 0).isEnabled());

		// OK fetches again: the same malformed question gives a new dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Each failed fetch opens a new dialog, so a change of the latest dialog shows that OK
		// fetched again.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);

		// The negative button leaves the quiz for the dictionary screen once the main looper
		// delivers the click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lookUpIconsSearchTheirWordInTheDictionary() throws Exception {
		QuizActivity activity = startQuiz().get();
		// The third option's look-up icon sends that button's text to the dictionary screen with
		// the quiz action.
		activity.findViewById(R.id.option3Lookup).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(QuizActivity.EVSALIA_INTENT_ACTION, intent.getAction());
		assertEquals(option(activity, 2).getText().toString(), intent.getStringExtra(Intent.EXTRA_TEXT));

		// The question icon looks up the question word itself.
		activity.findViewById(R.id.questionIcon).performClick();
		assertEquals(text(activity, R.id.wvQuestion), shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void menuOpensTheDictionaryAndHelp() throws Exception {
		QuizActivity activity = Robolectric.setupActivity(QuizActivity.class);
		shadowOf(activity).clickMenuItem(Menu.FIRST);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(Menu.FIRST + 1);
		assertEquals(activity.getString(R.string.help_quiz_dialog_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}
}
