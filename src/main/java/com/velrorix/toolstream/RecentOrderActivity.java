/*
 * Lists the orders passed in as a JSON string under the "orders" extra and opens
 * OrderDetailsActivity for a tapped row. onCreate parses the extra into ordersData, and
 * setUpListAdapter turns each order into a title plus a subtitle with the localized date and total
 * for OrdersBasicCellAdapter. onItemClick reads back the same index from ordersData. No request is
 * sent; all data comes from the starting intent.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.OrdersBasicCellAdapter;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.BasicCellItem;
import com.velrorix.toolstream.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentOrderActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final int ATTEMPT_RECENT_ORDERS = 1;

    private ListView orderListView;
    private OrdersBasicCellAdapter orderAdapter;
    private User user;
    JSONArray ordersData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_order);
        this.orderListView = (ListView) findViewById(R.id.recent_orders_list_view);
        orderAdapter = new OrdersBasicCellAdapter(this, getLayoutInflater());
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(this);
        user = new User(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Data
        try {
            // If the extra can't be parsed as a JSON array, the data is set to null and finish is
            // called. onCreate still continues after that, and setUpListAdapter skips the null
            // array.
            ordersData = new JSONArray(getIntent().getStringExtra("orders"));
        } catch (Exception e) {
            ordersData = null;
            finish();
        }

        // Load data
        setUpListAdapter(ordersData);

    }

    /*---------------------------------------------------------------------------
     * MENU BUTTONS
     *---------------------------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The tab menu handler gets the first chance at the item; when it returns false, Up closes
        // the screen and other items go to the default handling.
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finish();
                    success = true;
                }
                break;
                default:
                    success = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return success;
    }


    /*---------------------------------------------------------------------
    * AdapterView.OnItemClickListener IMPLEMENTATION
    *---------------------------------------------------------------------*/

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        // Rows are built in the same order as ordersData, so the tapped index picks that order's
        // JSON, which is passed on as the "details" string. If reading it fails, the exception is
        // logged, details stays null and the activity is still started.
        Intent orderDetailsIntent = new Intent(this, OrderDetailsActivity.class);
        String detailsAsString = null;
        try {
            detailsAsString = ordersData.get(index).toString();
        } catch (Exception e) {
            Log.d("Toolstream","Exception: " + e.getMessage());
        }
        orderDetailsIntent.putExtra("details", detailsAsString);
        startActivity(orderDetailsIntent);
    }

    /*---------------------------------------------------------------------------
     * Data loading
     *---------------------------------------------------------------------------*/

    private void setUpListAdapter(JSONArray arrayData) {
        // Null or empty data leaves the adapter untouched. Each title is the order's "order"
        // value, and the subtitle fills text_orders_subtitle with the locale-formatted date and
        // the total formatted in the user's currency. Missing fields default to empty strings
        // before formatting.
        if ((arrayData != null) && (arrayData.length() > 0)) {
            ArrayList<BasicCellItem> array = new ArrayList<BasicCellItem>();
            AppUtils utils = new AppUtils(this);
            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject jsonobject = arrayData.optJSONObject(i);

                String title = jsonobject.optString("order", "");
                String date = utils.formatDateToLocale(jsonobject.optString("date", ""));
                String total = utils.formatCurrencyToLocale(jsonobject.optString("total", ""), user.getCurrenctType());
                String subtitle = String.format(getString(R.string.text_orders_subtitle), date, total);

                array.add(new BasicCellItem(title, subtitle));
            }
            // Update data
            orderAdapter.updateData(array);
        }
    }

}
