/*
 * Shows a brand's products as rows with a picture, title, score, review count and description
 * taken from each BrandProductBean. Tapping the picture or the row reports IMG_ICON and the row's
 * bind-time position through RvItemOnClickInterface, which must be set before the first tap.
 * setData swaps in the caller's list and redraws every row, while refreshItem replaces one element
 * and redraws only that row.
 */
package com.brinevex.luncha_android.ui.fragment.brand.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.BrandProductBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BrandProductRvAdapter extends RecyclerView.Adapter<BrandProductRvAdapter.VH> {

    private LayoutInflater layoutInflater;
    private List<BrandProductBean> data = new ArrayList<>();
    private Context context;
    /**
     * Type codes for the callback's first argument; this adapter only sends IMG_ICON.
     */
    public static final int IMG_ICON = 1;
    public static final int BBS_CONTENT = 2;
    public static final int BBS_MODEL = 3;
    public static final int SUP_ICON = 4;
    public static final int COMMIT_ICON = 5;
    public static final int JION = 6;
    private RvItemOnClickInterface rvItemOnClickInterface;


    public class VH extends RecyclerView.ViewHolder {
        public ImageView product_img;
        public TextView product_name;
        public TextView product_point;
        public TextView product_symboly;
        public TextView product_point_count;

        public VH(View itemView) {
            super(itemView);
            product_img = (ImageView) itemView.findViewById(R.id.product_img_iv);
            product_name = (TextView) itemView.findViewById(R.id.product_name_tv);
            product_point = (TextView) itemView.findViewById(R.id.product_point_tv);
            product_point_count = (TextView) itemView.findViewById(R.id.product_point_count_tv);
            product_symboly = (TextView) itemView.findViewById(R.id.product_symbol_tv);
        }
    }


    public BrandProductRvAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }


    public void refreshItem(BrandProductBean modelBean, int positon) {
        // positon must be within the list or List.set throws IndexOutOfBoundsException; only that
        // row is rebound.
        data.set(positon, modelBean);
        notifyItemChanged(positon);
    }


    public void setData(List<BrandProductBean> data) {
        // Keeps the caller's list object itself; a null list gives zero rows.
        this.data = data;
        notifyDataSetChanged();
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    public interface RvItemOnClickInterface {
        void RvItemOnClickListener(int type, int i);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.layoutInflater.inflate(R.layout.item_brand_product, parent, false);
        VH vh = new VH(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // The same default image shows while the picture loads and when the load fails.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.drawable.load_default_banner)
                .error(R.drawable.load_default_banner);
        Glide.with(context).load(data.get(position).getProduct_picture()).apply(requestOptions).into(holder.product_img);
        holder.product_name.setText(data.get(position).getProduct_title());
        // A zero grade shows as "0分" rather than the pattern's "0.0分"; any other grade gets one
        // decimal, so 4 shows "4.0分" and 3.67 shows "3.7分".
        if (data.get(position).getProduct_grade() == 0f) {
            holder.product_point.setText("0分");
        } else {
            holder.product_point.setText(new DecimalFormat("0.0").format(data.get(position).getProduct_grade()) + "分");
        }
        // The count is followed by the review suffix, so 12 shows "12人点评".
        holder.product_point_count.setText(data.get(position).getProduct_comments() + "人点评");
        // Empty text replaces a null description so a recycled row does not keep the previous
        // product's text.
        if (data.get(position).getProduct_desc() != null) {
            holder.product_symboly.setText(data.get(position).getProduct_desc());
        } else {
            holder.product_symboly.setText("");
        }
        //img_icon
        holder.product_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position parameter from this bind, which stays fixed until the row is
                // rebound; a row shifted by an insert or removal without a rebind still reports
                // its old index.
                BrandProductRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrandProductRvAdapter.this.rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Zero when setData was given null, so no bind runs.
        return data != null ? data.size() : 0;
    }

}
