/*
 * Shows four confirmation checkboxes and a bundled HTML page, and returns the checkbox states to
 * the caller. onCreate seeds the boxes from the chbx1 to chbx4 extras and loads the page for the
 * current language. The save button and the Up action both call gatherResult, which sets RESULT_OK
 * with the same four keys before finish(). The system back key skips gatherResult, so the caller
 * then receives the default canceled result.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.velrorix.toolstream.Helpers.TabMenuManager;

public class ConfirmChecksActivity extends Activity {
    private WebView mWebView;
    private CheckBox mConfirmation1CheckBox;
    private CheckBox mConfirmation2CheckBox;
    private CheckBox mConfirmation3CheckBox;
    private CheckBox mConfirmation4CheckBox;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        
        // Enables the Up arrow that onOptionsItemSelected turns into a save-and-close.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Set content view
        setContentView(R.layout.activity_confirm_checks);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        mConfirmation1CheckBox = (CheckBox) findViewById(R.id.confirmation_1_checkbox);
        mConfirmation2CheckBox = (CheckBox) findViewById(R.id.confirmation_2_checkbox);
        mConfirmation3CheckBox = (CheckBox) findViewById(R.id.confirmation_3_checkbox);
        mConfirmation4CheckBox = (CheckBox) findViewById(R.id.confirmation_4_checkbox);
        
        mWebView = (WebView) findViewById(R.id.claim_checks_web_view);
        
        // Get intent data
        try {
            // Missing extras default to unchecked; an exception while reading them closes the
            // screen.
            this.mConfirmation1CheckBox.setChecked(getIntent().getBooleanExtra("chbx1", false));
            this.mConfirmation2CheckBox.setChecked(getIntent().getBooleanExtra("chbx2", false));
            this.mConfirmation3CheckBox.setChecked(getIntent().getBooleanExtra("chbx3", false));
            this.mConfirmation4CheckBox.setChecked(getIntent().getBooleanExtra("chbx4", false));
        }
        catch (Exception e) {
            finish();
        }

        
        // The page name ends in the language_code string resource, e.g. a value of "en" loads
        // guarantee_claims_webview_content_en.html from the app's assets.
        String url = "file:///android_asset/guarantee_claims_webview_content_"+ getString(R.string.language_code) +".html";
        mWebView.loadUrl(url);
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
            // Handle local menu item presses
            switch (item.getItemId()) {
            // Up records the checkbox states exactly as the save button does before closing.
            case android.R.id.home:
                gatherResult();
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

    public void saveButtonPressed(View v) {
        gatherResult();

        finish();
    }
    
    /**
     * Uses the same keys onCreate reads, so a caller that passes the result back in next time sees
     * the same ticks.
     */
    private void gatherResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("chbx1", this.mConfirmation1CheckBox.isChecked());
        returnIntent.putExtra("chbx2", this.mConfirmation2CheckBox.isChecked());
        returnIntent.putExtra("chbx3", this.mConfirmation3CheckBox.isChecked());
        returnIntent.putExtra("chbx4", this.mConfirmation4CheckBox.isChecked());
        setResult(Activity.RESULT_OK, returnIntent); 
    }
    
}
