package org.evsalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.evsalia.view.ActionBar;

/** Lists the words searched, newest first; a tap looks the word up again. */
public class HistoryActivity extends Activity {

	EvsaLia evsaLia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		evsaLia = (EvsaLia) getApplication();
		setContentView(R.layout.history);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.initializeActionBar(this);

		// A copy, so searches made later from another screen don't change the list under the view.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>(evsaLia.getWordsSearched()));
		ListView lvHistory = (ListView) findViewById(R.id.lvHistory);
		lvHistory.setAdapter(adapter);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HistoryActivity.this, MainActivity.class);
				intent.setAction(QuizActivity.EVSALIA_INTENT_ACTION);
				intent.putExtra(Intent.EXTRA_TEXT, adapter.getItem(position));
				startActivity(intent);
			}
		});
	}
}
