/*
 * Runs a vocabulary quiz: a question word with four choices, fetched as one '|'-separated string
 * by a background thread, split into a list and put on screen by the UI thread through a Handler.
 * Tapping a choice scores it, colours the right and wrong choices, and at once starts fetching the
 * next question. A flag held false for four seconds makes the display poll, so the verdict stays
 * visible before the new question replaces it. On rotation, the raw question string, the result
 * and score texts and the answer icon pass to the new instance, which re-parses a kept question
 * instead of fetching.
 */
package org.evsalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.evsalia.view.ActionBar;

public class QuizActivity extends Activity{
	
	EvsaLia evsaLia;
    private QuizActivity instance;
    final String mimeType = "text/html";
	final String encoding = "utf-8";
	private TextView questionTextView;
	private ImageView questionIcon;
	private Button option1;
	private Button option2;
	private Button option3;
	private Button option4;
	private ImageButton option1Lookup;
	private ImageButton option2Lookup;
	private ImageButton option3Lookup;
	private ImageButton option4Lookup;
	private String rightAnswer;
	private TextView tvResult;
	private TextView tvScore;
	private ProgressBar quizLoadProgress;
	private ImageView answerIcon;
	
	private Dictionary dictionary=new Dictionary();
	private String lastQuestion;
	/**
	 * Tokens of the current question: index 0 is the word, 1 to 4 are the choices' texts, and 5 is
	 * the letter a to d of the right choice.
	 */
	private List<String> list=new ArrayList<String>();
	
	/**
	 * Static, so the score carries over when the activity is recreated or reopened within the same
	 * process.
	 */
	private static int numOfRightAnswers = 0;
	private static int numOfQuestions = 0;
	
	/**
	 * Gate read by updateDisplay: true lets a loaded question be shown. It turns false once a
	 * question is shown, and turns true again only when mUpdateQuizQuestion runs, four seconds
	 * after an answer.
	 */
	private boolean isQuizAnswerShowCompleted=true;
	
	/**
	 * Milliseconds that the verdict and colours stay on screen before the next question may
	 * replace them.
	 */
	private static final int QUIZ_ANSWER_WAIT_TIME = 4000;
	private Handler mHandlerQuizAnswer = new Handler();	
	
	static final String EVSALIA_INTENT_ACTION = "org.evsalia.MainActivity.ACTION_SEARCH";
		
	//Menus
	private static final int MENU_DICTIONARY = Menu.FIRST;
	private static final int MENU_HELP = Menu.FIRST + 1;
	
	//Dialogs
	private static final int DIALOG_HELP = 1;
	
	/**
	 * Posted after each answer; it ends the wait so that the polling in updateDisplay can show the
	 * question that was already fetched.
	 */
	private final Runnable mUpdateQuizQuestion = new Runnable() {
		public void run() {
			isQuizAnswerShowCompleted=true;
		}
	};
	
	private final Runnable mUpdateDisplayRunnable = new Runnable() {
		public void run() {
			// Shows nothing once this screen has been destroyed, say by a rotation.
			if (isDestroyed()) {
				return;
			}
			updateDisplay();
		}
	};
	
	/**
	 * Created on the UI thread while the activity is constructed, so runnables that the fetch
	 * thread posts to it run on the UI thread and may touch views.
	 */
	private final Handler mHandler = new Handler();
	
	private final Runnable mNetworkErrorRunnable = new Runnable() {
		public void run() {
			// Shows nothing once this screen has been destroyed, say by a rotation.
			if (isDestroyed()) {
				return;
			}
			// Runs on every failed fetch, together with the message in the result line and the
			// retry dialog.
			Toast.makeText(instance, R.string.error_network_connection, Toast.LENGTH_LONG).show();
			tvResult.setText(R.string.error_network_connection);
			displayErrorDialog();
		}
	};
	
