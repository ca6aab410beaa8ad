package com.velrorix.toolstream;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the image at the "imageURL" extra, such as a product review's picture.
 */
public class WebBrowserImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser_image);

		WebView webView = (WebView) findViewById(R.id.image_web_browser);
		webView.loadUrl(getIntent().getStringExtra("imageURL"));

		getActionBar().setDisplayHomeAsUpEnabled(true); //show home-button
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
