package org.evsalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import org.evsalia.view.ActionBar;

/** The dictionary screen: looks a word up on the dictionary server and shows its definition. */
public class MainActivity extends Activity {

	EvsaLia evsaLia;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	private EditText searchText;
	private WebView wvDefinition;
	private Dictionary dictionary = new Dictionary();
	private final Handler mHandler = new Handler();

	/** The word and definition on screen, null until a look-up has been shown. */
	private String shownWord;
	private String shownDefinition;

	//Menus
	private static final int MENU_QUIZ = Menu.FIRST;
	private static final int MENU_ADD_NOTE = Menu.FIRST + 1;
	private static final int MENU_NOTES = Menu.FIRST + 2;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		evsaLia = (EvsaLia) getApplication();
		setContentView(R.layout.main);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.initializeActionBar(this);

		searchText = (EditText) findViewById(R.id.searchText);
		wvDefinition = (WebView) findViewById(R.id.wvDefinition);
		Button searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				searchWord(searchText.getText().toString());
			}
		});

		// Started by the quiz or the history with a word: show it and look it up at once.
		Intent intent = getIntent();
		if (QuizActivity.EVSALIA_INTENT_ACTION.equals(intent.getAction())) {
			String word = intent.getStringExtra(Intent.EXTRA_TEXT);
			searchText.setText(word);
			searchWord(word);
		}
	}

	/** Looks the word up on a background thread and shows the result. Blank words do nothing. */
	private void searchWord(String text) {
		final String word = text.trim();
		if (word.equals("")) {
			return;
		}
		evsaLia.setLastWordSearched(word);
		new Thread(new Runnable() {
			public void run() {
				final String definition = dictionary.getDefinition(MainActivity.this, word);
				mHandler.post(new Runnable() {
					public void run() {
						shownWord = word;
						shownDefinition = definition;
						wvDefinition.loadDataWithBaseURL(null, definition, mimeType, encoding, null);
					}
				});
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_QUIZ, 0, getString(R.string.menu_quiz));
		menu.add(0, MENU_ADD_NOTE, 0, getString(R.string.menu_add_note));
		menu.add(0, MENU_NOTES, 0, getString(R.string.menu_notes));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_QUIZ:
				startActivity(new Intent(this, QuizActivity.class));
				return true;
			case MENU_ADD_NOTE:
				if (shownDefinition != null) {
					new SnapticNoteIntent(this).createNote(shownDefinition);
				}
				return true;
			case MENU_NOTES:
				if (shownWord != null) {
					new SnapticNoteIntent(this).listNotes(shownWord);
				}
				return true;
		}
		return false;
	}
}
