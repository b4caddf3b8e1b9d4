/*
 * Checks the shared action bar on the four screens, and the two screens that browse the last word
 * searched. Each test starts activities through Robolectric and reads the results from shadows:
 * the drawable an icon was made from, the next started intent, and the URL a WebView was last
 * asked to load. Page loads are driven by calling the WebView's client by hand, because the
 * shadowed WebView fetches nothing.
 */
package org.evsalia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	/**
	 * The four arrays run in parallel and share one order, home, images, wiki, history. Index i
	 * names one icon, its spinner, its two drawables and the screen it opens.
	 */
	private static final int[] ICONS = {R.id.home, R.id.images, R.id.wikipedia, R.id.history};
	private static final int[] SPINNERS = {R.id.homeProgress, R.id.imagesProgress, R.id.wikipediaProgress, R.id.historyProgress};
	private static final int[] SELECTED = {R.drawable.home_selected, R.drawable.images_selected,
			R.drawable.wikipedia_selected, R.drawable.history_selected};
	private static final int[] UNSELECTED = {R.drawable.home, R.drawable.images, R.drawable.wikipedia, R.drawable.history};
	private static final Class<?>[] SCREENS = {MainActivity.class, ImagesActivity.class, WikipediaActivity.class,
			HistoryActivity.class};

	@Test
	public void eachIconOpensItsScreenAndTheCurrentOneIsSelected() {
		// This makes sixteen checks: on each of the four screens every icon is tested. That
		// includes the current screen's own icon, which still starts its screen again.
		for (int screen = 0; screen < SCREENS.length; screen++) {
			Activity activity = Robolectric.setupActivity(SCREENS[screen].asSubclass(Activity.class));
			for (int icon = 0; icon < ICONS.length; icon++) {
				ImageView view = (ImageView) activity.findViewById(ICONS[icon]);
				assertEquals(icon == screen ? SELECTED[icon] : UNSELECTED[icon], TestSupport.drawableOf(view));
				// A click hides the icon and shows its spinner in its place. The screen is checked
				// through the intent Robolectric recorded, since nothing is really launched.
				view.performClick();
				assertEquals(View.INVISIBLE, view.getVisibility());
				assertEquals(View.VISIBLE, activity.findViewById(SPINNERS[icon]).getVisibility());
				assertEquals(SCREENS[icon].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void historyListsWordsNewestFirstAndATapLooksOneUp() {
		// Robolectric gives each test a new application, so the history holds only these four
		// calls. After apple, river, apple (moved back to the top) and meadow, the list reads
		// meadow, apple, river.
		EvsaLia evsaLia = (EvsaLia) RuntimeEnvironment.getApplication();
		evsaLia.setLastWordSearched("apple");
		evsaLia.setLastWordSearched("river");
		evsaLia.setLastWordSearched("apple");
		evsaLia.setLastWordSearched("meadow");
		HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.lvHistory);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("meadow", list.getAdapter().getItem(0));
		assertEquals("apple", list.getAdapter().getItem(1));
		assertEquals("river", list.getAdapter().getItem(2));

		// Position 2 is river, so the tap must start the dictionary screen with the quiz's action
		// and river as its text.
		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(QuizActivity.EVSALIA_INTENT_ACTION, intent.getAction());
		assertEquals("river", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static ShadowWebView webViewOf(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wvImages));
	}

	private static void spinnerFollowsThePageLoad(Activity activity, int spinner, int icon) {
		WebView view = (WebView) activity.findViewById(R.id.wvImages);
		// The page start and finish are signalled by calling the screen's own WebViewClient with
		// the last URL it was asked to load.
		shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, activity.findViewById(spinner).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(icon).getVisibility());
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, activity.findViewById(spinner).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(icon).getVisibility());
	}

	@Test
	public void imagesAndWikipediaLoadTheLastWordWithTheirSpinners() {
		// With no word searched yet, the wiki screen opens the site root. After a search, both
		// screens put the word in their URL, with the space encoded as %20.
		assertEquals("http://en.wikipedia.org", webViewOf(Robolectric.setupActivity(WikipediaActivity.class)).getLastLoadedUrl());

		((EvsaLia) RuntimeEnvironment.getApplication()).setLastWordSearched("ice cream");
		ImagesActivity images = Robolectric.setupActivity(ImagesActivity.class);
		assertEquals("http://www.google.com/m/search?site=images&source=mog&gl=us&q=ice%20cream",
				webViewOf(images).getLastLoadedUrl());
		WikipediaActivity wikipedia = Robolectric.setupActivity(WikipediaActivity.class);
		assertEquals("http://en.wikipedia.org/wiki/ice%20cream", webViewOf(wikipedia).getLastLoadedUrl());

		spinnerFollowsThePageLoad(images, R.id.imagesProgress, R.id.images);
		spinnerFollowsThePageLoad(wikipedia, R.id.wikipediaProgress, R.id.wikipedia);
	}
}
