/*
 * Binds a list of posts to RecyclerView rows: title, author avatar, name and level, update time,
 * category, reply count and an optional cover picture. When an activity is set, every fifth row
 * after the first also shows an ad banner that the activity supplies. In favourites mode the first
 * row shows a timeline line. Taps on the row, avatar, share area, category label and add_black_iv
 * are passed to one OnItemClickListener, attached only to rows bound after it is set. The list is
 * replaced with setmData, shrunk with setDeleteItem and patched with refreshItem.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsListBean;

import java.util.ArrayList;
import java.util.List;

public class MsgContentAdapter extends RecyclerView.Adapter<MsgContentAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before any data arrives.
     */
    private List<NewsListBean> mData = new ArrayList<>();
    /**
     * Example: rows 5, 10 and 15 carry an ad; row 0 never does.
     */
    private int ads_interval = 5;//每5个推荐相隔添加一个广告
    /**
     * Until an activity is set, no row shows an ad.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private MainActivity mainActivity;
    public MsgContentAdapter(Context context,boolean isFavorite) {
        this.context = context;
        this.isFavorite = isFavorite;
    }

    public void setmData(List<NewsListBean> mData) {
        // Keeps the caller's list itself, not a copy, so setDeleteItem and refreshItem change that
        // same list.
        this.mData = mData;
        notifyDataSetChanged();
    }

    public void setDeleteItem(int position){
        // Positions at or past the end are ignored.
        if(position< mData.size()){
            mData.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();

        }
    }

    public void refreshItem(NewsListBean data,int position) {
        // The position must already exist in the list; List.set replaces and never appends.
        mData.set(position, data);
        notifyItemChanged(position);
    }
    /**
     * @describe 是否收藏的界面
     * **/
    private boolean isFavorite;

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_msgcontent, parent, false));


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final NewsListBean newsListBean = mData.get(position);
        //是否收藏的时间轴
        if(isFavorite && position == 0){
            // Rows are recycled, so each visibility here is set in both branches; otherwise a
            // reused row would keep the line, cover or ad of the row it showed before.
            holder.lineView.setVisibility(View.VISIBLE);
        }else{
            holder.lineView.setVisibility(View.GONE);
        }
        holder.tv_content.setText(newsListBean.getTitle());
        UserInfo userInfo = newsListBean.getUser_info();
        // Avatar, name and level are filled only when the post has author info.
        if(userInfo != null){
            // Avatar is cropped to a circle, with the default head image shown while loading and
            // on failure.
            RequestOptions option = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);
            Glide.with(context).load(newsListBean.getUser_info().getAvatar()).apply(option).into(holder.iv_head);
            String nameStr = "";
            // Names over 8 characters are cut to 8 plus "..."; e.g. a 10-character name shows its
            // first 8 characters and the dots, while an 8-character name shows whole.
            if(userInfo.getNickname().length() > 8){
                nameStr = userInfo.getNickname().substring(0,8)+"...";
            }else{
                nameStr = userInfo.getNickname();
            }
            holder.tv_name.setText(nameStr);
            WholeUtils.setUserLever(holder.tv_level,newsListBean.getUser_info().getLevel(),holder.iv_star);
        }
        holder.tv_time.setText(newsListBean.getUpdate_time());
        holder.tv_path.setText("有料·"+newsListBean.getCategory().getName());
        // Joining with "" gives the text form of the count; an int passed to setText would be read
        // as a string resource id.
        holder.tv_commentsNum.setText(""+newsListBean.getReply());
        RequestOptions requestOptions2 = new RequestOptions()
                .error(R.drawable.load_default_banner)
                .placeholder(R.drawable.load_default_banner);
        // A null or empty cover hides the picture rather than leaving the banner placeholder.
        if(newsListBean.getCover() != null && ! newsListBean.getCover().equals("")){
            holder.iv_show.setVisibility(View.VISIBLE);
            Glide.with(context).load(newsListBean.getCover()).apply(requestOptions2).into(holder.iv_show);
        }else{//没有图片
            holder.iv_show.setVisibility(View.GONE);
        }

        // An ad needs the position to be a nonzero multiple of ads_interval and an activity to
        // build the banner; each bind of such a row loads a new ad into its container.
        if(position % ads_interval == 0 && position!=0 && mainActivity != null){//不是第一条
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
        }else{
            holder.ads_fl.setVisibility(View.GONE);
        }

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than captured, so the position stays right after
                    // rows are removed or inserted since binding.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so a normal click does not also
                    // fire on release.
                    return true;
                }
            });
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickListener.onHeadViewClick(holder.iv_head, pos);
                }
            });
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    // The share icon, not the tapped container, is passed as the view.
                    mOnItemClickListener.onShareViewClick(holder.iv_share, pos);
                }
            });
            //点击分类
            holder.tv_path.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Category taps and add_black_iv taps report the position captured at bind
                    // time; the category name comes from that bound post.
                    mOnItemClickListener.onTabClick(newsListBean.getCategory().getName(),position);
                }
            });

            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onAddBlack(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    //定义接口
    public interface OnItemClickListener {
        /**
         * Each callback gets the row's position; onTabClick also gets the post's category name.
         */
        void onTabClick(String tabName,int position);
        void onItemClick(View view, int position);

        void onHeadViewClick(View view, int position);

        void onShareViewClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onAddBlack(int position);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_level,tv_content,tv_path,tv_time,tv_commentsNum,tv_name,tv_share;
        private ImageView iv_show,iv_share,iv_head,iv_comment,iv_star,add_black_iv;
        private LinearLayout ll_share;
        private ViewGroup ads_fl;
        private View lineView;

        /**
         * Looks up every child view once per holder and sets fonts using the adapter's context,
         * which is why the holder is an inner class.
         */
        public MyViewHolder(View view) {
            super(view);
            add_black_iv = view.findViewById(R.id.add_black_iv);

            ads_fl = view.findViewById(R.id.banner_ads_fl);
            iv_star = view.findViewById(R.id.iv_star_item_msgcontnet);
            lineView = view.findViewById(R.id.view_line_item_msgcontent);
            tv_content = view.findViewById(R.id.tv_content_item_msgcontent);
            tv_name = view.findViewById(R.id.tv_name_item_msgcontnet);
            tv_level = view.findViewById(R.id.tv_level_item_msgcontnet);
            tv_time = view.findViewById(R.id.tv_time_item_msgcontent);
            tv_path = view.findViewById(R.id.tv_path_item_msgcontent);
            tv_share = view.findViewById(R.id.tv_share_item_msgcontent);
            tv_commentsNum = view.findViewById(R.id.tv_commentsnum_item_msgcontent);
            iv_show = view.findViewById(R.id.iv_content_item_msgcontent);
            iv_head = view.findViewById(R.id.iv_head_item_msgcontent);
            iv_share = view.findViewById(R.id.iv_share_item_msgcontent);
            iv_comment = view.findViewById(R.id.tv_comment_item_msgcontent);
            ll_share = view.findViewById(R.id.ll_share_item_msgcontent);

            //设置字体
            DensityUtil.setPingFangMedium(tv_content, context);
            DensityUtil.setPingFangMedium(tv_name, context);
            DensityUtil.setPingFangRegular(tv_level, context);
            DensityUtil.setPingFangRegular(tv_time, context);
            DensityUtil.setPingFangRegular(tv_path, context);
            DensityUtil.setPingFangRegular(tv_share, context);
            DensityUtil.setPingFangRegular(tv_commentsNum, context);

        }
    }
}
