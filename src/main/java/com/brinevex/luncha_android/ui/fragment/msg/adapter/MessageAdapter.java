/*
 * Shows a list of notices in a RecyclerView, with an optional header view at adapter position 0.
 * Every method that maps positions checks mHeaderView, and when it is set, data rows move down by
 * one. Type 4 notices are drawn as official messages with a fixed icon and their content. All
 * other notices show the poster's avatar, name, level and title, plus the event title and the
 * notice content. Click callbacks come from the listener given to setOnItemClickLitener, and
 * header clicks open NewNoticeFragment through the parent MsgFragment.
 */
package com.brinevex.luncha_android.ui.fragment.msg.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.msg.MsgFragment;
import com.brinevex.luncha_android.ui.fragment.msg.NewNoticeFragment;
import com.brinevex.luncha_android.ui.fragment.msg.NoticeFragment;
import com.brinevex.luncha_android.ui.fragment.msg.databean.NoticeBean;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    /**
     * View type for the header row, which only occurs at position 0 and only while a header view
     * is set.
     */
    public static final int TYPE_HEADER=0;
    public static final int TYPE_NORMAL=1;

    private Context context;
    private List<NoticeBean> mData;
    /**
     * When non-null, this single view is the header row, and every data index is position minus
     * one.
     */
    private View mHeaderView;
    private NoticeFragment noticeFragment;


    /**
     * Reports an insertion at position 0 so RecyclerView shifts the existing rows down instead of
     * rebinding the whole list.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }


    @Override
    public int getItemViewType(int position) {
        // Without a header, every position is a data row, including position 0.
        if(mHeaderView == null){
            return TYPE_NORMAL;
        }
        if (position == 0){
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }








    /**
     * The notice fragment is kept only for the header's click handlers, which need its parent
     * fragment to open new screens.
     */
    public MessageAdapter(Context context, NoticeFragment noticeFragment) {
        this.context = context;
        this.noticeFragment = noticeFragment;
    }

    /**
     * Keeps the list reference as given and redraws every row, so later changes to that list show
     * up only after another notify call.
     */
    public void setmData(List<NoticeBean> mData) {
        this.mData = mData;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The header holder wraps the same view instance that was passed to setHeaderView rather
        // than a freshly inflated one.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new MyViewHolder(mHeaderView,true);
        }


        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // using the parent's layout params.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false),false);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Header holders leave their view fields unset, so they must return here before any field
        // is touched.
        if(getItemViewType(position) == TYPE_HEADER)
            return;


        // the header occupies position 0 when present
        NoticeBean noticeBean = mData.get(mHeaderView == null ? position : position - 1);

        boolean isOffical;
        // Type 4 selects the official style, and every other type is drawn as a user notice.
        if (noticeBean.getType()==4){
            isOffical = true;
        }else{
            isOffical = false;
        }
        if (isOffical){
            // Cancels any avatar load still pending on this recycled holder, so it can't later
            // replace the static official icon.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.notice1);
            holder.tv_name.setText(context.getResources().getString(R.string.officalmsg));
            // Hides the user-specific views that an earlier binding of this recycled holder may
            // have left visible.
            holder.tv_identify.setVisibility(View.GONE);
            holder.tv_level.setVisibility(View.GONE);
            holder.tv_content.setVisibility(View.GONE);
            holder.tv_topicway.setVisibility(View.GONE);
            holder.tv_contentOffical.setVisibility(View.VISIBLE);
            holder.tv_contentOffical.setText(noticeBean.getContent());
        }else{
            String nameStr;
            if (noticeBean.getExtra().getPost_user_info()!=null){
                // The title badge is shown only for a non-null, non-empty title, and a badge from
                // a previous row is hidden otherwise.
                if (noticeBean.getExtra().getPost_user_info().getTitle()!=null && !noticeBean.getExtra().getPost_user_info().getTitle().equals("")){
                    holder.tv_identify.setVisibility(View.VISIBLE);
                    holder.tv_identify.setText(noticeBean.getExtra().getPost_user_info().getTitle());
                }else{
                    holder.tv_identify.setVisibility(View.GONE);
                }

                // Names longer than 8 characters are cut and marked, so "abcdefghij" becomes
                // "abcdefgh...", while an 8-character name is shown unchanged.
                if (noticeBean.getExtra().getPost_user_info().getNickname().length()>8){
                    nameStr = noticeBean.getExtra().getPost_user_info().getNickname().substring(0,8)+"...";
                }else{
                    nameStr = noticeBean.getExtra().getPost_user_info().getNickname();
                }
                holder.tv_name.setText(nameStr);

                WholeUtils.setUserLever(holder.tv_level,noticeBean.getExtra().getPost_user_info().getLevel(),holder.iv_star);
                // Crops the avatar to a circle and shows the default head both while loading and
                // when loading fails.
                RequestOptions options = RequestOptions.circleCropTransform()
                        .error(R.drawable.head_default)
                        .placeholder(R.drawable.head_default);
                Glide.with(context).load(noticeBean.getExtra().getPost_user_info().getAvatar()).apply(options).into(holder.imageView);
            }else{
                holder.tv_identify.setVisibility(View.GONE);
                // With no poster info, fixed placeholder name and level text are shown along with
                // the default avatar.
                holder.tv_name.setText("name");
                holder.tv_level.setText("LV.0");
                Glide.with(context).load(R.drawable.head_default).into(holder.imageView);
            }

            // Turns back on the views that the official branch hides, since this holder may last
            // have shown an official notice.
            holder.tv_level.setVisibility(View.VISIBLE);
            holder.tv_content.setVisibility(View.VISIBLE);
            // With no event, the text is cleared so a recycled holder doesn't keep the previous
            // row's event title.
            if (noticeBean.getExtra().getEvent()!=null){
                holder.tv_content.setText(noticeBean.getExtra().getEvent().getTitle());
            }else{
                holder.tv_content.setText("");
            }
            holder.tv_topicway.setVisibility(View.VISIBLE);
            holder.tv_topicway.setText(noticeBean.getContent());
            holder.tv_contentOffical.setVisibility(View.GONE);
        }

        // The update time is shown for both official and user notices.
        holder.tv_time.setText(noticeBean.getUpdate_time());



        // Listeners are attached only when a callback was set before this row was bound, and rows
        // bound earlier keep whatever they had.
        if (mOnItemClickLitener != null) {
            // 如果设置了回调，则设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time and still counts the header, so
                    // with a header, position 1 is mData index 0.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning true consumes the long press, so a normal click does not fire
                    // after it.
                    return true;
                }
            });

            // The content text and the avatar get their own listeners, so taps on them go to their
            // own callbacks instead of onItemClick.
            holder.tv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onContentClick(holder.tv_content, pos);
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onHeadViewClick(holder.imageView, pos);
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // Counts one extra row for the header, so 5 notices plus a header give 6, and mData must
        // already be set when this is called.
        return mHeaderView == null ? mData.size() : mData.size() + 1;

    }

    /**
     * Header holders leave every field null, and only data-row holders look up and style their
     * child views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_star;
        TextView tv_identify;
        ImageView imageView;
        TextView tv_name;
        TextView tv_level;
        TextView tv_time;
        ExpressionTextView tv_content;
        TextView tv_contentOffical;
        ExpressionTextView tv_topicway;

        public MyViewHolder(View view,boolean noticeHeader) {
            super(view);
            if (noticeHeader){
                // The header view must contain both of these ids, and its parent fragment is cast
                // to MsgFragment when a click opens NewNoticeFragment.
                View rl_praise = view.findViewById(R.id.rl_praise_fragment_notice);
                rl_praise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (noticeFragment!=null){
                            ((MsgFragment)noticeFragment.getParentFragment()).start(NewNoticeFragment.newInstance(false));
                        }
                    }
                });
                View rl_newFocus = view.findViewById(R.id.rl_newnotice_fragment_notice);
                rl_newFocus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (noticeFragment!=null){
                            ((MsgFragment)noticeFragment.getParentFragment()).start(NewNoticeFragment.newInstance(true));
                        }
                    }
                });
            }else{
                iv_star = (ImageView) view.findViewById(R.id.iv_star_item_message);
                tv_identify = (TextView) view.findViewById(R.id.tv_identify_item_message);
                imageView = (ImageView) view.findViewById(R.id.iv_headportrait_item_message);
                tv_name = (TextView) view.findViewById(R.id.tv_name_item_message);
                tv_level = (TextView) view.findViewById(R.id.tv_lv_item_message);
                tv_time = (TextView) view.findViewById(R.id.tv_time_item_message);
                tv_content = (ExpressionTextView) view.findViewById(R.id.tv_content_item_message);
                tv_contentOffical = (TextView) view.findViewById(R.id.tv_official_item_message);
                tv_topicway = (ExpressionTextView) view.findViewById(R.id.tv_topicway_item_message);


                // Fonts are set once when the holder is created, not on every bind, since the
                // views are reused.
                DensityUtil.setPingFangMedium(tv_name,context);
                DensityUtil.setPingFangRegular(tv_level,context);
                DensityUtil.setPingFangRegular(tv_identify,context);
                DensityUtil.setPingFangRegular(tv_time,context);
                DensityUtil.setPingFangRegular(tv_content,context);
                DensityUtil.setPingFangRegular(tv_contentOffical,context);
                DensityUtil.setPingFangRegular(tv_topicway,context);
            }

        }
    }


    /**
     * Each callback receives the clicked view and its adapter position, and that position includes
     * the header offset.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onContentClick(View view, int position);

        void onHeadViewClick(View view, int position);
    }


    /**
     * Stays null until setOnItemClickLitener is called, and while it is null, bound rows get no
     * click handlers.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
