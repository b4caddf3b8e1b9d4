package org.evsalia;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/** The application: remembers the words searched while the app runs. */
public class EvsaLia extends Application {

	private String lastWordSearched = "";
	private final List<String> wordsSearched = new ArrayList<String>();

	public String getLastWordSearched() {
		return lastWordSearched;
	}

	/** Makes the word the last one searched and moves it to the top of the history. */
	public void setLastWordSearched(String word) {
		lastWordSearched = word;
		wordsSearched.remove(word);
		wordsSearched.add(0, word);
	}

	/** The words searched so far, newest first, each once. */
	public List<String> getWordsSearched() {
		return wordsSearched;
	}
}
