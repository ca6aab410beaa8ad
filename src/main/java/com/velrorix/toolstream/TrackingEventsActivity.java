/*
 * Shows the tracking history of a package handed over in the launching intent: an optional
 * Base64-encoded image and a JSON array of events passed as a string. onCreate attaches a
 * TrackingEventsAdapter to the list before reading the extras, so setUpControls only has to decode
 * the image and pass the array to the adapter.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.TrackingEventsAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
public class TrackingEventsActivity extends Activity {

	private String packageID;
	private String imageAsString;
	private JSONArray eventsArray;

	private ImageView imageView;
	private ListView eventsListView;
	private TrackingEventsAdapter eventsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking_events);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		imageView = (ImageView) findViewById(R.id.event_image_view);
		eventsListView = (ListView) findViewById(R.id.events_list_view);
		eventsAdapter = new TrackingEventsAdapter(this, getLayoutInflater());
		eventsListView.setAdapter(eventsAdapter);

		try {
			packageID = getIntent().getStringExtra("packageId");
			imageAsString = getIntent().getStringExtra("image");
			// The events arrive as JSON text. A malformed string throws, which sets the array to
			// null and finishes the screen.
			eventsArray = new JSONArray(getIntent().getStringExtra("eventsArray"));
		} catch (Exception e) {
			eventsArray = null;
			finish();
		}

		setUpControls();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TabMenuManager tmm = new TabMenuManager(this);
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

	private void setUpControls() {
		// Nothing is decoded when the image extra is absent or empty, so the layout's own image
		// stays.
		if (imageAsString != null && imageAsString.length() > 0) {
			// Decodes the Base64 text to raw image bytes and lets BitmapFactory read them from an
			// in-memory stream. decodeStream returns null for bytes it cannot decode.
			byte[] imageBytes = Base64.decode(imageAsString, Base64.NO_WRAP);
			InputStream in = new ByteArrayInputStream(imageBytes);
			Bitmap b = BitmapFactory.decodeStream(in);
			imageView.setImageBitmap(b);
		}
		
		// Passes the parsed events to the adapter that backs the list.
		eventsAdapter.updateData(eventsArray);
	}

}
