/*
 * Builds each legend row in code: a horizontal layout holding a 10dp square TextView used as a
 * colour swatch, then a PfmTextView for the text. Both views carry resource ids, and binding
 * reaches them through the holder's stock_color and stock_name fields.
 */
package com.brinevex.luncha_android.ui.fragment.second.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.second.weight.PieChartView;
import com.brinevex.luncha_android.ui.view.PfmTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Legend of the exchange's coin pie: a colour swatch and the legend text of each slice.
 */
public class VolumePerAdapter extends RecyclerView.Adapter<MyViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount is 0 before setData; setData keeps the caller's list itself,
     * not a copy.
     */
    private List<PieChartView.PieceDataHolder> data = new ArrayList<>();

    public VolumePerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<PieChartView.PieceDataHolder> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every size is dp times density; e.g. at density 3 the swatch is 30px square with an 18px
        // gap before the text.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(context);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView color = new TextView(context);
        color.setId(R.id.market_pop_item_color_tv);
        LinearLayout.LayoutParams colorParams = new LinearLayout.LayoutParams((int) (10 * density), (int) (10 * density));
        colorParams.rightMargin = (int) (6 * density);
        item.addView(color, colorParams);
        PfmTextView name = new PfmTextView(context);
        name.setId(R.id.market_pop_item_name_tv);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Opaque dark grey in ARGB form.
        name.setTextColor(0xFF333333);
        item.addView(name);
        return new MyViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PieChartView.PieceDataHolder piece = data.get(position);
        // The swatch shows only the slice colour as its background; it gets no text.
        holder.stock_color.setBackgroundColor(piece.color);
        holder.stock_name.setText(piece.legendText);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
