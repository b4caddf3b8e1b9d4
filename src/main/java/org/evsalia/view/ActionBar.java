/*
 * Builds a navigation bar by inflating one layout into this frame, then wires its four icons so
 * that tapping one swaps it for a spinner and opens the matching screen. Construction only
 * inflates the layout. The icons are looked up through the hosting activity, so
 * initializeActionBar must be called after that activity's content, containing this bar, has been
 * set. That call also marks the current screen's icon with its selected drawable.
 */
package org.evsalia.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.evsalia.HistoryActivity;
import org.evsalia.ImagesActivity;
import org.evsalia.MainActivity;
import org.evsalia.R;
import org.evsalia.WikipediaActivity;

public class ActionBar extends FrameLayout {

	LayoutInflater inflater;
	View actionBarView;
	
	/**
	 * Used when the bar is declared in XML. Inflating with a null parent drops the layout root's
	 * own layout parameters, so the child gets this frame's default parameters when it is added.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarView = inflater.inflate(R.layout.actionbar, null);
		addView(actionBarView);
	}

	/**
	 * Same inflation as the XML constructor, for when the bar is created in code.
	 */
	public ActionBar(Context context) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionBarView = inflater.inflate(R.layout.actionbar, null);
		addView(actionBarView);
	}

	/**
	 * Views are found in the whole activity window rather than inside this bar. A missing id gives
	 * null, and the first setOnClickListener on it throws.
	 */
	public void initializeActionBar(final Activity activity) {
		final ImageView home = (ImageView) activity.findViewById(R.id.home);
		final ProgressBar homeProgress = (ProgressBar) activity.findViewById(R.id.homeProgress);
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE, unlike GONE, keeps the icon's space in the layout while the spinner
				// shows.
				home.setVisibility(View.INVISIBLE);
				homeProgress.setVisibility(View.VISIBLE);
				Intent intent = new Intent(activity, MainActivity.class);
				activity.startActivity(intent);
			}
		});

		final ImageView images = (ImageView) activity.findViewById(R.id.images);
		final ProgressBar imagesProgress = (ProgressBar) activity.findViewById(R.id.imagesProgress);
		images.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				images.setVisibility(View.INVISIBLE);
				imagesProgress.setVisibility(View.VISIBLE);
				Intent intent = new Intent(activity, ImagesActivity.class);
				activity.startActivity(intent);
			}
		});
		
		final ImageView wikipedia = (ImageView) activity.findViewById(R.id.wikipedia);
		final ProgressBar wikipediaProgress = (ProgressBar) activity.findViewById(R.id.wikipediaProgress);
		wikipedia.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wikipedia.setVisibility(View.INVISIBLE);
				wikipediaProgress.setVisibility(View.VISIBLE);
				Intent intent = new Intent(activity, WikipediaActivity.class);
				activity.startActivity(intent);
			}
		});

		final ImageView history = (ImageView) activity.findViewById(R.id.history);
		final ProgressBar historyProgress = (ProgressBar) activity.findViewById(R.id.historyProgress);
		history.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				history.setVisibility(View.INVISIBLE);
				historyProgress.setVisibility(View.VISIBLE);
				Intent intent = new Intent(activity, HistoryActivity.class);
				activity.startActivity(intent);
			}
		});

		
		// Only the first matching type gets highlighted. An activity of none of the four types
		// leaves every icon unselected.
		if (activity instanceof MainActivity) {
			home.setImageResource(R.drawable.home_selected);
		} else {
			if (activity instanceof ImagesActivity) {
				images.setImageResource(R.drawable.images_selected);
			} else
				if (activity instanceof WikipediaActivity) {
					wikipedia.setImageResource(R.drawable.wikipedia_selected);
				} else
					if (activity instanceof HistoryActivity) {
						history.setImageResource(R.drawable.history_selected);
					}
		}
	}
}
