/*
 * Supplies the home screen grid with a fixed menu of twelve tiles. Each tile is a GridItem holding
 * an action constant, a label string and a bitmap. The constructor builds the tiles once from app
 * resources, and nothing in this class changes them afterwards. getItemId passes on each tile's
 * own id rather than its position. getView fills an item_home_grid cell with the tile's picture
 * and label.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.GridItem;

import java.util.ArrayList;

public class HomeGridAdapter extends BaseAdapter {

    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled once by prepareGridData in the constructor; no method here adds or removes entries
     * after that.
     */
    private ArrayList<GridItem> mGridData;

    public HomeGridAdapter(Context context, LayoutInflater inflater) {
        this.mContext = context;
        this.mInflater = inflater;
        this.mGridData = new ArrayList<GridItem>();
        // Must run after mContext is set, because building the tiles reads strings and drawables
        // through it.
        this.prepareGridData();
    }

    /**
     * Returns the list itself, not a copy, so changes made through it alter what the grid shows.
     */
    public ArrayList<GridItem> getmGridData() {
        return this.mGridData;
    }

    @Override
    public int getCount() {
        return this.mGridData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mGridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each GridItem, not from the position.
        return this.mGridData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            // Inflating with the parent but attachToRoot false applies the grid's layout params
            // while leaving the attaching to the grid.
            row = mInflater.inflate(R.layout.item_home_grid, parent, false);
        }
        // No ViewHolder is used here, so both child views are looked up again on every bind.
        ImageView image = (ImageView) row.findViewById(R.id.grid_image);
        image.setImageBitmap(mGridData.get(position).getPicture());
        TextView label = (TextView) row.findViewById(R.id.grid_label);
        label.setText(mGridData.get(position).getText());

        return row;
    }

    /**
     * The order of the add calls is the order of the tiles on the grid, filled left to right and
     * row by row.
     */
    private void prepareGridData() {

        // Each drawable is cast to BitmapDrawable to get its Bitmap, so each of these resources
        // must be a bitmap drawable or the cast throws ClassCastException.
        mGridData.add(new GridItem(
                GridItem.ACTION_PRODUCT,
                this.mContext.getResources().getString(R.string.products_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.products)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_EXPRESS_BASKET,
                this.mContext.getResources().getString(R.string.express_basket_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.express_basket)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_MY_ORDERS,
                this.mContext.getResources().getString(R.string.my_orders_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.my_order)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_STOCK_WATCH,
                this.mContext.getResources().getString(R.string.stock_watch_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.stock_watch)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_TRACK_ORDER,
                this.mContext.getResources().getString(R.string.track_order_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.track_my_order)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_MOST_ORDER,
                this.mContext.getResources().getString(R.string.most_order_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.most_ordered)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_TOOLPOINTS,
                this.mContext.getResources().getString(R.string.toolpoints_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.tool_points)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_PROMOTIONS,
                this.mContext.getResources().getString(R.string.promotions_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.promotions)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_ORDER_TRENDS,
                this.mContext.getResources().getString(R.string.order_trends_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.order_trends)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_LATEST_NEWS,
                this.mContext.getResources().getString(R.string.lastest_news_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.in_the_press)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_REQUESTS,
                this.mContext.getResources().getString(R.string.requests_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.statements)).getBitmap()));

        mGridData.add(new GridItem(
                GridItem.ACTION_RETURNS,
                this.mContext.getResources().getString(R.string.returns_text),
                ((BitmapDrawable) this.mContext.getResources().getDrawable(R.drawable.returns)).getBitmap()));
    }
}
