/*
 * Shows the user's favourite circles in two row layouts: a brand layout with a heat value and a
 * plain one, picked per item from its is_brand field. Both bind paths fill the same cover, name,
 * description and counts, and always style the join button as already joined. Taps on the cover,
 * title, description or row background report IMG_ICON to the registered RvItemOnClickInterface. A
 * tap on the join button reports JOIN and then removes that row at once. The list given to setData
 * is kept by reference, so each removal also changes the caller's list.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.FavoriteBbsBean;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteBbsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //BBS圈子和话题的圈子数据实体类列表
    private List<FavoriteBbsBean> datas = new ArrayList<>();

    //全局上下文
    private Context context;

    //收藏布局的加载
    private LayoutInflater layoutInflater;

    //列表中子项控件点击触发的事件接口
    private RvItemOnClickInterface rvItemOnClickInterface;

    //简单收藏圈子布局--枚举设置
    enum TYPE{
        /**
         * The ordinals double as the view-type ints: BRAND is 0 and COMM is 1.
         */
        BRAND,COMM
    }

    //点击子项控件实现回调接口
    public interface RvItemOnClickInterface{
        /**
         * src_id names what was tapped; the bind code here passes only IMG_ICON or JOIN. pos is
         * the adapter position captured when the row was last bound.
         */
        void RvItemOnClickListener(int src_id,int pos,FavoriteBbsBean favoriteBbsBean);
    }

    //BBS大图类型
    public static final int IMG_ICON=1;
    //简介类型
    public static final int BBS_CONTENT=2;
    //圈子模式类型
    public static final int BBS_MODEL=3;
    //点赞类型
    public static final int SUP_ICON=4;
    //评论数类型
    public static final int COMMIT_ICON=5;
    //加入圈子类型
    public static final int JOIN=6;


    public MyFavoriteBbsAdapter(Context context){
        this.context=context;
        // One inflater is created here and reused for every holder.
        layoutInflater= LayoutInflater.from(this.context);
    }


    //外部传入Bbs圈子、话题数据列表数据
    public void setData(List<FavoriteBbsBean> data){
        // The caller's list replaces the initial empty one. getItemCount treats null as an empty
        // list.
        this.datas = data;
        notifyDataSetChanged();
    }

    //父布局子项控件点击事件
    public void  setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface){
        // Must be set before any row is tapped, because the click handlers call it without a null
        // check.
        this.rvItemOnClickInterface=rvItemOnClickInterface;
    }

    //删除指定位置的子项Item
    public void setDeleteItem(int pos){
        // An index at or past the end is ignored; for example, pos 3 in a three-item list does
        // nothing.
        if(pos< datas.size()){
            datas.remove(pos);
            notifyItemRemoved(pos);
            // The full refresh rebinds every row, so each row's click handlers capture its new
            // position. Example: in rows A, B, C, removing B at 1 leaves C rebound with position
            // 1. Without this step, C would keep 2 and a later join tap would use a stale index.
            notifyDataSetChanged();
        }
    }

    //BBS列表分类
    @Override
    public int getItemViewType(int position) {
        // is_brand 0 maps to COMM (1); any other value, such as 1, maps to BRAND (0).
        return datas.get((position)).getIs_brand()==0?TYPE.COMM.ordinal():TYPE.BRAND.ordinal();
    }


    //创建布局
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder stays null only for a view type other than the two ordinals, which
        // getItemViewType never returns.
        RecyclerView.ViewHolder holder=null;
        if(viewType==TYPE.BRAND.ordinal()){
            View view=layoutInflater.inflate(R.layout.item_fragment_brand_list_rv,parent,false);
            holder=new  BrandViewHolder(view);
        }else if(viewType==TYPE.COMM.ordinal()){
            View view=layoutInflater.inflate(R.layout.fragment_third_tab_child_one_rv_item,parent,false);
            holder=new  BbsViewHolder(view);
        }
        return holder;
    }

    //视图绑定
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The dispatch goes by holder class. The position argument is not passed on; each bind
        // helper reads the holder's adapter position instead.
        if(holder instanceof BrandViewHolder){
            onBindBrand((BrandViewHolder)holder);
        }else if(holder instanceof BbsViewHolder){
            onBindBbs((BbsViewHolder)holder);
        }
    }

    //品牌圈子布局的绑定
    private void onBindBrand(BrandViewHolder holder) {
        // The position is captured once here and used by every click handler below. It changes
        // only when this row is bound again, which setDeleteItem forces through its full refresh.
        final int positions = holder.getAdapterPosition();
        final FavoriteBbsBean modelBean=datas.get(positions);
        if(modelBean!=null){
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.load_default_banner)
                    .error(R.drawable.load_default_banner);
            // A null cover clears any pending load and shows the placeholder. A null description
            // shows empty text.
            if(modelBean.getCover()!=null){
                Glide.with(context).load(modelBean.getCover()).apply(requestOptions).into(holder.big_icon);
            }else{
                Glide.with(context).clear(holder.big_icon);
                holder.big_icon.setImageResource(R.drawable.load_default_banner);
            }

            holder.big_title.setText(modelBean.getName());
            if(modelBean.getDescription()!=null){
                holder.content.setText(modelBean.getDescription());
            }else{
                holder.content.setText("");
            }
            holder.user_count.setText(String.valueOf(modelBean.getPeoples()));
            holder.commit_count.setText(String.valueOf(modelBean.getComments()));
            // Every favourite row is shown as joined, whatever the bean holds. A tap on this
            // button reports JOIN and removes the row.
            holder.join.setText("已关注");
            holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
            holder.join.setBackgroundResource(R.drawable.bg_joined);

            // Only the brand layout has a heat view; BbsViewHolder has no counterpart.
            holder.hot_tv.setText(String.valueOf(modelBean.getHeat()));

            //图片点击
            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cover, description, title and row background all forward the same
                    // IMG_ICON event with this row's bound position and bean.
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);
                }
            });
            //用户数
            holder.user_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //评论数
            holder.commit_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //模块圈子简介
           holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);
                }
            });
            //加入圈子
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the removal, so the receiver gets the bean and
                    // index as they were before the list shrinks.
                    if(datas.size()!=0){
                        rvItemOnClickInterface.RvItemOnClickListener(JOIN,positions,modelBean);
                        setDeleteItem(positions);
                    }
                }
            });
           //模块圈子名称
            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);
                }
            });
            //父布局点击
            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);
                }
            });
        }
    }



    //Bbs圈子话题的绑定
    private void onBindBbs(BbsViewHolder holder) {
        // Uses the same position capture as the brand row: the handlers below keep this index
        // until the next bind.
        final int positions = holder.getAdapterPosition();
        final FavoriteBbsBean modelBean=datas.get(positions);
        if(modelBean!=null){
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.load_default_banner)
                    .error(R.drawable.load_default_banner);
            // Cover handling matches the brand row: a null cover cancels any pending load and
            // shows the default banner.
            if(modelBean.getCover()!=null){
                Glide.with(context).load(modelBean.getCover()).apply(requestOptions).into(holder.big_icon);
            }else{
                Glide.with(context).clear(holder.big_icon);
                holder.big_icon.setImageResource(R.drawable.load_default_banner);
            }

            // Name, description and counts are filled as in the brand row, but this layout has no
            // heat value to show.
            holder.big_title.setText(modelBean.getName());
            // Here a null description is passed straight to setText, which shows empty text.
            holder.content.setText(modelBean.getDescription());
            holder.user_count.setText(String.valueOf(modelBean.getPeoples()));
            holder.commit_count.setText(String.valueOf(modelBean.getComments()));
            holder.join.setText("已关注");
            holder.join.setTextColor(context.getResources().getColor(R.color.mode_joined));
            holder.join.setBackgroundResource(R.drawable.bg_joined);


            //图片点击
            holder.big_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tappable area except the join button and the two count icons reports
                    // IMG_ICON with the bound position and bean.
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);

                }
            });
            //用户数
            holder.user_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //评论数
            holder.commit_count_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //模块圈子简介
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);
                }
            });
            //加入圈子
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Join on a plain row behaves as on a brand row: it reports JOIN first and
                    // then removes the row, which rebinds the rest with fresh positions.
                    if(datas.size()!=0){
                        rvItemOnClickInterface.RvItemOnClickListener(JOIN,positions,modelBean);
                        setDeleteItem(positions);
                    }
                }
            });
            //模块圈子名称
            holder.big_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);
                }
            });
            //父布局点击
            holder.root_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(IMG_ICON,positions,modelBean);

                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows no rows instead of failing here.
        return  datas!=null?datas.size():0;
    }


    //BBS圈子---RecyclerView的ViewHolder
    public class BbsViewHolder extends RecyclerView.ViewHolder{

        //父布局RelativeLayout
        public RelativeLayout root_rl;

        //话题图片
        public ImageView big_icon;

        //用户数操作小图片
        public ImageView user_count_icon;
        //评论数操作小图片
        public ImageView commit_count_icon;

        //圈子标题
        public TextView big_title;
        //用户数
        public TextView user_count;
        //评论数
        public TextView commit_count;
        //圈子简介
        public TextView content;
        //加入按钮
        public TextView join;



        /**
         * All views are looked up once by id in the plain row layout, so each bind only sets
         * content and listeners.
         */
        public BbsViewHolder(View itemView) {
            super(itemView);
            //根布局
            root_rl=itemView.findViewById(R.id.root_fl);
            //左边的大图
            big_icon=itemView.findViewById(R.id.third_tab_child_one_item_img_iv);

            //用户数图标
            user_count_icon=itemView.findViewById(R.id.third_tab_child_one_item_join_counts_iv);
            //评论图标
            commit_count_icon=itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_iv);

            //热门BBS标题
            big_title=itemView.findViewById(R.id.third_tab_child_one_item_title_tv);
            //用户数
            user_count=itemView.findViewById(R.id.third_tab_child_one_item_join_counts_tv);
            //评论数
            commit_count=itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_tv);
            //简介
            content=itemView.findViewById(R.id.third_tab_child_one_item_content_tv);
            //加入
            join=itemView.findViewById(R.id.third_tab_child_one_item_join_tv);

        }
    }

    //品牌Bbs圈子---RecyclerView的ViewHolder
    public class BrandViewHolder extends RecyclerView.ViewHolder{

        //父布局RelativeLayout
        public RelativeLayout root_rl;

        //话题图片
        public ImageView big_icon;

        //用户数操作小图片
        public ImageView user_count_icon;
        //评论数操作小图片
        public ImageView commit_count_icon;

        //圈子标题
        public TextView big_title;
        //用户数
        public TextView user_count;
        //评论数
        public TextView commit_count;
        //圈子简介
        public TextView content;
        //加入按钮
        public TextView join;

        //品牌BBS专用---热度值
        public TextView hot_tv;


        /**
         * Looks up the same ids as BbsViewHolder, but in the brand layout, so that layout must
         * define them all. It also needs the heat view that only brand rows have.
         */
        public BrandViewHolder(View itemView) {
            super(itemView);
            //根布局
            root_rl=itemView.findViewById(R.id.root_fl);
            //左边的大图
            big_icon=itemView.findViewById(R.id.third_tab_child_one_item_img_iv);
            //用户数图标
            user_count_icon=itemView.findViewById(R.id.third_tab_child_one_item_join_counts_iv);
            //评论图标
            commit_count_icon=itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_iv);

            //热门BBS标题
            big_title=itemView.findViewById(R.id.third_tab_child_one_item_title_tv);
            //用户数
            user_count=itemView.findViewById(R.id.third_tab_child_one_item_join_counts_tv);
            //评论数
            commit_count=itemView.findViewById(R.id.third_tab_child_one_item_commit_counts_tv);
            //简介
            content=itemView.findViewById(R.id.third_tab_child_one_item_content_tv);
            //加入
            join=itemView.findViewById(R.id.third_tab_child_one_item_join_tv);

            //品牌BBS圈子的热度值
            hot_tv=itemView.findViewById(R.id.brand_list_hot_tv);
        }
    }


}
