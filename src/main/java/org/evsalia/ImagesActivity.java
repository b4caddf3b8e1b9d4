/*
 * Shows image search results for the word last searched in the app, in a WebView with JavaScript
 * turned on. onCreate reads the word from the application object, URL-encodes it into the query of
 * the search address and loads that page. The inner client lets the WebView follow every link
 * itself. While a page loads, the client shows a progress bar in place of the image view and swaps
 * them back when the page finishes.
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

public class ImagesActivity extends Activity {

	EvsaLia evsaLia;
	ProgressBar imagesProgress;
	ImageView images;
	WebView wvImages;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	evsaLia = (EvsaLia)getApplication();
        setContentView(R.layout.images);
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		actionBar.initializeActionBar(this);
		
		imagesProgress = (ProgressBar)findViewById(R.id.imagesProgress);
		images = (ImageView)findViewById(R.id.images);
		
		wvImages = (WebView)findViewById(R.id.wvImages);
        wvImages.getSettings().setJavaScriptEnabled(true);
        wvImages.setWebViewClient(new ImagesWebView());
        
        // Uri.encode escapes spaces and reserved characters, so a phrase such as ice cream is sent
        // as the single query value ice%20cream.
        wvImages.loadUrl("http://www.google.com/m/search?site=images&source=mog&gl=us&q=" + Uri.encode(evsaLia.getLastWordSearched()));
    }
    
    private class ImagesWebView extends WebViewClient {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false; // let the WebView load the URL itself
       }
    	
    	 @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		 super.onPageStarted(view, url, favicon);
    		 imagesProgress.setVisibility(View.VISIBLE);
    		 images.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			imagesProgress.setVisibility(View.INVISIBLE);
			images.setVisibility(View.VISIBLE);
		}
    }
}
