/*
 * Opens a web page or renders given HTML in a WebView, chosen by the intent's extras, and offers
 * the shared tab menu and an Up button that closes the screen.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.velrorix.toolstream.Helpers.TabMenuManager;

/**
 * Shows a news item: the "url" extra when it is not empty, else the "html" extra.
 */
public class WebBrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_browser);

		WebView webView = (WebView) findViewById(R.id.press_web_browser);
		String url = getIntent().getStringExtra("url");
		// A null or empty "url" falls through to the "html" extra.
		if (url != null && url.length() > 0)
			webView.loadUrl(url);
		else
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "UTF-8", null);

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
