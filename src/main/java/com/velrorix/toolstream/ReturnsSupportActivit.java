/*
 * Shows a fixed list of six return reasons and opens a separate screen for whichever row is
 * tapped. onCreate attaches the adapter and registers this activity as the click listener, then
 * fills the list through showData. The row index handled in onItemClick follows the order in which
 * showData adds the labels, so the two must be changed together. Action bar items go to
 * TabMenuManager first, and only unhandled ones fall back to Up or the default handling.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.ReturnsAdapter;

import java.util.ArrayList;

public class ReturnsSupportActivit extends Activity implements AdapterView.OnItemClickListener {

	// member variables
	private ListView mReturnsListView;
	private ReturnsAdapter mReturnsAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView; the progress spinner it
		// enables starts hidden.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_returns_support);

		mReturnsListView = (ListView) findViewById(R.id.returns_list_view);
		mReturnsAdapter = new ReturnsAdapter(this, getLayoutInflater());
		mReturnsListView.setAdapter(mReturnsAdapter);
		mReturnsListView.setOnItemClickListener(this);

		// Runs after the adapter is attached, so the labels appear as soon as the screen is built.
		showData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		TabMenuManager tmm = new TabMenuManager(this);
		// TabMenuManager gets the first chance at every item; Up and the default handling run only
		// when it returns false.
		boolean success = tmm.handleTabMenuAction(item.getItemId());
		if (!success) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// the Up button closes this activity
				finish();
				success = true;
				break;
			default:
				success = super.onOptionsItemSelected(item);
			}
		}

		return success;
	}

	private void showData() {

		// The add order fixes each row's index: for example, the fourth label (index 3, missing
		// item) opens ShortageActivity in onItemClick.
		ArrayList<String> array = new ArrayList<String>();

		array.add(getString(R.string.returns_not_delivered));
		array.add(getString(R.string.returns_arrived_damaged));
		array.add(getString(R.string.returns_wrong_product));
		array.add(getString(R.string.returns_missing_item));
		array.add(getString(R.string.returns_return_sample));
		array.add(getString(R.string.returns_guarantee_claim));

		mReturnsAdapter.updateData(array);

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {

		switch (index) {
		case 0:
			showMissingShipmentActivity();
			break;

		case 1:
			showDamagedDeliveryActivity();
			break;
			
		case 2:
			showWrongProductActivity();
			break;
			
		case 3:
			showShortageActivity();
			break;
			
		case 4:
			showSampleReturnActivity();
			break;
			
		case 5:
			showGuaranteeClaimActivity();
			break;
			
		// Any index outside 0 to 5 is ignored, so adding a label here without a matching case
		// gives a row that does nothing.
		default:
			break;

		}
	}

	private void showMissingShipmentActivity() {
		Intent missingShipmentIntent = new Intent(this, MissingShipmentActivity.class);
		startActivity(missingShipmentIntent);
	}
	
	private void showDamagedDeliveryActivity() {
		Intent damagedDeliveryIntent = new Intent(this, DamagedDeliveryActivity.class);
		startActivity(damagedDeliveryIntent);
	}

	private void showWrongProductActivity() {
		Intent wrongProductIntent = new Intent(this, WrongProductActivity.class);
		startActivity(wrongProductIntent);
	}

	private void showShortageActivity() {
		Intent shortageIntent = new Intent(this, ShortageActivity.class);
		startActivity(shortageIntent);
	}

	private void showSampleReturnActivity() {
		Intent sampleIntent = new Intent(this, SampleReturnActivity.class);
		startActivity(sampleIntent);
	}

	private void showGuaranteeClaimActivity() {
		Intent guaranteeIntent = new Intent(this, GuaranteeClaimActivity.class);
		startActivity(guaranteeIntent);
	}
	
}
