/*
 * Loads the intent's "imageURL" extra straight into a WebView, with the shared tab menu and an Up
 * button that finishes the screen.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.velrorix.toolstream.Helpers.TabMenuManager;

/**
 * Shows the image at the "imageURL" extra, such as a product review's picture.
 */
public class WebBrowserImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser_image);

		WebView webView = (WebView) findViewById(R.id.image_web_browser);
		// The extra is passed to loadUrl unchanged, so it must be a full URL.
		webView.loadUrl(getIntent().getStringExtra("imageURL"));

		getActionBar().setDisplayHomeAsUpEnabled(true); //show home-button
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TabMenuManager tmm = new TabMenuManager(this);
		// TabMenuManager handles the item first; otherwise Up finishes the screen and anything
		// else goes to the default handling.
		boolean success = tmm.handleTabMenuAction(item.getItemId());
		if (!success) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				success = true;
				break;
			default:
				success = super.onOptionsItemSelected(item);
				break;
			}
		}

		return success;
	}
}
