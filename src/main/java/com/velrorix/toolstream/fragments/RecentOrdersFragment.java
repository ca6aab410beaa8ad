/*
 * Lists recent orders as title and subtitle rows built from a JSON array, and reports taps by row
 * index. onCreateView creates the adapter and the User that supplies the currency type, so
 * updateData needs the view built first. Each order becomes a BasicCellItem: its order number is
 * the title, and its locale-formatted date and total form the subtitle.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.adapters.OrdersBasicCellAdapter;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.BasicCellItem;
import com.velrorix.toolstream.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentOrdersFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView mOrderListView;
	private OrdersBasicCellAdapter mOrderAdapter;
	private User mUser;
	
	private RecentOrdersListener mListener;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recent_orders, container, false);
		
		mOrderListView = (ListView)view.findViewById(R.id.recent_orders_fragment_list_view);
		mOrderAdapter = new OrdersBasicCellAdapter(getActivity(), getActivity().getLayoutInflater());
		
		mOrderListView.setAdapter(mOrderAdapter);
		mOrderListView.setOnItemClickListener(this);
				
		mUser = new User(getActivity());

		return view;
	}
	
	public void setDelegate(RecentOrdersListener listener){
		mListener = listener;
	}

	public void updateData(JSONArray array) {
		// Null or empty arrays are ignored, and the previous rows stay. So is a reply that comes
		// after the fragment has left its screen (e.g. the screen was turned).
		if (getActivity() != null && array != null && array.length() > 0) {
			ArrayList<BasicCellItem> messageObjArray = new ArrayList<BasicCellItem>();
			AppUtils utils = new AppUtils(getActivity());
			
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				
				// A missing field becomes an empty string before it is formatted.
				String orderNumber = obj.optString("order", "");
				String orderDate = utils.formatDateToLocale(obj.optString("date", ""));
				
				// The total is formatted in the user's currency type.
				String orderTotal =  utils.formatCurrencyToLocale(obj.optString("total","") , this.mUser.getCurrenctType());
				
				// The date fills the first placeholder of text_orders_subtitle and the total the
				// second.
				String subTitle = String.format(this.getString(R.string.text_orders_subtitle), orderDate, orderTotal);
				
				BasicCellItem item = new BasicCellItem(orderNumber, subTitle);
				messageObjArray.add(item);
			}

			// The list replaces the adapter's data, one row per array entry in array order.
			mOrderAdapter.updateData(messageObjArray);
		}

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// Only the index is passed, so the listener must keep the orders in the same order;
		// setDelegate must have been called before any row is tapped.
		mListener.onRecentOrderPressed(index);
	}

}
