/*
 * Feeds a RecyclerView with a mixed list of Data records, optionally preceded by one fixed header
 * view, and picks one of five row layouts for each record: topic posts, flash items, news items,
 * and two brand layouts chosen by whether the record has a title. getItemViewType and
 * onBindViewHolder both turn adapter positions into list indices by subtracting one when a header
 * is set, and each binder works on that list index. Binders fill views from the record, load
 * images through Glide, show a MainActivity banner on every fifth record, and send taps to the
 * registered RvItemOnClickInterface. A tap arrives either as a click type plus a list index, or as
 * a keyword string for tag labels. The list can be replaced, appended, edited in place or
 * shortened, and each change is followed by the matching RecyclerView notification.
 */
package com.brinevex.luncha_android.ui.fragment.first.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.MyApplication;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.first.CollapsibleHomeTextView;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.Data;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.UserInfo;
import com.brinevex.luncha_android.ui.shinebutton.ShineButton;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 帖子（社区）
 */

public class FirstTabAddHeadRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag for the ad and brand-image log lines; the other log calls use the literal tags "LOG"
     * and "Adapter" instead.
     */
    private String TAG = "FirstTabAddHeadRvAdapter";
    //条目各区域的点击类型
    public static final int HEAD_ICON = 1, BBS_CONTENT = 2, BBS_MODEL = 3, SUP_ICON = 4, COMMIT_ICON = 5,
            BBS_SHARE = 6, BBS_TAB = 7, FAST_CLICK = 7, NEW_CLICK = 8, NEW_PATH = 9, ADD_BLACK = 10;
    //要显示的item的数据
    private List<Data> datas = new ArrayList<>();
    //头部视图
    private View headView;
    //广告每隔几条显示一次
    private int ads_interval = 5;
    /**
     * Supplies banner containers through getBanner(container).loadAD(). While it is null, none of
     * the four binders with a banner slot loads an ad, so setMainActivity has to run before rows
     * bind for ads to appear on the first pass.
     */
    private MainActivity mainActivity;
    /**
     * Keeps the context for Glide loads, resource lookups and runtime label creation in every
     * binder, and builds the inflater that onCreateViewHolder uses. Both fields are set only here,
     * so the adapter stays tied to the context it was created with.
     */
    public FirstTabAddHeadRvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }
    /**
     * Every position mapping reads headView when it runs, so setting or clearing it shifts every
     * list index by one. It belongs before the adapter is attached, or needs a following full
     * notification, because nothing here tells the RecyclerView that the item count changed.
     */
    public void setHeadView(View headView) {
        this.headView = headView;
    }
    private LayoutInflater layoutInflater;
    private Context context;
    // 条目上下左右的点击事件
    public interface RvItemOnClickInterface {
        /**
         * Receives a tap on a row region as one of the click-type constants, together with the
         * list index (header already excluded) that the row's listeners captured when it was last
         * bound.
         */
        void RvItemOnClickListener(int type, int position);
        /**
         * Receives a tap on a keyword label as BBS_TAB plus the label's trimmed text. FAST_CLICK
         * also has the value 7 but goes only through RvItemOnClickListener, so a receiver tells
         * the two apart by which method is called, not by the number.
         */
        void RvTabOnClickListener(int type, String path);
    }

    /**
     * Set through setRvItemOnClickInterface. onBindNews, flashViewHolderMsg and onBindPost call it
     * without a null check when tapped, while the two brand binders attach their listeners only if
     * it is already set when the row binds.
     */
    private RvItemOnClickInterface rvItemOnClickInterface;

    /**
     * Removes the record at a list index and announces the change; an index equal to or beyond the
     * list size is ignored and nothing is notified.
     */
    public void setDeleteItem(int position){
        if(position<datas.size()){    //删除
            datas.remove(position);
            notifyItemRemoved(position);
            // The full refresh rebinds every visible row, which renews the list indices captured
            // by click listeners; every row after the removed one has moved up by one index.
            notifyDataSetChanged();
        }
    }

    /**
     * Optional; without it every row keeps its banner container hidden, because each binder checks
     * mainActivity before showing an ad.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Stores the caller's list object itself rather than a copy, so later changes the caller makes
     * to that list become visible here at the next notification. A null list is tolerated by
     * getDataSize and getItemCount, which then report no records.
     */
    public void setData(List<Data> data) {
        this.datas = data;
        Log.i("LOG", "datas.size=" + getDataSize());
        notifyDataSetChanged();
    }

    /**
     * Appends records and announces exactly the inserted range in adapter positions. For example,
     * with a header and 10 records, adding 5 makes the list 15 long, and the range starts at 15 -
     * 5 + 1 = 11 and covers 5 positions, that is 11 to 15.
     */
    public void addData(List<Data> new_data) {
        this.datas.addAll(new_data);
        // The header takes adapter position 0, so each list index sits one position higher while a
        // header is present.
        int i = headView == null ? 0 : 1;
        notifyItemRangeInserted(this.datas.size() - new_data.size() + i, new_data.size());
    }
    /**
     * Replaces the record at a list index, typically after a praise change, and redraws only that
     * row. The adapter position is the index plus one when a header is shown, so index 3 refreshes
     * position 4, and without a header it refreshes position 3.
     */
    public void refreshItem(Data data, int position) {
        Log.i("LOG", "refreshItem,ispraise=" + data.getis_praised() + ";praise=" + data.getPraise());
        datas.set(position, data);
        if (headView != null) {
            notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
        }
    }
    /**
     * Counts records only, excluding the header, and returns 0 for a null list; setData uses it
     * just for its log line.
     */
    public int getDataSize() {
        return datas != null ? datas.size() : 0;
    }
    /**
     * Register this before rows bind. Brand rows bound earlier keep whatever listeners they had
     * until they bind again, while the other row types look the interface up when a tap happens.
     */
    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickinterface) {
        this.rvItemOnClickInterface = rvItemOnClickinterface;
    }

    /**
     * Position 0 is the header when one is set. Every other position is shifted down to a list
     * index before the record is read, so with a header the adapter position 1 reads datas.get(0).
     * The value returned is an ITEM_TYPE ordinal, which onCreateViewHolder maps back to a layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (headView != null && position == 0) {
            return ITEM_TYPE.ITEM_TYPE_HEAD.ordinal();
        }
        if (headView != null) {
            position = position - 1;
        }
        String type = datas.get(position).getType();
        // The brand test comes before the type string: any record whose forum has is_brand equal
        // to 1 gets a brand layout, even if its type is "topic".
        if ((datas.get(position).getForum() != null)&&(datas
                .get(position).getForum().getIs_brand()==1)) {
            // A brand record with a null or empty title gets BRAND_TITLE; one with at least one
            // character, even a single space, gets BRAND_IMG.
            if ((datas.get(position).getTitle() == null)
                    || (datas.get(position).getTitle().length() < 1)) {
                return ITEM_TYPE.ITEM_TYPE_BRAND_TITLE.ordinal();
            } else if ((datas.get(position).getTitle() != null)&&(datas.get(position).getTitle().length() >= 1)) {
                return ITEM_TYPE.ITEM_TYPE_BRAND_IMG.ordinal();
            }
        } else {
            // Type strings are trimmed before comparison, so " news " maps to NEW just as "news"
            // does; the comparison is case-sensitive, so "News" does not.
            if ((type.trim()).equals("topic")) {
                return ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal();
            } else if ((type.trim()).equals("fast")) {
                return ITEM_TYPE.ITEM_TYPE_FLASH.ordinal();
            } else if (type.trim().equals("news")){
                return ITEM_TYPE.ITEM_TYPE_NEW.ordinal();
            }
            // -1 lies outside the ordinals 0 to 5, so it matches no branch in onCreateViewHolder.
            return -1;
        }
        return -1;
    }

    /**
     * Maps each view-type ordinal to a layout and a holder class. The header reuses the single
     * view passed to setHeadView instead of inflating a new one, so only one header holder can
     * exist. Rows are inflated with attachToRoot false because the RecyclerView adds them to
     * itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (headView != null && viewType == ITEM_TYPE.ITEM_TYPE_HEAD.ordinal()) {
            viewHolder = new ViewHoldForHeadView(headView);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal()) {
            View view = layoutInflater.inflate(R.layout.fragment_first_tab_rv_item, parent, false);
            // The post holder takes the context so its constructor can set the PingFang medium
            // font on the title.
            viewHolder = new PostItemViewHolder(view, context);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_FLASH.ordinal()) {
            View view = layoutInflater.inflate(R.layout.item_first_tab_flash, parent, false);
            viewHolder = new ViewHoldForFlash(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEW.ordinal()) {
            View view = layoutInflater.inflate(R.layout.item_first_tab_news, parent, false);
            viewHolder = new ViewHoldForNews(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BRAND_IMG.ordinal()){
            View view = layoutInflater.inflate(R.layout.item_product_rv, parent, false);
            // item_product_rv has the four-picture strip, keyword tag row and three title lines
            // that commentImgOnBind fills.
            viewHolder = new CommentImgViewHolder(view);//brand_img
        } else  if (viewType == ITEM_TYPE.ITEM_TYPE_BRAND_TITLE.ordinal()){
            View view = layoutInflater.inflate(R.layout.item_product_rv_two, parent, false);
            // item_product_rv_two has the collapsible description, product name and grade views
            // that commentOnBind fills, and no picture strip.
            viewHolder = new CommentViewHolder(view);//brand_title
        }
        return viewHolder;
    }

    /**
     * Checks the view type with the adapter position, so the header is detected before the shift,
     * and the header needs no binding. After the header offset is removed, the holder's class
     * decides which binder runs, not the view type. Each holder class therefore has to stay paired
     * with one layout in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int positions) {
        // Computes the view type for the log; the check below computes it again.
        Log.i("LOG", "datas.bind=" + getItemViewType(positions));
        if (getItemViewType(positions) == ITEM_TYPE.ITEM_TYPE_HEAD.ordinal()) {
            return;
        }
        if (headView != null) {
            // From here on positions is a list index, and that index is what every binder and
            // click callback receives.
            positions--;
        }
        if (holder instanceof PostItemViewHolder) {
            onBindPost((PostItemViewHolder) holder, positions);
        } else if (holder instanceof ViewHoldForFlash) {
            flashViewHolderMsg((ViewHoldForFlash) holder, positions);
        } else if (holder instanceof ViewHoldForNews) {
            onBindNews((ViewHoldForNews) holder, positions);
        } else if (holder instanceof CommentImgViewHolder) {
            commentImgOnBind((CommentImgViewHolder) holder, positions);//brand_img
        } else if (holder instanceof CommentViewHolder) {
            commentOnBind((CommentViewHolder) holder, positions);//brand_title
        }
    }

    /**
     * One row per record plus one for the header. For example, 10 records with a header give 11
     * rows, and a null list with a header gives 1, so the header can show on its own.
     */
    @Override
    public int getItemCount() {
        if (datas == null) {
            return headView == null ? 0 : 1;
        }
        if (headView == null) {
            return datas.size();
        }
        return datas.size() + 1;
    }

    // 资讯
    private void onBindNews(final ViewHoldForNews holder, final int positions) {
        // Fills a news row from the record at list index positions: the author block (avatar,
        // shortened nickname, level, time), the category path, reply count, title, first picture,
        // an optional banner, and tap routing. Taps on the row, title, picture or the icon held in
        // iv_commit send NEW_CLICK. The avatar sends HEAD_ICON, share sends BBS_SHARE, the path
        // sends NEW_PATH and the block icon sends ADD_BLACK.
        final Data oneRvItem = datas.get(positions);
        // Circle-cropped avatar request that shows the default head image while loading and if the
        // load fails; every binder builds the same options.
        RequestOptions options_c = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (oneRvItem.getUser_info() != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(options_c).into(holder.iv_head);
            holder.tv_name.setText(oneRvItem.getUser_info().getNickname());
            //设置昵称的字符长度
            if (oneRvItem.getUser_info().getNickname().length() > 8) {
                holder.tv_name.setText(oneRvItem.getUser_info().getNickname().substring(0, 8) + "...");
            } else {
                holder.tv_name.setText(oneRvItem.getUser_info().getNickname());
            }
            Log.i("LOG", "level=" + oneRvItem.getUser_info().getLevel());
            //设置用户等级
            WholeUtils.setUserLever(holder.tv_level, oneRvItem.getUser_info().getLevel(), holder.iv_star);
            holder.tv_time.setText(oneRvItem.getUpdate_time());
        } else {
            holder.iv_head.setImageResource(R.drawable.head_default);
            holder.tv_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.tv_level, 1, holder.iv_star);
            holder.tv_time.setText(oneRvItem.getUpdate_time());
        }
        //话题标签设置
        if (oneRvItem.getCategory()!=null){
            holder.tv_path.setText("有料·" + oneRvItem.getCategory().getName());
        } else {
            holder.tv_path.setText("");
        }
        holder.tv_commitNum.setText(oneRvItem.getReply() + "");
        holder.tv_vontent.setText(oneRvItem.getTitle());
        // Only the first picture is loaded. With no pictures the view is GONE and takes no space,
        // and its click listener below never fires.
        if (oneRvItem.getPicture_lists() != null && oneRvItem.getPicture_lists().size() > 0) {
            RequestOptions options_b = new RequestOptions()
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);
            holder.iv_content.setVisibility(View.VISIBLE);
            Glide.with(context).load(oneRvItem.getPicture_lists().get(0)).apply(options_b).into(holder.iv_content);
        } else {
            holder.iv_content.setVisibility(View.GONE);
        }
        // The banner shows on list indices 5, 10, 15 and so on, because the header was already
        // subtracted and index 0 is excluded, and only while a MainActivity is set. Other rows
        // hide the container, so a recycled row does not keep an ad. Each bind of a matching row
        // calls loadAD again, including after scrolling back.
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();//广告加载
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }
        // Each listener captures this bind's list index and is replaced on every bind, so a
        // recycled holder reports the index of the record it now shows.
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
            }
        });
        holder.iv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        holder.tv_vontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        holder.iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        holder.tv_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_PATH, positions);
            }
        });
        holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, positions);
            }
        });
    }

    // 闪广
    private void flashViewHolderMsg(ViewHoldForFlash holder, final int positions) {
        // Fills a flash row: author block, reply count, the clock part of update_time, the
        // collapsible description, and tap routing. The body, comment icon, count and whole row
        // send FAST_CLICK, the avatar sends HEAD_ICON, and the share label or its container send
        // BBS_SHARE. Flash rows have no banner slot, so the ad interval does not apply here.
        final Data oneRvItem = datas.get(positions);
        UserInfo userInfo = oneRvItem.getUser_info();
        if (userInfo != null) {
            RequestOptions options_c = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(options_c).into(holder.iv_head);
            //布置昵称字符长度
            if (userInfo.getNickname().length() > 8) {
                holder.tv_name.setText(userInfo.getNickname().substring(0, 8) + "...");
            } else {
                holder.tv_name.setText(userInfo.getNickname());
            }
            //用户等级
            WholeUtils.setUserLever(holder.tv_level, oneRvItem.getUser_info().getLevel(), holder.iv_star);

        } else {
            holder.iv_head.setImageResource(R.drawable.head_default);
            holder.tv_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.tv_level, 1, holder.iv_star);
        }
        holder.tv_commitNum.setText(oneRvItem.getReply() + "");
        // create_time has to be a numeric string of whole seconds, or parseLong throws
        // NumberFormatException and the bind fails. It is multiplied by 1000 because Date takes
        // milliseconds, so "90" becomes 90000 ms.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("HH:mm");
        String date = mDateFormat.format(new Date(Long.parseLong(oneRvItem.getCreate_time()) * 1000));
        Log.i("LOG", "news date=" + date);
        // Shows the text after the first space of update_time, so a value of the form "day 12:30"
        // shows "12:30". Without a space, indexOf returns -1, substring(0) applies and the whole
        // string is shown.
        holder.tv_time.setText(oneRvItem.getUpdate_time().substring(oneRvItem.getUpdate_time().indexOf(" ") + 1));
        // The description is prefixed with nine spaces before CollapsibleHomeTextView lays it out.
        // A null description is joined as the text "null", because Java string concatenation
        // converts null that way.
        holder.tv_content.setDesc("         " + oneRvItem.getDescription(), TextView.BufferType.NORMAL);
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
            }
        });
        holder.iv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });
        holder.iv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        holder.tv_commitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
    }

    // 帖子
    private void onBindPost(final PostItemViewHolder holder, final int positions) {
        // Fills a topic post row: author block with an optional identity title, praise state and
        // count, time, the 精 and 图 badges, title and description, up to two keyword labels, up to
        // four pictures, an optional banner, and tap routing. The avatar sends HEAD_ICON, the
        // praise controls send SUP_ICON, title, description, pictures, comment icon and row send
        // BBS_CONTENT, share sends BBS_SHARE and the block icon sends ADD_BLACK.
        holder.lineView.setVisibility(View.GONE);
        final Data oneRvItem = datas.get(positions);
        UserInfo userInfo = oneRvItem.getUser_info();
        RequestOptions options_c = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (userInfo != null) {
            Glide.with(context).load(userInfo.getAvatar()).apply(options_c).into(holder.head_icon);
            // Unlike news and flash rows, the post nickname is shown at full length.
            holder.user_name.setText(userInfo.getNickname());
            //用户等级
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            // The identity label shows only for a non-empty title. It is hidden otherwise,
            // including when user info is missing, so a recycled row does not keep an old title.
            if ((oneRvItem.getUser_info().getTitle() != null) && (!oneRvItem.getUser_info().getTitle().equals(""))) {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(oneRvItem.getUser_info().getTitle());
            } else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        } else {
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.user_lv, 1, holder.iv_star);
            holder.tv_identity.setVisibility(View.GONE);
        }
        // The praise button is checked only when is_praised is exactly 1. Any other value unchecks
        // it, so a recycled row never keeps the previous record's check.
        if (oneRvItem.getis_praised() == 1) {
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }
        holder.sup_count.setText(oneRvItem.getPraise() + "");
        holder.user_time.setText(oneRvItem.getUpdate_time());
        Log.i("Adapter", "is_praised=" + oneRvItem.getPraise() + ";praise=" + oneRvItem.getPraise());
        // Badges are set to GONE when not applicable rather than left alone, because holders are
        // reused across records.
        if (oneRvItem.getPicked() == 1) {
            holder.tv_jin.setVisibility(View.VISIBLE);
            holder.tv_jin.setText("精");
        } else {
            holder.tv_jin.setVisibility(View.GONE);
        }
        if (oneRvItem.getPictured() == 1) {
            holder.tv_tu.setVisibility(View.VISIBLE);
            holder.tv_tu.setText("图");
        } else {
            holder.tv_tu.setVisibility(View.GONE);
        }
        // The title is prefixed with five spaces for each badge made visible above. With both 精
        // and 图 visible the title starts with ten spaces, with one of them five, and with neither
        // it is unpadded.
        String content_index = "";
        if (oneRvItem.getPicked() == 1) {
            content_index += "     ";
        }
        if (oneRvItem.getPictured() == 1) {
            content_index += "     ";
        }
        holder.title_one.setText(content_index + oneRvItem.getTitle());
        // An empty or null description hides the second line completely instead of leaving a blank
        // gap.
        if ((oneRvItem.getDescription() != null) && (!oneRvItem.getDescription().equals(""))) {
            holder.title_two.setVisibility(View.VISIBLE);
            holder.title_two.setText(oneRvItem.getDescription());
        } else {
            holder.title_two.setVisibility(View.GONE);
        }
        // At most the first two keywords become labels, so three keywords give two labels and one
        // keyword gives one. The container is emptied first because a recycled row still holds the
        // labels built for its previous record.
        if ((oneRvItem.getKeywords() != null) && (oneRvItem.getKeywords().size() > 0)) {
            int j;
            if (oneRvItem.getKeywords().size() > 2) {
                j = 2;
            } else {
                j = oneRvItem.getKeywords().size();
            }
            holder.tab_ll.removeAllViews();
            // The color index comes from the record id's last digit when the id is above 9: id 47
            // gives 7, so its labels use indices 7 and 8. Id 5 is used unchanged, so its labels
            // use 5 and 6.
            int topicIdLastNum = oneRvItem.getId();
            if (topicIdLastNum > 9) {
                topicIdLastNum = topicIdLastNum % 10;
            }
            for (int i = 0; i < j; i++) {
                // Empty keywords are skipped but still use up a slot. Keywords "" and "food" give
                // a single label, and that label gets the left margin because it sits in the
                // second slot.
                if (!oneRvItem.getKeywords().get(i).equals("")) {
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                    // Only the second slot gets a left margin of y22, which separates it from the
                    // first label.
                    if (i != 0) {
                        label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                    }
                    // Each label is built in code with at most six ems on one line, centered, with
                    // horizontal padding x8 and a pixel text size of x28 read from dimension
                    // resources.
                    PfrTextView label = new PfrTextView(context);
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(context.getResources().
                            getColor(DensityUtil.getTabColor(topicIdLastNum + i)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + i));
                    label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x8), 0,
                            context.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setLayoutParams(label_lp);
                    label.setText(oneRvItem.getKeywords().get(i));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimensionPixelOffset(R.dimen.x28));
                    holder.tab_ll.addView(label);
                    // The listener reads the tapped label's own text, so the callback receives the
                    // shown keyword trimmed, not the raw list entry.
                    label.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     TextView tv = (TextView) v;
                                                     rvItemOnClickInterface.RvTabOnClickListener(BBS_TAB
                                                             , tv.getText().toString().trim());
                                                 }
                                             }
                    );
                }
            }
        } else {
            holder.tab_ll.removeAllViews();
        }
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));
        if ((oneRvItem.getPicture_lists() != null) && (oneRvItem.getPicture_lists().size() > 0)) {
            // A blank first URL hides the whole picture strip, even if later entries hold URLs.
            if (oneRvItem.getPicture_lists().get(0).trim().equals("")) {
                holder.covers_ll.setVisibility(View.GONE);
            } else {
                // All four slots start INVISIBLE, then as many as there are pictures, at most
                // four, become visible and get a Glide load. Two pictures show img1 and img2,
                // while img3 and img4 keep their space but show nothing. Six pictures show only
                // the first four.
                holder.img1.setVisibility(View.INVISIBLE);
                holder.img2.setVisibility(View.INVISIBLE);
                holder.img3.setVisibility(View.INVISIBLE);
                holder.img4.setVisibility(View.INVISIBLE);
                holder.covers_ll.setVisibility(View.VISIBLE);
                int num;
                if (oneRvItem.getPicture_lists().size() > 4) {
                    num = 4;
                } else {
                    num = oneRvItem.getPicture_lists().size();
                }
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.load_default_banner)
                        .placeholder(R.drawable.load_default_banner);
                for (int i = 0; i < num; i++) {
                    if (i == 0) {
                        holder.img1.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img1);
                    } else if (i == 1) {
                        holder.img2.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img2);
                    } else if (i == 2) {
                        holder.img3.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img3);
                    } else if (i == 3) {
                        holder.img4.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img4);
                    }
                }
            }
        } else {
            holder.covers_ll.setVisibility(View.GONE);
        }
        // Same banner rule as news rows: list indices 5, 10, 15 and so on, only with a
        // MainActivity set, and hidden everywhere else.
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }
        holder.head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
            }
        });
        // Reports SUP_ICON first and then reads the record again. The shine animation runs only if
        // the record is marked praised by the time the callback returns, for example when the
        // handler has already called refreshItem with is_praised 1. A handler that updates the
        // record later, after a network reply, gets no animation from this tap.
        holder.ll_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);
                if (datas.get(positions).getis_praised() == 1) {
                    holder.image_sup.showAnim();
                }
            }
        });
        // The button itself repeats the container's behaviour, because it takes the tap before the
        // container can.
        holder.image_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOG", "image_sup=" + positions);
                rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);
                if (datas.get(positions).getis_praised() == 1) {
                    holder.image_sup.showAnim();
                }
            }
        });
        holder.image_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.title_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.title_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.covers_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, positions);
            }
        });
    }
    // 品牌
    //brand_title
    public void commentOnBind(final CommentViewHolder holder, final int positions) {
        // Fills a brand row that has no title: author block, product name, grade, time, praise and
        // reply counts, the collapsible description, praise state, an optional banner, and tap
        // routing. Taps are wired only when a click interface is set at bind time. The avatar
        // sends HEAD_ICON, the praise controls send SUP_ICON, the row sends BBS_CONTENT, share
        // sends BBS_SHARE and the block icon sends ADD_BLACK.
        final Data oneRvItem = datas.get(positions);
        UserInfo userInfo = oneRvItem.getUser_info();
        RequestOptions options_c = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        //布局设置用户信息
        if (userInfo != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(options_c).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            //用户等级
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel()
                    , holder.iv_star);
            //用户身份头衔
            if ((userInfo.getTitle() != null) && (!userInfo.getTitle().equals(""))) {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            } else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        } else {
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.user_lv, 1
                    , holder.iv_star);
        }

        //设置产品名
        if(oneRvItem.getProduct()!=null){
            holder.product_name_ll.setVisibility(View.VISIBLE);
            holder.product_name.setText(oneRvItem.getProduct().getTitle());
        }else {
            holder.product_name_ll.setVisibility(View.GONE);
        }
        //分数
        if (oneRvItem.getGrade() != 0) {
            holder.grade_tv.setText(oneRvItem.getGrade() + "分");
        } else {
            holder.grade_tv.setText("");
        }

        //设置时间
        holder.user_time.setText(oneRvItem.getUpdate_time());
        holder.sup_count.setText(String.valueOf(oneRvItem.getPraise()));
        // The description is prefixed with six spaces. A null description appears as "null" after
        // them, because of Java string concatenation.
        holder.tv_content.setDesc("      " + oneRvItem.getDescription(), TextView.BufferType.NORMAL);
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));
        Log.i("LOG", "isPraised=" + oneRvItem.getIs_praised());
        if (oneRvItem.getIs_praised() == 1) {
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }
        //设置广告
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }
        // If no interface is registered yet, this bind attaches no listeners at all.
        if (rvItemOnClickInterface != null) {
            holder.head_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
                }
            });
            // The animation is read back from the record after the callback, so it shows only when
            // the handler has already marked the record praised.
            holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON,
                            positions);
                    if (datas.get(positions).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON,
                            positions);
                    if (datas.get(positions).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,
                            positions);
                }
            });
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
                }
            });
            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, positions);
                }
            });
        }

    }
    // 品牌
    //brand_img
    public void commentImgOnBind(final CommentImgViewHolder holder, final int positions) {
        // Fills a brand row that has a title: author block with identity title, product name,
        // picture strip, description, keyword labels, praise state, the 精 and 图 badges, grade, a
        // padded title, an optional banner, and tap routing. Taps are wired only when a click
        // interface is set. title_three sends BBS_MODEL and the other body areas send BBS_CONTENT.
        Log.i(TAG, ">>>imgOnBind:" + positions);
        final Data oneRvItem = datas.get(positions);
        UserInfo userInfo = oneRvItem.getUser_info();
        //圆形头像默认图设置
        RequestOptions options_c = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);

        if (userInfo != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).
                    apply(options_c).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            //设置用户等级
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel()
                    , holder.iv_star);
            if (userInfo.getTitle()!=null&& !userInfo.getTitle().equals("")){
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            }else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        } else {
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            //设置用户等级
            WholeUtils.setUserLever(holder.user_lv, 1
                    , holder.iv_star);
        }
        // The product name row shows only when the record has a product.
        if((oneRvItem.getProduct()!=null)){//显示产品名
            holder.product_name_ll.setVisibility(View.VISIBLE);
            holder.product_name.setText(oneRvItem.getProduct().getTitle());
        }else {
            holder.product_name_ll.setVisibility(View.GONE);
        }
        // Same picture rules as post rows: a blank first URL hides the strip, and otherwise up to
        // four slots load in order while the rest stay INVISIBLE.
        if ((oneRvItem.getPicture_lists() != null) && (oneRvItem.getPicture_lists().size() > 0)) {
            if (oneRvItem.getPicture_lists().get(0).trim().equals("")) {
                holder.covers_ll.setVisibility(View.GONE);
            } else {
                holder.img1.setVisibility(View.INVISIBLE);
                holder.img2.setVisibility(View.INVISIBLE);
                holder.img3.setVisibility(View.INVISIBLE);
                holder.img4.setVisibility(View.INVISIBLE);
                holder.covers_ll.setVisibility(View.VISIBLE);
                int num;
                //展示几张图
                if (oneRvItem.getPicture_lists().size() > 4) {
                    num = 4;
                } else {
                    num = oneRvItem.getPicture_lists().size();
                }
                RequestOptions requestOptions = new RequestOptions()
                        .error(R.drawable.load_default_banner)
                        .placeholder(R.drawable.load_default_banner);
                //依次显示图片
                for (int i = 0; i < num; i++) {
                    if (i == 0) {
                        holder.img1.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img1);
                    } else if (i == 1) {
                        holder.img2.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img2);
                    } else if (i == 2) {
                        holder.img3.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img3);
                    } else if (i == 3) {
                        holder.img4.setVisibility(View.VISIBLE);
                        Glide.with(context).load(oneRvItem.getPicture_lists().get(i)).apply(requestOptions).into(holder.img4);
                    }
                }
            }
        } else {
            holder.covers_ll.setVisibility(View.GONE);
        }
        holder.user_time.setText(oneRvItem.getUpdate_time());
        // Only a non-null description is written into title_two; a null description leaves the
        // view's current text in place.
        if (oneRvItem.getDescription() != null) {
            holder.title_two.setText(oneRvItem.getDescription());
        }
        //设置标签
        if ((oneRvItem.getKeywords() != null) && (oneRvItem.getKeywords().size() > 0)) {
            holder.tab_ll.removeAllViews();
            //最多显示两个标签
            int j;
            if (oneRvItem.getKeywords().size() > 2) {
                j = 2;
            } else {
                j = oneRvItem.getKeywords().size();
            }
            //获取话题id倒数第一位 方便用作标签背景
            int topicIdLastNum = oneRvItem.getId();
            if (topicIdLastNum > 9) {
                topicIdLastNum = topicIdLastNum % 10;
            }
            //设置标签信息
            for (int i = 0; i < j; i++) {
                if (!oneRvItem.getKeywords().get(i).equals("")) {
                    //设置标签距离
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                            , ViewGroup.LayoutParams.MATCH_PARENT);
                    if (i != 0) {
                        label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                    }
                    PfrTextView label = new PfrTextView(context);
                    label.setLayoutParams(label_lp);
                    //设置标签显示多少字符 是单行
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(context.getResources().
                            getColor(DensityUtil.getTabColor(topicIdLastNum + i)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + i));
                    //设置内间距
                    label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x8), 0,
                            context.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setText(oneRvItem.getKeywords().get(i));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            context.getResources().getDimensionPixelOffset(R.dimen.x28));
                    // Unlike onBindPost, this label checks for the interface when tapped, so an
                    // interface registered after binding still receives tag taps from this row.
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rvItemOnClickInterface != null) {
                                rvItemOnClickInterface.RvTabOnClickListener(BBS_TAB, ((TextView) v).getText().toString().trim());
                            }
                        }
                    });
                    holder.tab_ll.addView(label);
                }
            }
        } else {
            holder.tab_ll.removeAllViews();
        }
        holder.sup_count.setText(String.valueOf(oneRvItem.getPraise()));
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));
        Log.i("LOG", "isPraised=" + oneRvItem.getPraise());
        if (oneRvItem.getIs_praised() == 1) {
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }
        //设置右边标签
        if (oneRvItem.getPicked() == 1) {
            holder.tv_jin.setVisibility(View.VISIBLE);
            holder.tv_jin.setText("精");
        } else {
            holder.tv_jin.setVisibility(View.GONE);
        }
        if (oneRvItem.getPictured() == 1) {
            holder.tv_tu.setVisibility(View.VISIBLE);
            holder.tv_tu.setText("图");
        } else {
            holder.tv_tu.setVisibility(View.GONE);
        }
        //如果有分数显示分数
        if (oneRvItem.getGrade() != 0) {
            holder.tv_gard.setText(oneRvItem.getGrade() + "分");
            Log.i(TAG, ">>>>>分数" + oneRvItem.getGrade());
            holder.tv_gard.setVisibility(View.VISIBLE);
        } else {
            holder.tv_gard.setVisibility(View.GONE);
        }
        // Padding adds five spaces each for 精 and 图 and six for a grade. A picked record with a
        // grade gets eleven spaces, and all three badges give sixteen.
        String content_index = "";
        if (oneRvItem.getPicked() == 1) {
            content_index += "     ";
        }
        if (oneRvItem.getPictured() == 1) {
            content_index += "     ";
        }
        if (oneRvItem.getGrade() != 0) {
            content_index += "      ";
        }
        holder.title_one.setText(content_index + oneRvItem.getTitle());
        // Same banner rule: list indices 5, 10, 15 and so on, only while a MainActivity is set.
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }
        // The whole block of listeners depends on the interface being set at this bind; without it
        // none are attached.
        if (rvItemOnClickInterface != null) {
            holder.head_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
                }
            });
            holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON,
                            positions);
                    if (datas.get(positions).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON,
                            positions);
                    if (datas.get(positions).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_com.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,
                            positions);
                }
            });
            holder.title_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,
                            positions);
                }
            });
            holder.title_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,
                            positions);
                }
            });
            // title_three is the only area in this adapter that sends BBS_MODEL.
            holder.title_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_MODEL,
                            positions);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT,
                            positions);
                }
            });
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE,
                            positions);
                }
            });
            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK,
                            positions);
                }
            });
        }
    }

    /**
     * True while a header view is set.
     */
    private boolean haveHeaderView() {
        return headView != null;
    }

    /**
     * True only for adapter position 0 while a header is set; this is the same test
     * getItemViewType makes.
     */
    private boolean isHeaderView(int position) {
        return haveHeaderView() && position == 0;
    }

    /**
     * The ordinals double as view-type numbers, from HEAD at 0 to BRAND_TITLE at 5. Both
     * getItemViewType and onCreateViewHolder read them from here, so reordering the constants
     * changes the numbers but keeps the two in step.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEAD, ITEM_TYPE_COMMUNITY, ITEM_TYPE_FLASH, ITEM_TYPE_NEW, ITEM_TYPE_BRAND_IMG, ITEM_TYPE_BRAND_TITLE
    }

    /**
     * Wraps the header view; onBindViewHolder returns before any binding for it.
     */
    public class ViewHoldForHeadView extends RecyclerView.ViewHolder {
        public ViewHoldForHeadView(View itemView) {
            super(itemView);
        }
    }

    // 帖子
    class PostItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView add_black_iv;
        private ImageView img1, img2, img3, img4;
        private LinearLayout covers_ll;
        private ViewGroup ads_fl;
        private ImageView iv_star;
        public TextView user_name, user_lv, user_time,
                title_one, sup_count, com_count;
        /**
         * Holds the checked praise state set in onBindPost and plays showAnim after a praise tap.
         */
        private ShineButton image_sup;
        public ExpressionTextView title_two;
        public TextView title_three;
        public ImageView image_com, head_icon;
        public LinearLayout tab_ll;
        public TextView tv_identity, tv_jin, tv_tu,tv_share;
        public ImageView iv_share;
        public View lineView;
        private LinearLayout ll_share, ll_sub;

        /**
         * Looks up the views of fragment_first_tab_rv_item once for each holder. title_two gets
         * the application's PingFang regular typeface, and title_one gets the medium weight
         * through DensityUtil and the passed context.
         */
        public PostItemViewHolder(View itemView, Context context) {
            super(itemView);
            add_black_iv = (ImageView) itemView.findViewById(R.id.add_black_iv);
            img1 = (ImageView) itemView.findViewById(R.id.product_rv_item_img1);
            img2 = (ImageView) itemView.findViewById(R.id.product_rv_item_img2);
            img3 = (ImageView) itemView.findViewById(R.id.product_rv_item_img3);
            img4 = (ImageView) itemView.findViewById(R.id.product_rv_item_img4);
            covers_ll = (LinearLayout) itemView.findViewById(R.id.product_rv_item_imgs_ll);
            ads_fl = (ViewGroup) itemView.findViewById(R.id.banner_ads_fl);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_user_name_tv);
            user_name = (TextView) itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
            user_lv = (TextView) itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
            user_time = (TextView) itemView.findViewById(R.id.one_tab_rv_item_time_tv);
            title_one = (TextView) itemView.findViewById(R.id.one_tab_rv_item_title_one_tv);
            title_two = (ExpressionTextView) itemView.findViewById(R.id.one_tab_rv_item_title_two_tv);
            title_three = (TextView) itemView.findViewById(R.id.one_tab_rv_item_title_three_tv);
            sup_count = (TextView) itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
            com_count = (TextView) itemView.findViewById(R.id.one_tab_rv_item_com_tv);
            image_sup = (ShineButton) itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
            image_com = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_com_iv);
            head_icon = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_head_iv);
            tab_ll = (LinearLayout) itemView.findViewById(R.id.ll_tab_item_one_tab);
            tv_identity = (TextView) itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_jin = (TextView) itemView.findViewById(R.id.tv_tab1_item_one_tab);
            tv_tu = (TextView) itemView.findViewById(R.id.tv_tab2_item_one_tab);
            tv_share=(TextView) itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            lineView = itemView.findViewById(R.id.view_line_one_tab);
            title_two.setTypeface(MyApplication.Typeface_Ping_fang_regular);
            ll_share=(LinearLayout)itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub=(LinearLayout)itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
            DensityUtil.setPingFangMedium(title_one,context);
        }
    }

    //闪广
    public class ViewHoldForFlash extends RecyclerView.ViewHolder {
        /**
         * iv_commit, tv_commitNum, tv_content and the whole row all route to FAST_CLICK in
         * flashViewHolderMsg.
         */
        private ImageView iv_head, iv_share, iv_commit, iv_star;
        private TextView tv_name, tv_level, tv_share, tv_commitNum;
        public TextView tv_time;
        private LinearLayout ll_share;
        public CollapsibleHomeTextView tv_content;

        /**
         * Looks up the views of item_first_tab_flash; tv_content is the collapsible view that
         * receives the padded description.
         */
        public ViewHoldForFlash(View itemView) {
            super(itemView);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_flash);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time_item_flash);
            tv_content = (CollapsibleHomeTextView) itemView.findViewById(R.id.tv_content_item_flash);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head_item_flash);
            iv_share = (ImageView) itemView.findViewById(R.id.iv_share_item_flash);
            iv_commit = (ImageView) itemView.findViewById(R.id.iv_commit_item_flash);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name_item_flash);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level_item_flash);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share_item_flash);
            tv_commitNum = (TextView) itemView.findViewById(R.id.tv_commitnum_item_flash);
            ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share_item_flash);
        }
    }

    //资讯
    public class ViewHoldForNews extends RecyclerView.ViewHolder {
        /**
         * add_black_iv and ads_fl use the same ids as in the post and brand layouts, so each of
         * those layouts carries its own block icon and banner container.
         */
        private ImageView add_black_iv;
        private ImageView   iv_head, iv_content, iv_commit, iv_star;
        private ViewGroup ads_fl;
        public TextView tv_name, tv_time, tv_share, tv_commitNum, tv_vontent,
                tv_path, tv_level;
        private LinearLayout ll_share;

        /**
         * iv_commit is looked up from the share icon id iv_share_item_news, so taps on that icon
         * send NEW_CLICK in onBindNews.
         */
        public ViewHoldForNews(View itemView) {
            super(itemView);
            add_black_iv = (ImageView) itemView.findViewById(R.id.add_black_iv);
            ads_fl = (ViewGroup) itemView.findViewById(R.id.banner_ads_fl);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_news);
            tv_vontent = (TextView) itemView.findViewById(R.id.tv_content_item_news);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name_item_news);
            tv_level = (TextView) itemView.findViewById(R.id.tv_level_item_news);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time_item_news);
            tv_path = (TextView) itemView.findViewById(R.id.tv_path_item_news);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share_item_news);
            tv_commitNum = (TextView) itemView.findViewById(R.id.tv_commitnum_item_news);
            iv_commit = (ImageView) itemView.findViewById(R.id.iv_share_item_news);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head_item_news);
            iv_content = (ImageView) itemView.findViewById(R.id.iv_content_item_news);
            ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share_item_news);
        }
    }

    //品牌图片
    public class CommentImgViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the views of item_product_rv, including the four picture slots and the tv_gard
         * grade badge that commentImgOnBind fills.
         */
        private ImageView add_black_iv;
        private ImageView img1, img2, img3, img4;
        private LinearLayout covers_ll,product_name_ll;
        private ViewGroup ads_fl;
        private ImageView iv_star;
        public TextView user_name, user_lv, user_time,
                title_one, title_two, title_three, sup_count, com_count;
        public ShineButton image_sup;
        public ImageView image_com, head_icon;
        public LinearLayout tab_ll;
        public TextView tv_identity, tv_jin, tv_tu,tv_gard,tv_share;
        public ImageView iv_share;
        public View lineView;
        private TextView product_name;
        private LinearLayout ll_share, ll_sub;

        /**
         * Reads the adapter's context field for the PingFang fonts; this works because the holder
         * is an inner class created from onCreateViewHolder, after the constructor has set the
         * context.
         */
        public CommentImgViewHolder(View itemView) {
            super(itemView);
            add_black_iv = (ImageView) itemView.findViewById(R.id.add_black_iv);
            ads_fl = (ViewGroup) itemView.findViewById(R.id.banner_ads_fl);
            img1 = (ImageView) itemView.findViewById(R.id.product_rv_item_img1);
            img2 = (ImageView) itemView.findViewById(R.id.product_rv_item_img2);
            img3 = (ImageView) itemView.findViewById(R.id.product_rv_item_img3);
            img4 = (ImageView) itemView.findViewById(R.id.product_rv_item_img4);
            covers_ll = (LinearLayout) itemView.findViewById(R.id.product_rv_item_imgs_ll);
            product_name_ll=(LinearLayout)itemView.findViewById(R.id.product_rv_item_name_ll);
            product_name=(TextView)itemView.findViewById(R.id.product_rv_item_name);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_user_name_tv);
            user_name = (TextView) itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
            user_lv = (TextView) itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
            user_time = (TextView) itemView.findViewById(R.id.one_tab_rv_item_time_tv);
            title_one = (TextView) itemView.findViewById(R.id.one_tab_rv_item_title_one_tv);
            title_two = (TextView) itemView.findViewById(R.id.one_tab_rv_item_title_two_tv);
            title_three = (TextView) itemView.findViewById(R.id.one_tab_rv_item_title_three_tv);
            sup_count = (TextView) itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
            com_count = (TextView) itemView.findViewById(R.id.one_tab_rv_item_com_tv);
            image_sup = (ShineButton) itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
            image_com = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_com_iv);
            head_icon = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_head_iv);
            tab_ll = (LinearLayout) itemView.findViewById(R.id.ll_tab_item_one_tab);
            tv_identity = (TextView) itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_jin = (TextView) itemView.findViewById(R.id.tv_tab1_item_one_tab);
            tv_tu = (TextView) itemView.findViewById(R.id.tv_tab2_item_one_tab);
            tv_gard = (TextView) itemView.findViewById(R.id.tv_tab2_item_one_gard);
            tv_share=(TextView) itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            lineView = itemView.findViewById(R.id.view_line_one_tab);
            ll_share=(LinearLayout)itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub=(LinearLayout)itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
            DensityUtil.setPingFangMedium(user_name,context);
            DensityUtil.setPingFangRegular(tv_identity,context);
            DensityUtil.setPingFangRegular(user_lv,context);
            DensityUtil.setPingFangRegular(user_time,context);
            DensityUtil.setPingFangMedium(title_one,context);
            DensityUtil.setPingFangRegular(title_two,context);
            DensityUtil.setPingFangRegular(title_three,context);
            DensityUtil.setPingFangRegular(tv_share,context);
            DensityUtil.setPingFangRegular(sup_count,context);
            DensityUtil.setPingFangRegular(com_count,context);
            DensityUtil.setPingFangRegular(tv_jin,context);
            DensityUtil.setPingFangRegular(tv_tu,context);
        }
    }

    //品牌标题
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the views of item_product_rv_two; grade_tv uses the same grade id as tv_gard in
         * the image layout.
         */
        private ImageView add_black_iv;
        private ImageView iv_star;
        private ViewGroup ads_fl;
        private LinearLayout product_name_ll;
        public TextView sup_count, com_count;
        private TextView grade_tv;
        public ShineButton image_sup;
        public CollapsibleHomeTextView tv_content;
        public TextView  user_lv, user_time,user_name,tv_share;
        public ImageView image_com,iv_share,head_icon;
        private LinearLayout ll_share, ll_sub;
        public TextView tv_identity;
        public LinearLayout tab_ll;
        private TextView product_name;


        /**
         * tv_content is looked up with the flash content id, so item_product_rv_two has to contain
         * a CollapsibleHomeTextView under that id, or the cast fails when the holder is created.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            add_black_iv = (ImageView) itemView.findViewById(R.id.add_black_iv);
            ads_fl = (ViewGroup) itemView.findViewById(R.id.banner_ads_fl);
            grade_tv = (TextView) itemView.findViewById(R.id.tv_tab2_item_one_gard);
            product_name_ll=(LinearLayout)itemView.findViewById(R.id.product_rv_item_name_ll);
            product_name=(TextView)itemView.findViewById(R.id.product_rv_item_name);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_user_name_tv);
            user_name = (TextView) itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
            user_lv = (TextView) itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
            user_time = (TextView) itemView.findViewById(R.id.one_tab_rv_item_time_tv);
            sup_count = (TextView) itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
            com_count = (TextView) itemView.findViewById(R.id.one_tab_rv_item_com_tv);
            image_sup = (ShineButton) itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
            image_com = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_com_iv);
            head_icon = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_head_iv);
            tab_ll = (LinearLayout) itemView.findViewById(R.id.ll_tab_item_one_tab);
            tv_identity = (TextView) itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_content = (CollapsibleHomeTextView) itemView.findViewById(R.id.
                    tv_content_item_flash);
            tv_share=(TextView) itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = (ImageView) itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            ll_share=(LinearLayout)itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub=(LinearLayout)itemView.findViewById(R.id.one_tab_rv_item_sub_ll);

        }
    }

    /**
     * Formats a millisecond timestamp as "hh:mm" on a 12-hour clock in the device's default time
     * zone, without an AM/PM marker, so 13:05 and 01:05 both come out as "01:05".
     */
    public String swapDateToStr(long timeStamp) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("hh:mm");
        String date = mDateFormat.format(new Date(timeStamp));
        return date;
    }
}
