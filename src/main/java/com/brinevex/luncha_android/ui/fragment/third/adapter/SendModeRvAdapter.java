/*
 * Fills a RecyclerView of post templates from a list of ModelBean. Each row gets a cover image
 * loaded by Glide, a title, a description and two counts. setData swaps the list and redraws every
 * row. onCreateViewHolder inflates one layout, and VH looks up its views and sets fonts once;
 * onBindViewHolder then fills the row for each position. Taps on the cover, counts, text, join
 * label or row background all go to the one RvItemOnClickInterface with type BBS_CONTENT and the
 * row index, so that callback must be set before rows can be tapped.
 */
package com.brinevex.luncha_android.ui.fragment.third.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ModelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:  发帖模版adapter
 */
public class SendModeRvAdapter extends RecyclerView.Adapter<SendModeRvAdapter.VH> {


    /**
     * Type codes passed as the first argument of the click callback; in this adapter every tap
     * reports BBS_CONTENT.
     */
    public static final int IMG_ICON=1;
    public static final int BBS_CONTENT=2;
    public static final int BBS_MODEL=3;
    public static final int SUP_ICON=4;
    public static final int COMMIT_ICON=5;

    /**
     * Starts empty so getItemCount works before setData is called; setData may later replace it
     * with null, which getItemCount treats as zero rows.
     */
    private List<ModelBean> data=new ArrayList<>();
    private RvItemOnClickInterface rvItemOnClickInterface;

    /**
     * Callback the host implements to react to row taps; it receives a type code and the row's
     * position.
     */
    public interface RvItemOnClickInterface{
        void RvItemOnClickListener(int type, int position);
    }

    /**
     * Keeps the caller's list object itself and then redraws every row, so later edits to that
     * list show only after another notify call.
     */
    public void setData(List<ModelBean> data) {
            this.data = data;
            notifyDataSetChanged();
    }

    private LayoutInflater layoutInflater;
    private Context context;


    /**
     * Keeps the context for the Glide loads and for the fonts that VH applies.
     */
    public SendModeRvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context=context;

    }


    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    @Override
    public SendModeRvAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout; attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = layoutInflater.inflate(R.layout.fragment_send_mode_rv_item, parent, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(SendModeRvAdapter.VH holder, final int position) {

        // Reads the holder's current adapter position and uses it both for the data lookup and in
        // the click listeners below.
        final int positions = holder.getAdapterPosition();
        ModelBean oneRvItem=data.get(positions);

        // For a null entry nothing is bound, so a recycled row keeps whatever it last showed,
        // including its old listeners.
        if (null!=oneRvItem)
        {
            // With no cover, any earlier load on a recycled row is cancelled and the default
            // picture is shown.
            if (oneRvItem.getCover()!=null)
            {
                Glide.with(context).load(oneRvItem.getCover()).into(holder.big_icon);
            }
            else
            {
                Glide.with(context).clear(holder.big_icon);
                holder.big_icon.setImageResource(R.drawable.load_default_banner);
            }
            holder.big_title.setText(oneRvItem.getName());
            holder.content.setText(oneRvItem.getDescription());
            // String.valueOf turns the counts into text; setText with a bare int would look it up
            // as a string resource id instead.
            holder.user_count.setText(String.valueOf(oneRvItem.getPeoples()));
            holder.commit_count.setText(String.valueOf(oneRvItem.getComments()));



            // Each bind sets fresh listeners that replace those from the row's previous item, so a
            // recycled row reports its new position.
            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,positions);
                }
            });

            holder.user_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,positions);
                }
            });

            holder.commit_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,positions);
                }
            });

            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,positions);
                }
            });

            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,position);
                }
            });

            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,positions);
                }
            });

            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,positions);
                }
            });


        }




    }


    @Override
    public int getItemCount() {
        // Guards against setData(null): a null list shows zero rows instead of throwing.
        return data!=null?data.size():0;
    }

    /**
     * Non-static inner class so the constructor can read the adapter's context when it sets fonts.
     */
    public class VH extends RecyclerView.ViewHolder{
        public ImageView big_icon;
        public ImageView user_count_icon;
        public ImageView commit_count_icon;
        public TextView big_title;
        public TextView user_count;
        public TextView commit_count;
        public TextView content;
        public TextView time;
        public RelativeLayout root_rl;
        public TextView join;


        public VH(View itemView) {
            super(itemView);
            big_icon=(ImageView)itemView.findViewById(R.id.send_mode_item_img_iv);
            root_rl=itemView.findViewById(R.id.send_mode_item_rl);
            user_count_icon=(ImageView)itemView.findViewById(R.id.send_mode_item_join_counts_iv);
            commit_count_icon=(ImageView)itemView.findViewById(R.id.send_mode_item_commit_counts_iv);
            big_title=(TextView)itemView.findViewById(R.id.send_mode_item_title_tv);
            user_count=(TextView) itemView.findViewById(R.id.send_mode_item_join_counts_tv);
            commit_count=(TextView) itemView.findViewById(R.id.send_mode_item_commit_counts_tv);
            content=(TextView) itemView.findViewById(R.id.send_mode_item_content_tv);
            time=(TextView) itemView.findViewById(R.id.send_mode_item_time_tv);
            join=(TextView) itemView.findViewById(R.id.send_mode_item_choice_tv);

            // Fonts are applied once when the holder is created, not on each bind, since recycled
            // rows keep them.
            DensityUtil.setPingFangMedium(big_title,context);
            DensityUtil.setPingFangRegular(user_count,context);
            DensityUtil.setPingFangRegular(commit_count,context);
            DensityUtil.setPingFangRegular(content,context);
            DensityUtil.setPingFangRegular(join,context);


        }
    }


}