	/** Shows the loaded question, or waits until the previous answer has been shown long enough. */
	private void updateDisplay() {
		if (isQuizAnswerShowCompleted) {
			setQuizLoad(false);
			enableOptions();
			try{	
				// A result with fewer than six tokens throws IndexOutOfBoundsException, which is
				// caught below. StringTokenizer drops empty fields, so w||b|c|d|a yields only five
				// tokens and also ends in the error dialog.
				String questionWord = list.get(0);
				questionTextView.setText(questionWord);
				option1.setText(list.get(1));
				option2.setText(list.get(2));
				option3.setText(list.get(3));
				option4.setText(list.get(4));
								
				// The last field holds a letter: for w|x|y|z|v|c the right choice is option3,
				// whose text is z.
				rightAnswer = list.get(5).trim();
				isQuizAnswerShowCompleted=false;
			}catch (Exception exception) {
				disableOptions();
				displayErrorDialog();
			}	
		} else {
			// Polls every 200 ms until the four-second wait after the last answer has run out.
			mHandler.postDelayed(mUpdateDisplayRunnable, 200);
		}
	}
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        instance=this;
        
        evsaLia = (EvsaLia)getApplication();
		
		//Set the Quiz Layout
        setContentView(R.layout.quiz);
        
      //Set the action bar
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.initializeActionBar(this);
		
		questionIcon = (ImageView) findViewById(R.id.questionIcon);
		questionTextView = (TextView) findViewById(R.id.wvQuestion);
		quizLoadProgress = (ProgressBar) findViewById(R.id.quizLoadProgress);
		
		option1 = (Button) findViewById(R.id.option1);
		option2 = (Button) findViewById(R.id.option2);
		option3 = (Button) findViewById(R.id.option3);
		option4 = (Button) findViewById(R.id.option4);
		
		option1Lookup = (ImageButton) findViewById(R.id.option1Lookup);
		option2Lookup = (ImageButton) findViewById(R.id.option2Lookup);
		option3Lookup = (ImageButton) findViewById(R.id.option3Lookup);
		option4Lookup = (ImageButton) findViewById(R.id.option4Lookup);
		
		answerIcon = (ImageView) findViewById(R.id.answerIcon);
		tvResult = (TextView) findViewById(R.id.tvResult);
		tvScore = (TextView) findViewById(R.id.tvScore);
		
