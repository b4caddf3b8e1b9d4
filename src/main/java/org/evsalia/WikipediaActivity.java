/*
 * Shows the Wikipedia article for the word last searched in the app, in a WebView with JavaScript
 * turned on. onCreate reads the word from the application object and loads the article for it, or
 * the site's main page when the word is empty. The inner client lets the WebView follow links
 * itself. While each page loads, the client shows a progress bar in place of the image view.
 */
package org.evsalia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.evsalia.view.ActionBar;

public class WikipediaActivity extends Activity {

	EvsaLia evsaLia;
	ProgressBar wikipediaProgress;
	ImageView wikipedia;
	WebView wvWikipedia;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	evsaLia = (EvsaLia)getApplication();
        setContentView(R.layout.images);
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.initializeActionBar(this);
		
		wikipediaProgress = (ProgressBar)findViewById(R.id.wikipediaProgress);
		wikipedia = (ImageView)findViewById(R.id.wikipedia);
		
		wvWikipedia = (WebView)findViewById(R.id.wvImages);
        wvWikipedia.getSettings().setJavaScriptEnabled(true);
        wvWikipedia.setWebViewClient(new WikipediaWebView());
        
        // An empty word would give an address ending in /wiki/ with no title, so the main page is
        // loaded instead. A word such as red fox is encoded into the article path as red%20fox.
        if (evsaLia.getLastWordSearched().equals("")) {
        	wvWikipedia.loadUrl("http://en.wikipedia.org");
        } else {
        	wvWikipedia.loadUrl("http://en.wikipedia.org/wiki/" + Uri.encode(evsaLia.getLastWordSearched()));
        }
    }
    
    private class WikipediaWebView extends WebViewClient {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false; // let the WebView load the URL itself
       }
    	
    	 @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		 super.onPageStarted(view, url, favicon);
    		 wikipediaProgress.setVisibility(View.VISIBLE);
    		 wikipedia.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			wikipediaProgress.setVisibility(View.INVISIBLE);
			wikipedia.setVisibility(View.VISIBLE);
		}
    }
}
