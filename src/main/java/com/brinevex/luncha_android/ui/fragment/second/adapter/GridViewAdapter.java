/*
 * Backs a grid with TextViews built in code, one per string. setData and setChoice_position each
 * trigger a redraw. getView reuses convertView when it can, so it sets text and colour again on
 * every bind.
 */
package com.brinevex.luncha_android.ui.fragment.second.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinevex.luncha_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Text cells of the period and indicator popups; the chosen cell is drawn in the selected tab
 * colour.
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<String> data = new ArrayList<>();
    /**
     * -1 highlights no cell, since positions start at 0.
     */
    private int choice_position = -1;

    public GridViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        // Keeps the caller's list itself, so later edits to it show only after another notify
        // call.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setChoice_position(int choice_position) {
        this.choice_position = choice_position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 10dp in pixels; e.g. density 2.0 gives 20px above and below the text.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(0, padding, 0, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        textView.setText(data.get(position));
        // Colour is set on every bind because a reused view keeps the colour of the cell it showed
        // before.
        textView.setTextColor(context.getResources().getColor(position == choice_position ? R.color.select_tab_color : R.color.normal_tab_color));
        return textView;
    }
}
