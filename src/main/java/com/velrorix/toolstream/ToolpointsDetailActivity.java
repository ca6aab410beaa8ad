/*
 * Shows one toolpoints reward passed in by the launching intent and lets the user redeem it
 * through the web service. onCreate reads the reward's name, image name, cost and the user's
 * collected points from the intent extras. setUpControls then fills the views, colours a progress
 * bar green or red, and enables the redeem button only when the collected points reach the cost.
 * The button handler starts a tagged web service call with the user's device ID and token, and the
 * result comes back through the WebClientResponseListener callbacks. The isActive flag, kept by
 * onResume and onPause, gates every dialog those callbacks show.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

@SuppressWarnings("all")
public class ToolpointsDetailActivity extends Activity implements WebClientResponseListener {

	/**
	 * Set in onResume and cleared in onPause. Dialogs are only built while it is true, so none
	 * are shown after the screen has paused.
	 */
	boolean isActive = false;

	/**
	 * Tag given to the web service client and checked in onDataDownloadSuccess, so only the redeem
	 * response is parsed there.
	 */
	private static final int ATTEMPT_REDEEM_TOOLPOINTS = 1;

	private Button mRedeemButton;

	private ImageView mImageView;
	private String mImageName;
	private TextView mNameTextView;
	private TextView mPointsTextView;
	private TextView mPointsToSpendTextView;
	private ProgressBar mProgressBar;

	private String mName;
	private Integer mPoints;
	private Integer mTotalPoints;
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; it enables the title bar
		// spinner that is shown while a request runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_toolpoints_details);

		mImageView = (ImageView) findViewById(R.id.toolpoints_detail_image_view);
		mNameTextView = (TextView) findViewById(R.id.toolpoints_detail_name);
		mPointsTextView = (TextView) findViewById(R.id.toolpoints_detail_points);
		mPointsToSpendTextView = (TextView) findViewById(R.id.toolpoints_detail_points_spend_value);
		mProgressBar = (ProgressBar) findViewById(R.id.toolpoints_detail_progress_bar);

		mRedeemButton = (Button) findViewById(R.id.toolpoints_detail_redeem_button);
		// Stays disabled until setUpControls compares the point totals.
		mRedeemButton.setEnabled(false);

		mUser = new User(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		try {
			mName = getIntent().getStringExtra("name");
			mImageName = getIntent().getStringExtra("imageName");
			// Missing point extras default to 0. With both at 0 the collected total equals the
			// cost, so the redeem button ends up enabled.
			mPoints = getIntent().getIntExtra("points", 0);
			mTotalPoints = getIntent().getIntExtra("collectedPoints", 0);
		} catch (Exception e) {
			finish();
		}

		setUpControls();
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

		// The shared tab menu gets the first chance at the item. Only if it declines is Up handled
		// here by closing the screen, and any other item goes to the framework.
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
		// image setup
		String imageURL = String.format(
				getString(R.string.api_url_image_toolpoints), mImageName);

		// The image URL comes from a string resource format with the image name inserted. Picasso
		// shows the no_image drawable until the download arrives.
		Picasso.with(this).load(imageURL).placeholder(R.drawable.no_image)
				.into(mImageView);

		// info
		mNameTextView.setText(mName);
		mPointsTextView.setText(String.format(
				getString(R.string.toolpoints_detail_points), mPoints));
		mPointsToSpendTextView.setText(mTotalPoints.toString());

		// progress bar setup
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(
				new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null));

		// maxToDisplay is the progress value: the full cost once the reward is affordable,
		// otherwise the collected total. For example, a cost of 500 with 320 collected gives a red
		// bar at 320 of 500 and a disabled button, while 600 collected gives a full green bar at
		// 500 of 500.
		Integer maxToDisplay = 0;
		if (mTotalPoints >= mPoints) {
			pgDrawable.getPaint().setColor(Color.GREEN);
			maxToDisplay = mPoints;
			mRedeemButton.setEnabled(true);
		} else {
			pgDrawable.getPaint().setColor(Color.RED);
			maxToDisplay = mTotalPoints;
			mRedeemButton.setEnabled(false);
		}

		// Wrapping the rounded shape in a ClipDrawable lets the progress level clip it
		// horizontally from the left, so only the filled fraction is drawn.
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		mProgressBar.setProgressDrawable(progress);
		// The max is the cost, so progress is shown as a fraction of the cost.
		mProgressBar.setMax(mPoints);
		mProgressBar.setProgress(maxToDisplay);

	}

	/**
	 * Called from the layout. The server identifies the reward by its image name.
	 */
	public void redeemPointsButtonPressed(View v) {
		// make webservice call to redeem the toolpoints
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_REDEEM_TOOLPOINTS);
		setProgressBarIndeterminateVisibility(true);
		tws.redeemToolpoints(mUser.getDeviceID(), mUser.getToken(), mImageName,
				this);
	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		setProgressBarIndeterminateVisibility(false);

		// webservice call succeeded
		// parse response
		if (tag == ATTEMPT_REDEEM_TOOLPOINTS) {
			WSResponse resp = new WSResponse(jsonObject);
			if (resp.isWebServiceResponceOk()) {
				// An OK response whose data is missing or empty shows no dialog at all.
				if (resp.getData() != null && resp.getData().length() > 0) {
					String result = "";
					String mesage = "";
					if (resp.getData().has("result")) {
						result = resp.getData().optString("result");
					}
					if (resp.getData().has("message")) {
						mesage = resp.getData().optString("message");
					}
					// A "success" result replaces the server's message with the local one and
					// titles it as redeemed; any other result keeps the server's message.
					if (result.equalsIgnoreCase("success")) {
						mesage = getString(R.string.toolpoints_detail_redeemed_success);
					}

					// A response that arrives after onPause is dropped without a dialog.
					if (isActive) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle(getString(result.equalsIgnoreCase("success")
								? R.string.toolpoints_detail_redeemed_success : R.string.error_occurred));
						// Closing the screen only happens through this button, after a redemption;
						// after a refusal it only dismisses the dialog.
						builder.setMessage(mesage)
								.setPositiveButton(
										getString(R.string.continue_button),
										!result.equalsIgnoreCase("success") ? null :
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												finish();
											}
										});
						// Create the AlertDialog object and show it
						builder.create().show();
					}

				}

			} else {

				// For a server-side refusal, the response's message and error are joined with a
				// space.
				showAlertDialog(
						getString(R.string.error_occurred),
						resp.getMessage() + " " + resp.getError());

			}
		}

	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable,
			JSONObject error, int tag) {

		setProgressBarIndeterminateVisibility(false);
		// Network failures show the throwable's localized message whatever the tag.
		showAlertDialog(getString(R.string.error_network),
				throwable.getLocalizedMessage());
	}

	private void showAlertDialog(String title, String message) {

		if (isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button),
					null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

}
