/*
 * Feeds a RecyclerView home list from a List of Data records, optionally preceded by one header
 * row, and shows each record as one of five card layouts: forum post, flash item, news item,
 * product comment with pictures, or product comment without a title. getItemViewType picks the
 * layout from the record's forum brand flag, title and type string, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder removes the header offset before passing the data
 * index to a bind method for that layout. The bind methods fill text, badges, keyword labels, up
 * to four Glide-loaded pictures and, on every fifth data index after the first, a banner obtained
 * from MainActivity. No click is acted on here: each control reports a code constant and the data
 * index to the registered RvItemOnClickInterface, which post, flash and news cards call without a
 * null check.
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
 * Positions that RecyclerView passes in count the header row; positions given to the bind methods
 * and to the click interface are data indices, one lower than the adapter position whenever a
 * header is set.
 */
public class FirstTabARvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag used for banner-loading and comment-binding messages.
     */
    private final String TAG = FirstTabARvAdapter.class.getSimpleName();

    /**
     * These codes are the first argument of RvItemOnClickListener; each bind method picks one per
     * touched control, so the receiver tells avatar, like, share and similar taps apart by this
     * number alone.
     */
    public static final int HEAD_ICON = 1; // 头像
    /**
     * Reported by post cards and both product comment cards when the body, titles, pictures or
     * whole card are tapped; flash and news cards use FAST_CLICK and NEW_CLICK instead.
     */
    public static final int BBS_CONTENT = 2; // 正文
    /**
     * Sent only from title_three in the product comment card with pictures.
     */
    public static final int BBS_MODEL = 3; // 版块
    /**
     * Sent from both the like row and the like button in post and product comment cards, before
     * the praise animation check.
     */
    public static final int SUP_ICON = 4; // 点赞
    public static final int COMMIT_ICON = 5; // 评论
    /**
     * Every card kind except the header reports this from its share row, and flash cards also from
     * tv_share.
     */
    public static final int BBS_SHARE = 6; // 分享
    /**
     * Used only with RvTabOnClickListener, where the second argument is the tapped label's text
     * instead of a position.
     */
    public static final int BBS_TAB = 7; // 点击标签
    /**
     * Reported by news cards for the title, picture, comment icon and whole-card taps.
     */
    public static final int NEW_CLICK = 8; // 点击新闻
    /**
     * Reported when the category path text of a news card is tapped.
     */
    public static final int NEW_PATH = 9; // 新闻二级板块
    /**
     * Sent from add_black_iv in post, news and both product comment cards; flash cards have no
     * such control.
     */
    public static final int ADD_BLACK = 10;

    /**
     * Receives every click from the cards. The positions it gets are data indices, so they can be
     * passed straight to refreshItem or setDeleteItem, which work on indices into datas.
     */
    public interface RvItemOnClickInterface {
        void RvItemOnClickListener(int code, int position);

        /**
         * Only keyword labels call this, with BBS_TAB and the label's trimmed text, so the
         * receiver learns the tag name but not which card held it.
         */
        void RvTabOnClickListener(int code, String tabName);
    }

    /**
     * Used for Glide requests, resource lookups and creating label views; set once in the
     * constructor.
     */
    private Context context;
    /**
     * Starts as an empty list, so getItemCount is 0 before any setData. setData stores the
     * caller's list reference, so later changes the caller makes to that list are what the adapter
     * binds.
     */
    private List<Data> datas = new ArrayList<>();
    /**
     * Optional; while it is null no banner is ever shown, because each bind method checks it
     * before calling getBanner.
     */
    private MainActivity mainActivity;
    /**
     * Spacing of banner slots in data indices: with 5, indices 5, 10, 15 and so on show a banner
     * under their card, while index 0 never does.
     */
    private int ads_interval = 5;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    private LayoutInflater layoutInflater;
    /**
     * A non-null value means the list has a header row at adapter position 0; getItemViewType,
     * getItemCount, refreshItem and onBindViewHolder all test this field to apply the offset of
     * one.
     */
    private View headView;

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /**
     * Click receiver shared by all cards; product comment cards only attach listeners when it is
     * non-null at bind time.
     */
    private RvItemOnClickInterface rvItemOnClickInterface;

    /**
     * Removes a record by data index; an index at or beyond the list size is ignored. The removal
     * notice is followed by a full data-set refresh, so every visible card is rebound and its
     * click listeners capture the shifted indices instead of the old ones.
     */
    public void setDeleteItem(int index) {
        if (index < datas.size()) {
            datas.remove(index);
            notifyItemRemoved(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list and rebinds everything; no diffing is done, so every visible card
     * reloads its images through Glide.
     */
    public void setData(List<Data> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Replaces one record and rebinds only its row. The data index becomes an adapter position by
     * adding one when a header exists: with a header, data index 3 is row 4, without one it stays
     * row 3. An index outside the list makes datas.set throw.
     */
    public void refreshItem(Data data, int pos) {
        datas.set(pos, data);
        if (headView != null) {
            notifyItemChanged(pos + 1);
        } else {
            notifyItemChanged(pos);
        }
    }

    /**
     * Unlike getItemCount, this leaves out the header row and gives 0 for a null list instead of
     * throwing.
     */
    public int getDataSize() {
        return datas != null ? datas.size() : 0;
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    /**
     * The inflater is built once here from the given context and reused by onCreateViewHolder for
     * every layout.
     */
    public FirstTabARvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Click code for flash cards. It has the same value 7 as BBS_TAB, but the two arrive through
     * different callback methods, RvItemOnClickListener and RvTabOnClickListener.
     */
    public static final int FAST_CLICK = 7;

    /**
     * Ordinals serve as the view-type ints: HEADVIEW 0, COMMUNITY 1, FLASH 2, NEW 3, BRAND_IMG 4,
     * BRAND_TITLE 5. getItemViewType and onCreateViewHolder both read ordinal(), so reordering the
     * constants changes the numbers in both places together.
     */
    public enum ITEM_TYPE {
        ITEM_TYPEF_HEADVIEW,
        ITEM_TYPE_COMMUNITY,
        ITEM_TYPE_FLASH,
        ITEM_TYPE_NEW,
        ITEM_TYPE_BRAND_IMG,
        ITEM_TYPE_BRAND_TITLE
    }

    /**
     * Chooses the layout for a row. The forum brand check comes before the type string: a record
     * whose forum has is_brand 1 becomes BRAND_TITLE when its title is null or empty and BRAND_IMG
     * otherwise. Other records map by their trimmed type: null or "topic" to COMMUNITY, "fast" to
     * FLASH, "news" to NEW, and any other string returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (headView != null && position == 0) {
            return ITEM_TYPE.ITEM_TYPEF_HEADVIEW.ordinal();
        } else {
            // Convert the adapter position to a data index; with a header, position 1 reads
            // datas.get(0).
            int pos = position;
            if (headView != null) {
                pos = pos - 1;
            }
            String type = datas.get(pos).getType();
            // The forum object may be null, so it is checked before reading is_brand; a null forum
            // falls through to the type-string rules.
            if (datas.get(pos).getForum() != null && datas.get(pos).getForum().getIs_brand() == 1) {
                if (datas.get(pos).getTitle() == null || datas.get(pos).getTitle().length() < 1) {
                    return ITEM_TYPE.ITEM_TYPE_BRAND_TITLE.ordinal();
                } else if (datas.get(pos).getTitle() != null && datas.get(pos).getTitle().length() > 0) {
                    return ITEM_TYPE.ITEM_TYPE_BRAND_IMG.ordinal();
                }
            } else if (type == null) {
                return ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal();
            } else {
                // trim lets padded values such as " fast " still match the expected words.
                if (type.trim().equals("topic")) {
                    return ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal();
                } else if (type.trim().equals("fast")) {
                    return ITEM_TYPE.ITEM_TYPE_FLASH.ordinal();
                } else if (type.trim().equals("news")) {
                    return ITEM_TYPE.ITEM_TYPE_NEW.ordinal();
                }
            }
        }
        return -1;
    }


    /**
     * Inflates one layout per view type, passing parent so layout params are resolved but not
     * attaching the view, since RecyclerView attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        //headView
        if (headView != null && viewType == ITEM_TYPE.ITEM_TYPEF_HEADVIEW.ordinal()) {
            // The header row gets a freshly inflated headview_home, and the field is pointed at
            // that view, so headView stays non-null and the header offset keeps applying
            // everywhere.
            headView = layoutInflater.inflate(R.layout.headview_home, parent, false);
            holder = new ViewHoldForHeadView(headView);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal()) {
            View itemView = layoutInflater.inflate(R.layout.fragment_first_tab_rv_item, parent, false);
            // PostViewHolder takes the context because its constructor applies a typeface through
            // DensityUtil.
            holder = new PostViewHolder(itemView, context);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_FLASH.ordinal()) {
            View itemView = layoutInflater.inflate(R.layout.item_first_tab_flash, parent, false);
            holder = new ViewHoldForFlash(itemView);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_NEW.ordinal()) {
            View itemView = layoutInflater.inflate(R.layout.item_first_tab_news, parent, false);
            holder = new ViewHoldForNews(itemView);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BRAND_IMG.ordinal()) {
            View itemView = layoutInflater.inflate(R.layout.item_product_rv, parent, false);
            holder = new CommentImgViewHolder(itemView);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_BRAND_TITLE.ordinal()) {
            View itemView = layoutInflater.inflate(R.layout.item_product_rv_two, parent, false);
            holder = new CommentViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Skips the header row, which has nothing to bind, then removes the header offset and
     * dispatches on the holder's class rather than on the view type, so each bind method receives
     * the data index for its record.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.i("LOG", "datas.bind=" + getItemViewType(position));
        if (getItemViewType(position) != ITEM_TYPE.ITEM_TYPEF_HEADVIEW.ordinal()) {
            int positions = position;
            if (headView != null) {
                positions = position - 1;
            }
            // Dispatch order does not matter here, since each holder class is distinct and none
            // extends another.
            if (holder instanceof PostViewHolder) {
                onBindPostViewHolder((PostViewHolder) holder, positions);
            } else if (holder instanceof ViewHoldForFlash) {
                onBindFlashViewHolder((ViewHoldForFlash) holder, positions);
            } else if (holder instanceof ViewHoldForNews) {
                onBindNewsViewHolder((ViewHoldForNews) holder, positions);
            } else if (holder instanceof CommentImgViewHolder) {
                commentImgOnBind((CommentImgViewHolder) holder, positions);
            } else if (holder instanceof CommentViewHolder) {
                commentOnBind((CommentViewHolder) holder, positions);
            }
        }
    }


    /**
     * Row count is the record count plus one when a header is set; with no records and a header
     * the list still shows the header.
     */
    @Override
    public int getItemCount() {
        if (headView == null) {
            return datas.size();
        } else {
            return datas.size() + 1;
        }
    }

    /**
     * Holds the views of the forum post card, looked up once per inflated layout so binding only
     * has to set content and listeners.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        public TextView user_name;
        public TextView user_lv;
        public TextView user_time;
        public TextView title_one;
        public ExpressionTextView title_two;
        public TextView title_three;
        public TextView sup_count;
        public TextView com_count;
        private ShineButton image_sup;
        public ImageView image_com;
        public ImageView head_icon;
        public LinearLayout tab_ll;
        public TextView tv_identity;
        public TextView tv_jin;
        public TextView tv_tu;
        public TextView tv_share;
        public ImageView iv_share;
        public View lineView;
        private LinearLayout ll_share;
        private LinearLayout ll_sub;
        private LinearLayout covers_ll;
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private ImageView img4;
        private ImageView iv_star;
        private ImageView add_black_iv;
        /**
         * Container passed to MainActivity.getBanner on banner slots and hidden on all other
         * cards.
         */
        private ViewGroup ads_fl;

        /**
         * Finds every view of the post card by id; the picture slots and ads container share ids
         * with the product comment layouts.
         */
        public PostViewHolder(View itemView, Context context) {
            super(itemView);
            add_black_iv = itemView.findViewById(R.id.add_black_iv);
            ads_fl = itemView.findViewById(R.id.banner_ads_fl);
            img1 = itemView.findViewById(R.id.product_rv_item_img1);
            img2 = itemView.findViewById(R.id.product_rv_item_img2);
            img3 = itemView.findViewById(R.id.product_rv_item_img3);
            img4 = itemView.findViewById(R.id.product_rv_item_img4);
            covers_ll = itemView.findViewById(R.id.product_rv_item_imgs_ll);
            iv_star = itemView.findViewById(R.id.iv_star_item_user_name_tv);
            user_name = itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
            user_lv = itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
            user_time = itemView.findViewById(R.id.one_tab_rv_item_time_tv);
            title_one = itemView.findViewById(R.id.one_tab_rv_item_title_one_tv);
            title_two = itemView.findViewById(R.id.one_tab_rv_item_title_two_tv);
            title_three = itemView.findViewById(R.id.one_tab_rv_item_title_three_tv);
            sup_count = itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
            com_count = itemView.findViewById(R.id.one_tab_rv_item_com_tv);
            image_sup = itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
            image_com = itemView.findViewById(R.id.one_tab_rv_item_com_iv);
            head_icon = itemView.findViewById(R.id.one_tab_rv_item_head_iv);
            tab_ll = itemView.findViewById(R.id.ll_tab_item_one_tab);
            tv_identity = itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_jin = itemView.findViewById(R.id.tv_tab1_item_one_tab);
            tv_tu = itemView.findViewById(R.id.tv_tab2_item_one_tab);
            tv_share = itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            lineView = itemView.findViewById(R.id.view_line_one_tab);
            // Typefaces are set once at creation, so recycled holders keep them and
            // onBindPostViewHolder does not set them again.
            title_two.setTypeface(MyApplication.Typeface_Ping_fang_regular);

            ll_share = itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub = itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
            DensityUtil.setPingFangMedium(title_one, context);
        }
    }

    /**
     * Fills a post card for data index positions. Badges, keyword labels, picture slots and the
     * banner container are set on every branch, since the holder may still show a previous record.
     * All listeners call the click interface without a null check, so one must be registered
     * before a post card is tapped.
     */
    private void onBindPostViewHolder(final PostViewHolder holder, final int positions) {
        // The divider line is hidden on every bind.
        holder.lineView.setVisibility(View.GONE);
        final Data oneRvItem = datas.get(positions);
        UserInfo userInfo = oneRvItem.getUser_info();
        // Avatars are cropped to a circle and show the default head image both while loading and
        // when loading fails.
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (userInfo != null) {
            Glide.with(context).load(userInfo.getAvatar()).apply(requestOptions).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            // The identity tag shows only for a non-null, non-empty title; otherwise it is GONE so
            // it takes no space.
            if (oneRvItem.getUser_info().getTitle() != null && !oneRvItem.getUser_info().getTitle().equals("")) {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(oneRvItem.getUser_info().getTitle());
            } else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        }

        // Any is_praised value other than 1 leaves the like button unchecked.
        if (oneRvItem.getis_praised() == 1) {
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }

        // Appending "" turns the praise count into a String, so setText shows it as text rather
        // than taking it as a resource id.
        holder.sup_count.setText(oneRvItem.getPraise() + "");
        holder.user_time.setText(oneRvItem.getUpdate_time());
        Log.i("Adapter", "is_praised=" + oneRvItem.getPraise() + ";praise=" + oneRvItem.getPraise());
        // The picked and pictured badges show fixed single characters and are hidden, not just
        // emptied, when the flag is not 1.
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
        // Leading spaces for the title: five for the picked badge and five more for the pictured
        // badge, so a post with both gets ten spaces before its title and one with neither gets
        // none.
        String content_index = "";
        if (oneRvItem.getPicked() == 1) {
            content_index = "     ";
        }
        if (oneRvItem.getPictured() == 1) {
            content_index += "     ";
        }
        holder.title_one.setText(content_index + oneRvItem.getTitle());
        if (oneRvItem.getDescription() != null && !oneRvItem.getDescription().equals("")) {
            holder.title_two.setVisibility(View.VISIBLE);
            holder.title_two.setText(oneRvItem.getDescription());
        } else {
            holder.title_two.setVisibility(View.GONE);
        }
        // At most the first two keywords become labels: three keywords give two labels and one
        // keyword gives one.
        if (oneRvItem.getKeywords() != null && oneRvItem.getKeywords().size() > 0) {
            int i = 0;
            if (oneRvItem.getKeywords().size() > 2) {
                i = 2;
            } else {
                i = oneRvItem.getKeywords().size();
            }
            // Labels left on a recycled card are removed first; without this, labels would pile up
            // with each rebind.
            holder.tab_ll.removeAllViews();
            // The style index base is the record id's last digit for ids above 9, e.g. id 47 gives
            // 7, so its labels use styles 7 and 8; ids 0 to 9 are used as they are.
            int topicIdLastNum = oneRvItem.getId();
            if (topicIdLastNum > 9) {
                topicIdLastNum = topicIdLastNum % 10;
            }
            for (int j = 0; j < i; j++) {//标签
                // Empty keywords are skipped but still use one of the two slots and their j
                // offset: keywords "", "A", "B" yield only label A, styled with base plus 1 and
                // given the left margin because j is 1.
                if (!oneRvItem.getKeywords().get(j).equals("")) {
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Only labels after the first get a left margin, so the row starts flush with
                    // its container.
                    if (j != 0) {
                        label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                    }
                    PfrTextView label = new PfrTextView(context);
                    // Each label is capped at six ems on one line, keeping long tags from pushing
                    // the row wider.
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(context.getResources().getColor(DensityUtil.getTabColor(topicIdLastNum + j)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + j));
                    label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x8), 0, context.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setLayoutParams(label_lp);
                    label.setText(oneRvItem.getKeywords().get(j));
                    // The size comes from a dimension already in pixels, so COMPLEX_UNIT_PX is
                    // used to avoid scaling it for density a second time.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.x28));
                    holder.tab_ll.addView(label);
                    // The listener sends the label's own trimmed text, so the receiver gets
                    // exactly what is shown.
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rvItemOnClickInterface.RvTabOnClickListener(BBS_TAB, ((TextView) view).getText().toString().trim());
                        }
                    });
                }
            }
        } else {
            holder.tab_ll.removeAllViews();
        }

        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));
        // The picture strip shows only when the list is non-empty and its first URL is not blank;
        // later entries are not checked for blanks.
        if (oneRvItem.getPicture_lists() != null && oneRvItem.getPicture_lists().size() > 0 &&
                !oneRvItem.getPicture_lists().get(0).trim().equals("")) {
            int count = 4;
            // All four slots are made INVISIBLE first, so a recycled card that showed more
            // pictures hides the extras while they keep their width in the row.
            holder.img1.setVisibility(View.INVISIBLE);
            holder.img2.setVisibility(View.INVISIBLE);
            holder.img3.setVisibility(View.INVISIBLE);
            holder.img4.setVisibility(View.INVISIBLE);
            holder.covers_ll.setVisibility(View.VISIBLE);
            // Capped at four slots: 6 URLs fill all four, 2 URLs fill img1 and img2 and leave img3
            // and img4 invisible.
            if (oneRvItem.getPicture_lists().size() > 4) {
                count = 4;
            } else {
                count = oneRvItem.getPicture_lists().size();
            }
            // Pictures use a rectangular banner placeholder and error image, unlike the
            // circle-cropped avatar options.
            RequestOptions requestOptions1 = new RequestOptions()
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);
            for (int j = 0; j < count; j++) {
                if (j == 0) {
                    holder.img1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img1);
                } else if (j == 1) {
                    holder.img2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img2);
                } else if (j == 2) {
                    holder.img3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img3);
                } else if (j == 3) {
                    holder.img4.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img4);
                }
            }
        } else {
            holder.covers_ll.setVisibility(View.GONE);
        }

        // Banner slot check on the data index: indices 5 and 10 load a banner, 0 and 7 hide the
        // container. The banner comes from MainActivity on every bind, so scrolling back to a slot
        // calls loadAD again.
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {//广告
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }
        // Listeners capture positions at bind time; after a removal or insert the card must be
        // rebound, as setDeleteItem's full refresh does, or taps report the old index.
        holder.head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
            }
        });

        // The tap is reported first and the record read again afterwards: if the receiver has
        // marked it praised in datas by then, the shine animation plays, while an unlike shows no
        // animation.
        holder.ll_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);
                if (datas.get(positions).getis_praised() == 1) {
                    holder.image_sup.showAnim();
                }
            }
        });
        // Taps on the button itself get the same handling as the like row, so both report SUP_ICON
        // and animate alike.
        holder.image_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("LOG", "image_sup=" + positions);
                rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);
                if (datas.get(positions).getis_praised() == 1) {
                    holder.image_sup.showAnim();
                }
            }
        });

        // The comment icon, both titles, the picture strip and the whole card all report
        // BBS_CONTENT, so any of them opens the post.
        holder.image_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.title_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.title_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        holder.covers_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });
        // The share row reports BBS_SHARE with the data index of this post.
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {//帖子点击事件
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
            }
        });

        // Reports ADD_BLACK for this record; the receiver decides what follows, for example
        // calling setDeleteItem with the same index.
        holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, positions);
            }
        });

    }

    // 快讯
    public class ViewHoldForFlash extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private ImageView iv_share;
        private ImageView iv_commit;
        private TextView tv_name;
        private TextView tv_level;
        public TextView tv_time;
        public CollapsibleHomeTextView tv_content;
        private TextView tv_share;
        private TextView tv_commitNum;
        private ImageView iv_star;
        private LinearLayout ll_share;

        /**
         * Looks up the flash card views; unlike the post card, no typefaces are set here.
         */
        public ViewHoldForFlash(View itemView) {
            super(itemView);
            iv_star = itemView.findViewById(R.id.iv_star_item_flash);
            tv_time = itemView.findViewById(R.id.tv_time_item_flash);
            tv_content = itemView.findViewById(R.id.tv_content_item_flash);
            iv_head = itemView.findViewById(R.id.iv_head_item_flash);
            iv_share = itemView.findViewById(R.id.iv_share_item_flash);
            iv_commit = itemView.findViewById(R.id.iv_commit_item_flash);
            tv_name = itemView.findViewById(R.id.tv_name_item_flash);
            tv_level = itemView.findViewById(R.id.tv_level_item_flash);
            tv_share = itemView.findViewById(R.id.tv_share_item_flash);
            tv_commitNum = itemView.findViewById(R.id.tv_commitnum_item_flash);
            ll_share = itemView.findViewById(R.id.ll_share_item_flash);
        }
    }

    /**
     * Fills a flash card. It shows no badges, pictures or banner, and every action except the
     * avatar and share reports FAST_CLICK; listeners call the interface without a null check.
     */
    private void onBindFlashViewHolder(final ViewHoldForFlash holder, final int positions) {
        final Data oneRvItem = datas.get(positions);
        UserInfo userInfo = oneRvItem.getUser_info();
        if (userInfo != null) {
            RequestOptions requestOptions = RequestOptions.circleCropTransform()
                    .error(R.drawable.head_default)
                    .placeholder(R.drawable.head_default);
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(requestOptions).into(holder.iv_head);
            // Nicknames longer than eight characters are cut to the first eight plus "...", so a
            // ten-character name shows eight characters and the dots. length() is called on the
            // nickname, so it must be non-null when user_info is present.
            if (userInfo.getNickname().length() > 8) {
                holder.tv_name.setText(userInfo.getNickname().substring(0, 8) + "...");
            } else {
                holder.tv_name.setText(userInfo.getNickname());
            }
            WholeUtils.setUserLever(holder.tv_level, oneRvItem.getUser_info().getLevel(), holder.iv_star);
        }
        // Appending "" passes the reply count as text instead of a resource id.
        holder.tv_commitNum.setText(oneRvItem.getReply() + "");
        // create_time is read as seconds since the epoch, scaled to milliseconds and formatted as
        // 24-hour HH:mm; the result goes to the log. A null or non-numeric create_time makes
        // Long.parseLong throw while the card binds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String date = simpleDateFormat.format(new Date(Long.parseLong(oneRvItem.getCreate_time()) * 1000));
        Log.i("LOG", "news date=" + date);
        // Shows the part of update_time after its first space, e.g. "X 08:15" shows "08:15"; with
        // no space indexOf gives -1, the offset becomes 0, and the whole string is shown.
        holder.tv_time.setText(oneRvItem.getUpdate_time().substring(oneRvItem.getUpdate_time().indexOf(" ") + 1));
        // Nine leading spaces reserve room at the start of the collapsible text; a null
        // description is concatenated as the text "null" after them.
        holder.tv_content.setDesc("         " + oneRvItem.getDescription(), TextView.BufferType.NORMAL);

        // 头像
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
            }
        });
        // 评论
        holder.iv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        // 分享
        holder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });
        holder.iv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(FAST_CLICK, positions);
            }
        });
        holder.tv_commitNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    // 新闻
    public class ViewHoldForNews extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private ImageView iv_content;
        public TextView tv_name;
        public TextView tv_level;
        public TextView tv_time;
        public TextView tv_vontent;
        public TextView tv_share;
        public TextView tv_path;
        public TextView tv_commitNum;
        private ImageView iv_star;
        private ImageView iv_commit;
        private LinearLayout ll_share;
        private ImageView add_black_iv;
        private ViewGroup ads_fl;

        /**
         * Looks up the news card views; iv_commit is bound to the view with id iv_share_item_news,
         * which is the view the NEW_CLICK listener below goes on.
         */
        public ViewHoldForNews(View itemView) {
            super(itemView);
            add_black_iv = itemView.findViewById(R.id.add_black_iv);
            ads_fl = itemView.findViewById(R.id.banner_ads_fl);
            iv_star = itemView.findViewById(R.id.iv_star_item_news);
            tv_vontent = itemView.findViewById(R.id.tv_content_item_news);
            tv_name = itemView.findViewById(R.id.tv_name_item_news);
            tv_level = itemView.findViewById(R.id.tv_level_item_news);
            tv_time = itemView.findViewById(R.id.tv_time_item_news);
            tv_path = itemView.findViewById(R.id.tv_path_item_news);
            tv_share = itemView.findViewById(R.id.tv_share_item_news);
            tv_commitNum = itemView.findViewById(R.id.tv_commitnum_item_news);
            iv_commit = itemView.findViewById(R.id.iv_share_item_news);
            iv_head = itemView.findViewById(R.id.iv_head_item_news);
            iv_content = itemView.findViewById(R.id.iv_content_item_news);
            ll_share = itemView.findViewById(R.id.ll_share_item_news);
        }
    }

    /**
     * Fills a news card: avatar, name, level and time from user_info, a category path, the title,
     * one optional picture and a banner on slot indices. Taps report NEW_CLICK, NEW_PATH,
     * HEAD_ICON, BBS_SHARE or ADD_BLACK without a null check on the interface.
     */
    private void onBindNewsViewHolder(final ViewHoldForNews holder, final int positions) {
        final Data oneRvItem = datas.get(positions);

        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (oneRvItem.getUser_info() != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(requestOptions).into(holder.iv_head);
            holder.tv_name.setText(oneRvItem.getUser_info().getNickname());
            // Same eight-character cut as flash cards: a longer nickname shows its first eight
            // characters plus "...".
            if (oneRvItem.getUser_info().getNickname().length() > 8) {
                holder.tv_name.setText(oneRvItem.getUser_info().getNickname().substring(0, 8) + "...");
            } else {
                holder.tv_name.setText(oneRvItem.getUser_info().getNickname());
            }
            Log.i("LOG", "level=" + oneRvItem.getUser_info().getLevel());
            WholeUtils.setUserLever(holder.tv_level, oneRvItem.getUser_info().getLevel(), holder.iv_star);
            // The time is set only inside this block, so it comes from update_time only when
            // user_info is present.
            holder.tv_time.setText(oneRvItem.getUpdate_time());
        }
        // The path reads as a fixed prefix plus the category name; with no category it is emptied
        // so a recycled card does not keep an old path.
        if (null != oneRvItem.getCategory()) {
            holder.tv_path.setText("有料·" + oneRvItem.getCategory().getName());
        } else {
            holder.tv_path.setText("");
        }

        // Same banner rule as post cards: data indices 5, 10, 15 and so on show a banner when
        // MainActivity is set.
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {//广告
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }
        holder.tv_commitNum.setText(oneRvItem.getReply() + "");
        holder.tv_vontent.setText(oneRvItem.getTitle());
        // Only the first picture is shown, in a single image view; its URL is not checked for
        // blanks here, unlike the post card strip.
        if (oneRvItem.getPicture_lists() != null && oneRvItem.getPicture_lists().size() > 0) {
            RequestOptions requestOptions1 = new RequestOptions()
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);
            holder.iv_content.setVisibility(View.VISIBLE);
            Glide.with(context).load(oneRvItem.getPicture_lists().get(0)).apply(requestOptions1).into(holder.iv_content);
        } else {
            holder.iv_content.setVisibility(View.GONE);
        }
        // 头像
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
            }
        });
        // 评论
        holder.iv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        holder.tv_vontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        holder.iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });
        // 分享
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, positions);
            }
        });

        // The whole card reports NEW_CLICK, like the title, picture and comment icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvItemOnClickInterface.RvItemOnClickListener(NEW_CLICK, positions);
            }
        });

        // Tapping the category path reports NEW_PATH instead of opening the item.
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

    //    商品简洁评论（有首张推荐图片）
    public class CommentImgViewHolder extends RecyclerView.ViewHolder {
        public TextView user_name;
        private ImageView iv_star;
        public LinearLayout tab_ll;
        public TextView user_lv;
        public TextView user_time;
        public TextView title_one;
        public TextView title_two;
        public TextView title_three;
        public TextView sup_count;
        public TextView com_count;
        public ImageView image_com;
        public ShineButton image_sup;
        public ImageView head_icon;
        public TextView tv_identity;
        public TextView tv_jin;
        public TextView tv_tu;
        public TextView tv_gard;
        public TextView tv_share;
        public ImageView iv_share;
        public View lineView;
        private LinearLayout ll_share;
        private LinearLayout product_name_ll;
        private LinearLayout covers_ll;
        private TextView product_name;
        private LinearLayout ll_sub;
        private ImageView add_black_iv;
        private ViewGroup ads_fl;

        //        评论图片
        private ImageView img1;
        private ImageView img2;
        private ImageView img3;
        private ImageView img4;

        /**
         * Finds the product comment views, including the product name row, grade badge and four
         * picture slots, and sets typefaces on the text views once so binding can skip that work.
         */
        public CommentImgViewHolder(View itemView) {
            super(itemView);
            add_black_iv = itemView.findViewById(R.id.add_black_iv);
            ads_fl = itemView.findViewById(R.id.banner_ads_fl);
            img1 = itemView.findViewById(R.id.product_rv_item_img1);
            img2 = itemView.findViewById(R.id.product_rv_item_img2);
            img3 = itemView.findViewById(R.id.product_rv_item_img3);
            img4 = itemView.findViewById(R.id.product_rv_item_img4);
            iv_star = itemView.findViewById(R.id.iv_star_item_user_name_tv);
            product_name_ll = itemView.findViewById(R.id.product_rv_item_name_ll);
            product_name = itemView.findViewById(R.id.product_rv_item_name);
            covers_ll = itemView.findViewById(R.id.product_rv_item_imgs_ll);

            user_name = itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
            user_lv = itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
            user_time = itemView.findViewById(R.id.one_tab_rv_item_time_tv);
            title_one = itemView.findViewById(R.id.one_tab_rv_item_title_one_tv);
            title_two = itemView.findViewById(R.id.one_tab_rv_item_title_two_tv);
            title_three = itemView.findViewById(R.id.one_tab_rv_item_title_three_tv);
            sup_count = itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
            com_count = itemView.findViewById(R.id.one_tab_rv_item_com_tv);
            image_sup = itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
            image_com = itemView.findViewById(R.id.one_tab_rv_item_com_iv);
            head_icon = itemView.findViewById(R.id.one_tab_rv_item_head_iv);
            lineView = itemView.findViewById(R.id.view_line_one_tab);
            tab_ll = itemView.findViewById(R.id.ll_tab_item_one_tab);
            tv_identity = itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_jin = itemView.findViewById(R.id.tv_tab1_item_one_tab);
            tv_tu = itemView.findViewById(R.id.tv_tab2_item_one_tab);
            tv_gard = itemView.findViewById(R.id.tv_tab2_item_one_gard);
            tv_share = itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            ll_share = itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub = itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
            DensityUtil.setPingFangMedium(user_name, context);
            DensityUtil.setPingFangRegular(tv_identity, context);
            DensityUtil.setPingFangRegular(user_lv, context);
            DensityUtil.setPingFangRegular(user_time, context);
            DensityUtil.setPingFangMedium(title_one, context);
            DensityUtil.setPingFangRegular(title_two, context);
            DensityUtil.setPingFangRegular(title_three, context);
            DensityUtil.setPingFangRegular(tv_share, context);
            DensityUtil.setPingFangRegular(sup_count, context);
            DensityUtil.setPingFangRegular(com_count, context);
            DensityUtil.setPingFangRegular(tv_jin, context);
            DensityUtil.setPingFangRegular(tv_tu, context);
        }
    }

    /**
     * Fills a product comment card that has a title: user row, product name, up to four pictures,
     * description, up to two keyword labels, praise and reply counts, badges, grade and banner.
     * Click listeners are attached only when an interface is registered at bind time, and the
     * keyword label checks for it again when tapped.
     */
    public void commentImgOnBind(final CommentImgViewHolder holder, final int position) {
        Log.i(TAG, ">>>imgOnBind:" + position);
        final Data oneRvItem = datas.get(position);
        UserInfo userInfo = oneRvItem.getUser_info();
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (userInfo != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(requestOptions).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            // 身份标识
            if (userInfo.getTitle() != null && !userInfo.getTitle().equals("")) {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            } else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        } else {
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.user_lv, 1, holder.iv_star);
        }
        // The product name row shows only when the record has a product and is GONE otherwise.
        if (oneRvItem.getProduct() != null) {
            holder.product_name_ll.setVisibility(View.VISIBLE);
            holder.product_name.setText(oneRvItem.getProduct().getTitle());
        } else {
            holder.product_name_ll.setVisibility(View.GONE);
        }

        // Same picture rule as post cards: shown when the first URL is not blank, capped at four
        // slots, unused slots left INVISIBLE.
        if (oneRvItem.getPicture_lists() != null && oneRvItem.getPicture_lists().size() > 0 &&
                !oneRvItem.getPicture_lists().get(0).trim().equals("")) {
            int count = 4;
            holder.img1.setVisibility(View.INVISIBLE);
            holder.img2.setVisibility(View.INVISIBLE);
            holder.img3.setVisibility(View.INVISIBLE);
            holder.img4.setVisibility(View.INVISIBLE);
            holder.covers_ll.setVisibility(View.VISIBLE);
            if (oneRvItem.getPicture_lists().size() > 4) {
                count = 4;
            } else {
                count = oneRvItem.getPicture_lists().size();
            }
            RequestOptions requestOptions1 = new RequestOptions()
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);
            for (int j = 0; j < count; j++) {
                if (j == 0) {
                    holder.img1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img1);
                } else if (j == 1) {
                    holder.img2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img2);
                } else if (j == 2) {
                    holder.img3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img3);
                } else if (j == 3) {
                    holder.img4.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(j)).apply(requestOptions1).into(holder.img4);
                }
            }
        } else {
            holder.covers_ll.setVisibility(View.GONE);
        }

        holder.user_time.setText(oneRvItem.getUpdate_time());
        // A null description becomes an empty string so the text view is cleared on a recycled
        // card.
        if (oneRvItem.getDescription() != null) {
            holder.title_two.setText(oneRvItem.getDescription());
        } else {
            holder.title_two.setText("");
        }
        // Same two-label limit and last-digit styling as post cards, e.g. id 23 with keywords "A"
        // and "B" styles them with indices 3 and 4.
        if (oneRvItem.getKeywords() != null && oneRvItem.getKeywords().size() > 0) {
            holder.tab_ll.removeAllViews();
            int i = 0;
            if (oneRvItem.getKeywords().size() > 2) {
                i = 2;
            } else {
                i = oneRvItem.getKeywords().size();
            }
            int topicIdLastNum = oneRvItem.getId();
            if (topicIdLastNum > 9) {
                topicIdLastNum = topicIdLastNum % 10;
            }
            for (int j = 0; j < i; j++) {
                if (!oneRvItem.getKeywords().get(j).equals("")) {
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    if (j != 0) {
                        label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                    }
                    PfrTextView label = new PfrTextView(context);
                    label.setLayoutParams(label_lp);
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(context.getResources().getColor(DensityUtil.getTabColor(topicIdLastNum + j)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + j));
                    label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x8), 0, context.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setText(oneRvItem.getKeywords().get(j));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.x28));
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (rvItemOnClickInterface != null) {
                                rvItemOnClickInterface.RvTabOnClickListener(BBS_TAB, ((TextView) view).getText().toString().trim());
                            }
                        }
                    });
                    // The label is added after its listener is set, so it is complete before it
                    // enters the row.
                    holder.tab_ll.addView(label);
                }
            }
        } else {
            holder.tab_ll.removeAllViews();
        }

        holder.sup_count.setText(oneRvItem.getPraise() + "");
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));
        Log.i("LOG", "isPraised=" + oneRvItem.getPraise());
        // Checked state follows is_praised exactly as on post cards; any value other than 1
        // unchecks.
        if (oneRvItem.getIs_praised() == 1) {
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }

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
        // A nonzero grade shows as the number followed by 分, e.g. 8 shows "8分"; zero hides the
        // badge.
        if (oneRvItem.getGrade() != 0) {
            holder.tv_gard.setText(oneRvItem.getGrade() + "分");
            holder.tv_gard.setVisibility(View.VISIBLE);
        } else {
            holder.tv_gard.setVisibility(View.GONE);
        }

        // The title prefix adds five spaces each for the picked and pictured badges and six for a
        // grade, so all three give sixteen spaces.
        String content_index = "";
        if (oneRvItem.getPicked() == 1) {
            content_index = "     ";
        }
        if (oneRvItem.getPictured() == 1) {
            content_index += "     ";
        }
        if (oneRvItem.getGrade() != 0) {
            content_index += "      ";
        }
        holder.title_one.setText(content_index + oneRvItem.getTitle());

        // Same banner rule on the data index as the other cards.
        if (position % ads_interval == 0 && position != 0 && mainActivity != null) {//广告
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + position);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }

        // Listeners are set only while an interface is registered; with none at bind time these
        // taps do nothing new.
        if (rvItemOnClickInterface != null) {//点击跳转事件
            holder.head_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, position);
                }
            });

            // As on post cards, the tap is reported before the praise flag is read again, so the
            // animation reflects the state after the receiver runs.
            holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, position);
                    if (datas.get(position).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, position);
                    if (datas.get(position).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });

            holder.image_com.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, position);
                }
            });
            holder.title_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, position);
                }
            });
            holder.title_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, position);
                }
            });
            // title_three reports BBS_MODEL, the only control in the adapter that sends this code.
            holder.title_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_MODEL, position);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, position);
                }
            });
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, position);
                }
            });
            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, position);
                }
            });
        }
    }


    //    商品简洁评论（无图片）
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView user_name;
        private ImageView iv_star;
        public TextView user_lv;
        public TextView user_time;
        public TextView sup_count;
        public TextView com_count;
        public ImageView image_com;
        public ShineButton image_sup;
        public ImageView head_icon;
        public TextView tv_identity;
        public TextView tv_share;
        public ImageView iv_share;
        public CollapsibleHomeTextView tv_content;
        private LinearLayout ll_share;
        private LinearLayout ll_sub;
        private TextView product_name;
        private TextView grade_tv;
        private LinearLayout product_name_ll;
        public LinearLayout tab_ll;
        private ImageView add_black_iv;
        private ViewGroup ads_fl;

        /**
         * Looks up the views of the product comment card without a title; its description view is
         * a collapsible text view with id tv_content_item_flash.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            add_black_iv = itemView.findViewById(R.id.add_black_iv);
            ads_fl = itemView.findViewById(R.id.banner_ads_fl);
            grade_tv = itemView.findViewById(R.id.tv_tab2_item_one_gard);
            product_name_ll = itemView.findViewById(R.id.product_rv_item_name_ll);
            product_name = itemView.findViewById(R.id.product_rv_item_name);
            iv_star = itemView.findViewById(R.id.iv_star_item_user_name_tv);
            user_name = itemView.findViewById(R.id.one_tab_rv_item_user_name_tv);
            user_lv = itemView.findViewById(R.id.one_tab_rv_item_user_lv_tv);
            user_time = itemView.findViewById(R.id.one_tab_rv_item_time_tv);
            sup_count = itemView.findViewById(R.id.one_tab_rv_item_sup_tv);
            com_count = itemView.findViewById(R.id.one_tab_rv_item_com_tv);
            image_sup = itemView.findViewById(R.id.one_tab_rv_item_sup_iv);
            image_com = itemView.findViewById(R.id.one_tab_rv_item_com_iv);
            head_icon = itemView.findViewById(R.id.one_tab_rv_item_head_iv);
            tab_ll = itemView.findViewById(R.id.ll_tab_item_one_tab);
            tv_identity = itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_share = itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            ll_share = itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub = itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
            tv_content = itemView.findViewById(R.id.tv_content_item_flash);
        }
    }

    /**
     * Fills a product comment card without a title: user row, product name, grade badge, time,
     * praise and reply counts, collapsible description and banner. It sets no keyword labels,
     * badges or pictures, and attaches listeners only when an interface is registered.
     */
    public void commentOnBind(final CommentViewHolder holder, final int position) {
        final Data oneRvItem = datas.get(position);
        UserInfo userInfo = oneRvItem.getUser_info();
        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if (userInfo != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(requestOptions).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            // 身份标识
            if (userInfo.getTitle() != null && !userInfo.getTitle().equals("")) {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            } else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        } else {
            // With no user_info the card shows the default avatar, a fixed user-not-found name and
            // level 1.
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.user_lv, 1, holder.iv_star);
        }
        if (oneRvItem.getProduct() != null) {
            holder.product_name_ll.setVisibility(View.VISIBLE);
            holder.product_name.setText(oneRvItem.getProduct().getTitle());
        } else {
            holder.product_name_ll.setVisibility(View.GONE);
        }
        // A nonzero grade shows with 分 appended, e.g. 5 shows "5分"; zero hides it.
        if (oneRvItem.getGrade() != 0) {
            holder.grade_tv.setText(oneRvItem.getGrade() + "分");
            holder.grade_tv.setVisibility(View.VISIBLE);
        } else {
            holder.grade_tv.setVisibility(View.GONE);
        }

        holder.user_time.setText(oneRvItem.getUpdate_time());
        holder.sup_count.setText(oneRvItem.getPraise() + "");
        // Six leading spaces reserve room at the start of the description; a null description
        // appears as the text "null".
        holder.tv_content.setDesc("      " + oneRvItem.getDescription(), TextView.BufferType.NORMAL);
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));
        Log.i("LOG", "isPraised=" + oneRvItem.getIs_praised());
        if (oneRvItem.getIs_praised() == 1) {
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }

        // Banner rule as elsewhere: indices 5, 10 and so on load one when MainActivity is set.
        if (position % ads_interval == 0 && position != 0 && mainActivity != null) {//广告
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + position);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }

        // Avatar, like row, like button, whole card, share and add-black get listeners; there are
        // no separate title or picture targets, so the whole card reports BBS_CONTENT.
        if (rvItemOnClickInterface != null) {//点击跳转事件
            holder.head_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, position);
                }
            });

            // The tap is reported first, then the praise flag is read again to decide whether the
            // shine animation plays.
            holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, position);
                    if (datas.get(position).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, position);
                    if (datas.get(position).getIs_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, position);
                }
            });
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_SHARE, position);
                }
            });
            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, position);
                }
            });
        }
    }

    /**
     * Formats a millisecond timestamp as hh:mm in the default time zone, using the 12-hour clock
     * with no AM/PM marker, so 13:05 and 01:05 both give "01:05". A new formatter is built on each
     * call.
     */
    public String swapDateToStr(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
        String date = sdf.format(new Date(timeStamp));
        return date;
    }


    /**
     * Wraps the header view without binding anything; onBindViewHolder skips the header row, so
     * its content is whatever the inflated layout holds.
     */
    public class ViewHoldForHeadView extends RecyclerView.ViewHolder {
        public ViewHoldForHeadView(View itemView) {
            super(itemView);
        }
    }
}
