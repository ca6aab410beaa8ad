/*
 * Lists rewards from a JSONArray of objects, each row with a thumbnail, a name, a points cost and
 * a progress bar comparing the user's total points with that cost. updateData sets both the array
 * and the total before notifying the list, so each redraw compares rows against the matching
 * total. getView builds a new rounded, clipped drawable for each row, green when the total reaches
 * the cost and red otherwise. It then fills the bar to the smaller of the total and the cost.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for ToolPoints
 */

public class ToolpointsAdapter extends BaseAdapter {

    JSONArray mDataArray;
    /**
     * The user's points balance. It is zero until updateData supplies one, so before that every
     * row with a positive cost is drawn red and empty.
     */
    private int mTotalPoints;

    Context mContext;
    LayoutInflater mInflater;

    public ToolpointsAdapter(
            Context context,
            LayoutInflater inflater) {

        mContext = context;
        mInflater = inflater;

        mDataArray = new JSONArray();
        mTotalPoints = 0;
    }

    @Override
    public int getCount() {
        return mDataArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mDataArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.toolpoints_cell, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.toolpoints_thumbnail);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.toolpoints_title);
            holder.pointsTextView = (TextView) convertView.findViewById(R.id.toolpoints_points);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.toolpoints_progress_bar);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        JSONObject item = getItem(index);
        String name = "", imageURL;
        Integer pointsValue = 0;

        if (item.has("name")) name = item.optString("name");
        // optInt falls back to 0 when the value cannot be read as a number.
        if (item.has("points")) pointsValue = item.optInt("points", 0);
        if (item.has("uid")) {
            // The uid value fills the api_url_image_toolpoints format to build the thumbnail URL.
            imageURL = String.format(mContext.getString(R.string.api_url_image_toolpoints), item.optString("uid"));
            Picasso.with(mContext)
                    .load(imageURL)
                    .placeholder(R.drawable.no_image)
                    .into(holder.imageView);
        }
        else
            holder.imageView.setImageResource(R.drawable.no_image);

        holder.titleTextView.setText(name);
        holder.pointsTextView.setText(String.format(mContext.getString(R.string.toolpoints_points), pointsValue.toString()));

        // The eight radii, one x and y pair per corner, round all four corners by 5 pixels.
        float [] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);

        ShapeDrawable pgDrawable = new ShapeDrawable(rr);
        if (mTotalPoints >= pointsValue) pgDrawable.getPaint().setColor(Color.GREEN);
        else pgDrawable.getPaint().setColor(Color.RED);

        // A horizontal ClipDrawable with left gravity draws only a left-hand slice whose width
        // follows the level the progress bar sets. That slice is the bar's fill.
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        holder.progressBar.setProgressDrawable(progress);

        // The maximum is the item's cost, so the bar is full exactly when the total covers the
        // cost.
        holder.progressBar.setMax(pointsValue);

        // Progress is capped at the cost. For example, a total of 250 against a cost of 200 gives
        // 200 of 200, full and green, while a total of 150 gives 150 of 200, in red.
        Integer maxToDisplay = mTotalPoints > pointsValue ? pointsValue : mTotalPoints;
        holder.progressBar.setProgress(maxToDisplay);

        return convertView;
    }

    /**
     * The total is set before the array, and the notify comes last, so the redraw sees both
     * values.
     */
    public void updateData(JSONArray dataArray, Integer totalPoints) {
        this.mTotalPoints = totalPoints;
        this.mDataArray = dataArray;
        this.notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView pointsTextView;
        public ProgressBar progressBar;
    }

}
