/*
 * Shows the user's toolpoints in two tabs that share one fragment container. The collect fragment
 * is added in onCreate, and the how-it-works fragment is laid over it by a replace that goes on
 * the back stack. Every onStart fetches the toolpoints from the web service. A successful reply is
 * kept in mToolpointsData and is pushed to the collect fragment only while its tab is selected.
 * The balance from that data is handed to the how-it-works fragment when its tab opens. The
 * isCollectSelected flag is read by the tab buttons, Back and the download callback, so all three
 * must keep it in step with the container.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.fragments.CollectToolpointsFragment;
import com.velrorix.toolstream.fragments.HowWorksToolpointsFragment;
import com.velrorix.toolstream.fragments.ToolpointsListener;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

/*
 * Toolpoints Activity
 * Manage display of two fragments
 * Collect Toolpoints Fragment
 * How Toolpoints Work Fragment
 */
public class ToolpointsActivity extends Activity implements WebClientResponseListener, ToolpointsListener {
	/**
	 * The tab buttons' background colours mark the selected tab: #19569A for the selected one and
	 * #84A8D2 for the other.
	 */
	private Button mCollectButton, mHowWorksButton;//to flip between two fragments
	/**
	 * True while the collect fragment is in the container: set in onCreate and
	 * collectButtonTapped, cleared in howWorksButtonTapped.
	 */
	private boolean isCollectSelected;
	private CollectToolpointsFragment mCollectFragment;
	/**
	 * Created lazily on the first tap of its tab and reused after that, so each tap only refreshes
	 * its balance.
	 */
	private HowWorksToolpointsFragment mHowWorksFragment;

	/**
	 * The data of the last successful reply; it stays null until one arrives, which makes
	 * collectButtonTapped fetch again.
	 */
	private JSONObject mToolpointsData;
	private User mUser;

	/**
	 * Request tag handed to the client; the callbacks here do not read it back.
	 */
	private static final int ATTEMPT_TOOLPOINTS = 1;

	/**
	 * True from onResume until onPause, and error dialogs are shown only while it is true.
	 */
	boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_toolpoints);

		//flip between fragments
		mCollectButton = (Button) findViewById(R.id.toolpoints_collect_button);
		mHowWorksButton = (Button) findViewById(R.id.toolpoints_how_works_button);
		mCollectButton.setBackgroundColor(Color.parseColor("#19569A"));
		isCollectSelected = true;

		mUser = new User(this);

		//Add Collect Toolpoints Fragment
		mCollectFragment = new CollectToolpointsFragment();
		// The fragment reports cell taps through ToolpointsListener, which lands in
		// onToolpointsCellPressed.
		mCollectFragment.setDelegate(this);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// After a rotation the restored fragments are dropped, so the screen starts again on
		// collect, as the tab flag above says.
		if (savedInstanceState != null) {
			getFragmentManager().popBackStackImmediate();
			ft.remove(getFragmentManager().findFragmentById(R.id.toolpoints_frag_container));
		}
		ft.add(R.id.toolpoints_frag_container, mCollectFragment);
		ft.commit();

		getActionBar().setDisplayHomeAsUpEnabled(true); //show home-button
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetched on every start, so the balance is current after a redemption.
		getToolpointsData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TabMenuManager tmm = new TabMenuManager(this);
		// TabMenuManager gets the item first, and only when it returns false are Up (finish) and
		// the default handling tried.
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

	@Override
	public void onBackPressed() {
		// On the how-it-works tab, Back first returns to the collect tab.
		if (!isCollectSelected) {
			// Passing null works because collectButtonTapped never reads its view.
			collectButtonTapped(null);
		} else {
			super.onBackPressed();
		}
	}

	private void getToolpointsData() {
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_TOOLPOINTS);
		// The spinner stays on until one of the two callbacks turns it off.
		setProgressBarIndeterminateVisibility(true);
		tws.getToolpoints(mUser.getDeviceID(), mUser.getToken(), getString(R.string.language_code), this);
	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		setProgressBarIndeterminateVisibility(false);
		WSResponse resp = new WSResponse(jsonObject);

		if (resp.isWebServiceResponceOk()) {
			mToolpointsData = resp.getData();
			// While the how-it-works tab shows, the data is only stored; collectButtonTapped
			// pushes it when the user returns.
			if (isCollectSelected)
				mCollectFragment.updateData(mToolpointsData);
		} else {
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
		}
	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
		setProgressBarIndeterminateVisibility(false);
		showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
	}

	private void showAlertDialog(String title, String message) {
		// Dialogs that arrive while the screen is paused are dropped, not queued.
		if (isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			// A null listener leaves the button just dismissing the dialog.
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

	/**
	 * Public with a View parameter so a layout onClick can call it.
	 */
	public void collectButtonTapped(View v) {
		if (!isCollectSelected) {
			mCollectButton.setBackgroundColor(Color.parseColor("#19569A"));
			mHowWorksButton.setBackgroundColor(Color.parseColor("#84A8D2"));
			isCollectSelected = true;

			// Pops the replace transaction added by howWorksButtonTapped, which puts the collect
			// fragment back in the container.
			if (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStackImmediate();

			// Cached data is reused without a new request; with none yet, a fetch is started
			// instead.
			if (mToolpointsData != null)
				mCollectFragment.updateData(mToolpointsData);
			else
				getToolpointsData();
		}
	}

	public void howWorksButtonTapped(View v) {
		if (isCollectSelected) {
			if (mHowWorksFragment == null)
				mHowWorksFragment = new HowWorksToolpointsFragment();
			// Gives "" when no data has arrived yet, and optString also gives "" when the key is
			// missing.
			mHowWorksFragment.toolpointsToSpend(
					mToolpointsData != null ? mToolpointsData.optString("balance") : "");
			mCollectButton.setBackgroundColor(Color.parseColor("#84A8D2"));
			mHowWorksButton.setBackgroundColor(Color.parseColor("#19569A"));
			isCollectSelected = false;
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// The second pair of animations runs when the back stack pops this transaction.
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
					R.anim.fade_in, R.anim.fade_out);
			transaction.replace(R.id.toolpoints_frag_container, mHowWorksFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onToolpointsCellPressed(int indexPressed, String title, String code, Integer productPoints, Integer collectedPoints) {
		// The fragment hands on the product's name, uid, cost and the balance, in that order.
		Intent detailIntent = new Intent(this, ToolpointsDetailActivity.class);
		detailIntent.putExtra("name", title);
		detailIntent.putExtra("imageName", code);
		// The ternary unboxes to int, so the extra is always stored as an int, with 0 standing in
		// for a null.
		detailIntent.putExtra("points", productPoints != null ? productPoints : 0);
		detailIntent.putExtra("collectedPoints", collectedPoints != null ? collectedPoints : 0);
		startActivity(detailIntent);
	}
}
