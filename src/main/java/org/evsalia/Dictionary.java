package org.evsalia;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads the dictionary server named by the setting R.string.dictionary_server. */
public class Dictionary {

	/** Returns the definition of the word as HTML, or a message naming the word if it is unknown. */
	public String getDefinition(Context context, String word) {
		return read(context, "define?word=" + Uri.encode(word), context.getString(R.string.word_not_found, word));
	}

	/** Returns a question as "question|option a|option b|option c|option d|letter of the right one". */
	public String getQuiz(Context context) {
		return read(context, "quiz", "");
	}

	/** Returns the server's answer to the path, notFound for a 404, or the network error message. */
	private String read(Context context, String path, String notFound) {
		try {
			URL url = new URL(context.getString(R.string.dictionary_server) + path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
					return notFound;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					text.append(line).append('\n');
				}
				return text.toString().trim();
			} finally {
				connection.disconnect();
			}
		} catch (IOException exception) {
			return context.getString(R.string.error_network_connection);
		}
	}
}
