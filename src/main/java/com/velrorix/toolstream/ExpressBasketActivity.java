/*
 * Displays the express basket layout with the keyboard hidden and an Up arrow. Its only behavior
 * is menu handling: tab menu actions are tried first, and Up closes the screen.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.velrorix.toolstream.Helpers.TabMenuManager;

public class ExpressBasketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_basket);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // TabMenuManager handles the shared tab items; anything it does not handle falls through
        // to Up or the superclass.
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            // Handle local menu item presses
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