		option1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setResultText("a",option1);		
			}
		});
		
		option2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setResultText("b",option2);		
			}
		});
		
		option3.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setResultText("c",option3);		
			}
		});
		
		option4.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setResultText("d",option4);		
			}
		});
		
		questionIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				searchWord(questionTextView.getText().toString().trim());		
			}
		});
		
		option1Lookup.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				searchWord(option1.getText().toString().trim());		
			}
		});
		
		option2Lookup.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				searchWord(option2.getText().toString().trim());		
			}
		});
		
		option3Lookup.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				searchWord(option3.getText().toString().trim());		
			}
		});
		
		option4Lookup.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				searchWord(option4.getText().toString().trim());		
			}
		});
		
		// The choices stay disabled until updateDisplay has filled them and set rightAnswer, so
		// none can be tapped before a question is shown.
		disableOptions();
		Object data = getLastNonConfigurationInstance();
		if (data == null) {
			getQuizQuestion();
		} else {
			// Entries follow the order written in onRetainNonConfigurationInstance: question
			// string, result text, score text, then the answer icon only if one was set.
			List listResume = (List) data;
			String question = (String) listResume.get(0);
			tvResult.setText((String) listResume.get(1));
			tvScore.setText((String) listResume.get(2));
			if (listResume.size() > 3) {
				answerIcon.setImageDrawable((Drawable) listResume.get(3));
			}
			// Re-parses the retained question instead of fetching a new one, so a configuration
			// change keeps the same question on screen. None is retained before the first question
			// has loaded or once it has been answered, so a new one is fetched.
			if (question == null) {
				getQuizQuestion();
			} else {
				getQuizQuestion(question);
			}
		}
	}
	
	/**
	 * true swaps the progress bar in for the question text; false does the reverse.
	 */
	void setQuizLoad(boolean lookupMode) {
		if (lookupMode) {
			quizLoadProgress.setVisibility(View.VISIBLE);
			questionTextView.setVisibility(View.INVISIBLE);
		}else{
			quizLoadProgress.setVisibility(View.INVISIBLE);
			questionTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/** Called when the user taps an option. 
	 * Displays result text and shows the right and wrong answers with different color.
	 * Calls getQuizQuestion() to get a new question from the internet.
	 * */
	private void setResultText(String option,Button optButton) {
		String strResultText="";
		numOfQuestions++;
		// rightAnswer and option are both letters a to d. Both counters are updated before the
		// score text below is built from them.
		if(rightAnswer.equals(option)){
			numOfRightAnswers++;
			answerIcon.setImageResource(R.drawable.right);
			strResultText = "Correct! '"+questionTextView.getText().toString().trim()+"' means '"+optButton.getText().toString().trim()+"'";
			tvResult.setText(strResultText);
		}else{
			answerIcon.setImageResource(R.drawable.wrong);
			strResultText = "Incorrect! '"+questionTextView.getText().toString().trim()+"' means '"+ getRightAnswerText()+"', not '"+optButton.getText().toString().trim()+"'";
			tvResult.setText(strResultText);
		}
		
		// After three right answers out of five questions, it reads Correct Answers:3 and
		// Questions:5 on two lines.
		tvScore.setText("Correct Answers:"+numOfRightAnswers+"\nQuestions:"+numOfQuestions);
		
		// The right choice turns green in either case, and a wrong tap then turns the tapped
		// choice red. For example, right answer b with tap c gives option2 green and option3 red.
		if(rightAnswer.equals("a")){
			 option1.setTextColor(Color.GREEN);			
		}else if(rightAnswer.equals("b")){
			option2.setTextColor(Color.GREEN);
		}else if(rightAnswer.equals("c")){
			option3.setTextColor(Color.GREEN);
		}else if(rightAnswer.equals("d")){
			option4.setTextColor(Color.GREEN);
		}
		
		if(!rightAnswer.equals(option)){
			optButton.setTextColor(Color.RED);
		}
		
		disableOptions();
		// Cleared before the fetch so that a rotation before the next question arrives does not
		// bring back the answered one. The fetch thread sets it again when its result comes in.
		lastQuestion = null;
		getQuizQuestion();
		
		// Posted after the fetch has started, so the fetch overlaps the four-second display of the
		// verdict; the fetched question waits in updateDisplay until this runs.
		mHandlerQuizAnswer.postDelayed(mUpdateQuizQuestion, QUIZ_ANSWER_WAIT_TIME);
	}
	
	/** returns the right answer text. */
	private String getRightAnswerText(){
		// Stays empty if rightAnswer is none of a to d.
		String rightAnswerText="";
		if(rightAnswer.equals("a")){
			rightAnswerText = option1.getText().toString().trim();
		}else if(rightAnswer.equals("b")){
			rightAnswerText = option2.getText().toString().trim();
		}else if(rightAnswer.equals("c")){
			rightAnswerText = option3.getText().toString().trim();
		}else if(rightAnswer.equals("d")){
			rightAnswerText = option4.getText().toString().trim();
		}
		return rightAnswerText;
	}
	
	/** disable all the options. */
	private void disableOptions(){
		option1.setEnabled(false);
		option2.setEnabled(false);
		option3.setEnabled(false);
		option4.setEnabled(false);
	}
	
	/** enable all the options. 
	 * set the options text color to black.
	 * */
	private void enableOptions(){
		// Resetting to black clears the green and red left by the previous answer.
		option1.setTextColor(Color.BLACK);
		option2.setTextColor(Color.BLACK);
		option3.setTextColor(Color.BLACK);
		option4.setTextColor(Color.BLACK);
		
		option1.setEnabled(true);
		option2.setEnabled(true);
		option3.setEnabled(true);
		option4.setEnabled(true);
	}
	
	/** Loads a new quiz question on a background thread. */
	private final void getQuizQuestion() {	
		// Shows the progress bar in place of the question until updateDisplay hides it again.
		setQuizLoad(true);
		new Thread(new Runnable() {
			public void run() {				
				String result = dictionary.getQuiz(QuizActivity.this);
				// A result equal to the network error string is treated as a failed fetch; any
				// other text is parsed as a question.
				if( !result.equals(getString(R.string.error_network_connection))) {
					// Kept as the raw string so that onRetainNonConfigurationInstance can hand it
					// to a recreated activity, which parses it again.
					lastQuestion = result;
					list.clear();
					StringTokenizer st=new StringTokenizer(result,"|");
					while(st.hasMoreTokens()){
						String token=st.nextToken();
						list.add(token);
					}																			
					// Parsing happens here on the fetch thread; only the view updates are handed
					// to the UI thread.
					mHandler.post(mUpdateDisplayRunnable);
				} else {
					mHandler.post(mNetworkErrorRunnable);
				}
			}
		}).start();
	}
	
	/** Shows a previously loaded quiz question. */
	private final void getQuizQuestion(String question) {	
		// Runs on the UI thread with no fetch: the string is split just as a fetched one would be
		// and shown at once, since a new instance starts with the wait flag true.
		setQuizLoad(true); 
		lastQuestion = question;
		list.clear(); 
		StringTokenizer st=new StringTokenizer(question,"|");
		while(st.hasMoreTokens()){
			String token=st.nextToken();
			list.add(token);
		}																			
		updateDisplay();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_DICTIONARY, 0, getString(R.string.menu_dictionary));
        menu.add(0, MENU_HELP, 0, getString(R.string.menu_help));
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for any other item, so the platform can handle it.
        boolean handled = false;
        Intent intent;

        switch (item.getItemId()) {
            case MENU_DICTIONARY:
            	intent = new Intent(this, org.evsalia.MainActivity.class);
                startActivity(intent);
                handled = true;
                break;
            case MENU_HELP:
            	showDialog(DIALOG_HELP);
                handled = true;
                break;
        }
        return handled;
    }
	
	@Override
    public Object onRetainNonConfigurationInstance() {
		List<Object> listStore=new ArrayList<Object>();
		listStore.clear();
		// Index 0 is null when no question string is held, and onCreate answers that with a fresh
		// fetch.
		listStore.add(lastQuestion);
		listStore.add(tvResult.getText().toString());
		listStore.add(tvScore.getText().toString());
		// The icon is added only when set, which is why onCreate checks the list size before
		// reading index 3.
		if (answerIcon.getDrawable() != null) {
			listStore.add(answerIcon.getDrawable());
		}
        return listStore;
    }
	
	private final void searchWord(String word) {
		// A blank word, such as an empty question text before the first question loads, opens
		// nothing.
		if( word.trim().equals("")) {
		    return;
		}
		
		// MainActivity receives the word as EXTRA_TEXT under the search action, to look it up.
		Intent intent = new Intent(this, MainActivity.class);
    	intent.setAction(EVSALIA_INTENT_ACTION);
    	intent.putExtra(Intent.EXTRA_TEXT, word);
    	
    	try {
        	// A missing target is only logged, and the quiz stays on screen.
        	instance.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
        	exception.printStackTrace();
        }
	}
	
	/** displays the help dialog. */
	@Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for any id other than DIALOG_HELP.
        AlertDialog dialog = null;
        switch(id) {
            case DIALOG_HELP: 
            	dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.help_quiz_dialog_title)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
            	dialog.setMessage(getString(R.string.help_quiz_dialog_text));
            	break;
        }
        return dialog;
    }
	
	/** Displays the quiz error dialog.
	 * provide option to cancel or ok.
	 * cancel shows the Dictionary activity, ok again tries to load a new quiz from the internet.
	 * */
	private void displayErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.quiz_error_title);
		builder.setMessage(R.string.quiz_error_message);
		// Cancel leaves the quiz for the dictionary screen. OK starts another fetch, which shows
		// this dialog again if that fetch also fails.
		builder.setNegativeButton(R.string.quiz_error_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            	Intent intent = new Intent(QuizActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
		builder.setPositiveButton(R.string.quiz_error_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               getQuizQuestion();
            }
        });
		builder.show();
	}
}
