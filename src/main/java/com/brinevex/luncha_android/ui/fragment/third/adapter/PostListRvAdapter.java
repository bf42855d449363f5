/*
 * Feeds a RecyclerView with a list of posts, optionally preceded by one header view at adapter
 * position 0, so adapter positions and data indices differ by one whenever a header is set.
 * onCreateViewHolder wraps the header or inflates a post row, and onBindViewHolder skips the
 * header and hands post rows to onBindImg, which fills author info, up to two keyword labels, up
 * to four pictures, badges, counts and an optional banner slot. Taps are reported through
 * RvItemOnClickInterface, either as a keyword or as one of the int click codes plus a data index,
 * so the host should set that interface before rows are bound. The data list is kept by reference
 * from setData and changed in place by addData, setDeleteItem and refreshItem.
 */
package com.brinevex.luncha_android.ui.fragment.third.adapter;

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
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.ListPostBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;
import com.brinevex.luncha_android.ui.shinebutton.ShineButton;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.List;

public class PostListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Posts indexed by data position; when a header is present, data index i is shown at adapter
     * position i + 1.
     */
    private List<ListPostBean> datas = new ArrayList<>();
    /**
     * A single shared instance: onCreateViewHolder wraps this exact view rather than inflating a
     * new one, and its presence alone decides whether position 0 is the header.
     */
    private View mHeaderView;
    private MainActivity mainActivity;
    /**
     * Only consulted when there is no header; if true, the top divider line of the first post is
     * hidden.
     */
    private boolean isFromKLine = false;
    /**
     * Every fifth data index, starting at 5, shows a banner slot: indices 5, 10, 15 and so on,
     * never 0.
     */
    private int ads_interval = 5;
    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * Click codes passed as type_click to RvItemOnClickListener so the host can tell which part of
     * a row was tapped.
     */
    public static final int HEAD_ICON = 1;
    public static final int BBS_CONTENT = 2;
    public static final int BBS_MODEL = 3;
    public static final int SUP_ICON = 4;
    public static final int COMMIT_ICON = 5;
    public static final int SHARE_ICON = 6;
    public static final int BBS_TAB = 7;
    public static final int ADD_BLACK = 10;

    public PostListRvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Setting a header shifts every post down by one adapter position, so the whole list is
     * refreshed after the insert notice.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    /**
     * Position is a data index; values at or beyond the list size are ignored without any notice.
     */
    public void setDeleteItem(int position) {
        if (position < datas.size()) {
            datas.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void setFromKLine(boolean fromKLine) {
        isFromKLine = fromKLine;
    }


    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Returns ordinals of ITEM_TYPE, so header rows are type 0 and post rows type 1; without a
     * header every row, including position 0, is a post.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return ITEM_TYPE.TYPE_NORMAL.ordinal();
        }
        if (position == 0) {
            return ITEM_TYPE.TYPE_HEADER.ordinal();
        }

        return ITEM_TYPE.TYPE_NORMAL.ordinal();
    }

    /**
     * The ordinal order matters because getItemViewType and onCreateViewHolder compare view types
     * by ordinal.
     */
    public enum ITEM_TYPE {
        TYPE_HEADER,//抬头
        TYPE_NORMAL,//正文
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addData and setDeleteItem later change
     * that same list.
     */
    public void setData(List<ListPostBean> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    public void addData(List<ListPostBean> new_data) {
        this.datas.addAll(new_data);
        // The range starts at the old size, plus one for a header: 10 rows plus 5 new ones notifies
        // start 10, count 5 without a header.
        notifyItemRangeInserted(datas.size() - new_data.size() + (mHeaderView == null ? 0 : 1), new_data.size());
    }

    /**
     * Position is a data index into the list, replaced in place before the refresh.
     */
    public void refreshItem(ListPostBean listPostBean, int position) {
        this.datas.set(position, listPostBean);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    private RvItemOnClickInterface rvItemOnClickInterface;

    /**
     * Implemented by the host: label taps pass the keyword text, all other taps pass a click code
     * and the data index of the row.
     */
    public interface RvItemOnClickInterface {
        void onTabClickListener(String keyword);

        void RvItemOnClickListener(int type_click, int position);
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    /**
     * Header holders are created only when a header exists and the type matches; any other case
     * inflates a fresh post row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (mHeaderView != null && viewType == ITEM_TYPE.TYPE_HEADER.ordinal()) {
            holder = new ViewHoldForHeadView(mHeaderView);
        } else {
            final View view = layoutInflater.inflate(R.layout.fragment_first_tab_rv_item, parent, false);
            holder = new ContentViewHolder(view, context);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is supplied ready-made, so there is nothing to bind for it.
        if (getItemViewType(position) == ITEM_TYPE.TYPE_HEADER.ordinal()) {
            return;
        }
        if ((holder instanceof ContentViewHolder)) {
            final ContentViewHolder viewHolder = (ContentViewHolder) holder;
            onBindImg(viewHolder, position);
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 10 posts with a header give a count of 11.
        return mHeaderView == null ? datas.size() : datas.size() + 1;
    }

    public class ViewHoldForHeadView extends RecyclerView.ViewHolder {
        public ViewHoldForHeadView(View itemView) {
            super(itemView);
        }
    }


    /**
     * Looks up every child view once per row so rebinding after recycling does no further lookups.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView user_name, user_lv, user_time, title_one, title_two, title_three, sup_count, com_count,
                tv_identity, tv_jin, tv_tu, tv_share;
        public LinearLayout tab_ll;
        public ShineButton image_sup;
        public ImageView image_com, head_icon, iv_star, iv_share;
        private ImageView add_black_iv;
        private ImageView img1, img2, img3, img4;
        public View lineView;
        private LinearLayout covers_ll, ll_share, ll_sub;
        private ViewGroup ads_fl;//广告

        public ContentViewHolder(View itemView, Context context) {
            super(itemView);

            add_black_iv = itemView.findViewById(R.id.add_black_iv);
            ads_fl = itemView.findViewById(R.id.banner_ads_fl);
            img1 = itemView.findViewById(R.id.product_rv_item_img1);
            img2 = itemView.findViewById(R.id.product_rv_item_img2);
            img3 = itemView.findViewById(R.id.product_rv_item_img3);
            img4 = itemView.findViewById(R.id.product_rv_item_img4);
            covers_ll = itemView.findViewById(R.id.product_rv_item_imgs_ll);
            iv_star = itemView.findViewById(R.id.iv_star_item_user_name_tv);
            lineView = itemView.findViewById(R.id.view_line_one_tab);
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
            ll_share = itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub = itemView.findViewById(R.id.one_tab_rv_item_sub_ll);


            // Applies the medium helper to the name and main title and the regular helper to the
            // other text views, once per holder rather than on every bind.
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
     * Rebinds every field on each call, since RecyclerView reuses holders and anything not reset
     * would show the previous post's content.
     */
    public void onBindImg(final ContentViewHolder holder, final int position) {

        // The divider shows only on the first post: position 0 without a header (unless
        // isFromKLine is set), or position 1 with a header.
        if (mHeaderView == null) {
            if (position == 0 && !isFromKLine) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        } else {
            if (position == 1) {
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.lineView.setVisibility(View.GONE);
            }
        }

        final int positionss;

        // The data index comes from the holder's adapter position, not the position argument,
        // minus one for a header; with a header, adapter position 3 reads datas index 2. This
        // index is also what the click listeners below capture.
        if (getHeaderView() != null) {
            positionss = holder.getAdapterPosition() - 1;
        } else {
            positionss = holder.getAdapterPosition();
        }
        final int positions = positionss;

        final ListPostBean oneRvItem = datas.get(positions);
        UserInfoBean userInfo = oneRvItem.getUser_info();

        RequestOptions requestOptions = RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);

        // Loads the avatar cropped to a circle, with the default head image both while loading and
        // on error; the identity label shows only for a non-null, non-empty title.
        if (userInfo != null) {
            Glide.with(context)
                    .load(oneRvItem.getUser_info().getAvatar())
                    .apply(requestOptions)
                    .into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            if (userInfo.getTitle() != null && !userInfo.getTitle().equals("")) {//用户身份
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            } else {
                holder.tv_identity.setVisibility(View.GONE);
            }
        } else {
            // Without user info the row shows fallback name text, a level of 1, and the default
            // avatar; the pending Glide load is cleared first so an earlier request for this
            // recycled view cannot replace the default image.
            holder.user_name.setText("用户不存在");
            holder.tv_identity.setVisibility(View.GONE);
            Glide.with(context).clear(holder.head_icon);
            holder.head_icon.setImageResource(R.drawable.head_default);
            WholeUtils.setUserLever(holder.user_lv,1, holder.iv_star);
        }

        holder.user_time.setText(oneRvItem.getUpdate_time());
        holder.title_two.setText(oneRvItem.getDescription());

        /**
         * 话题标签处理
         */
        holder.tab_ll.removeAllViews();
        // The label row was just emptied so labels from a previously bound post don't pile up; new
        // labels are built only when the keyword list exists and is non-empty.
        if (oneRvItem.getKeywords() != null && oneRvItem.getKeywords().size() > 0) {
            int tab_size;
            // At most the first two keywords become labels, even if more are present.
            if (oneRvItem.getKeywords().size() > 2) {
                tab_size = 2;
            } else {
                tab_size = oneRvItem.getKeywords().size();
            }

            // Only the last decimal digit of a post id above 9 is used to pick label colours, so
            // id 137 gives 7 and its two labels use style indices 7 and 8; ids of 9 or less are
            // used unchanged.
            int topicIdLastNum = oneRvItem.getId();
            if (topicIdLastNum > 9) {
                topicIdLastNum = topicIdLastNum % 10;
            }

            for (int i = 0; i < tab_size; i++) {

                // Empty keywords get no label but still count toward the two-label limit.
                if (!oneRvItem.getKeywords().get(i).equals("")) {

                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Only a label at index 1 gets a left margin, so an empty first keyword leaves
                    // the second label indented with nothing before it.
                    if (i != 0) {
                        label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                    }

                    //增加文字标签
                    PfrTextView label = new PfrTextView(context);
                    label.setLayoutParams(label_lp);
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    label.setTextColor(context.getResources().
                            getColor(DensityUtil.getTabColor(topicIdLastNum + i)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(topicIdLastNum + i));
                    label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x8), 0,
                            context.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setText(oneRvItem.getKeywords().get(i));
                    // The dimension is already in pixels, so the size is set in PX units to avoid
                    // scaling it a second time.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().
                            getDimensionPixelOffset(R.dimen.x28));

                    final int finalI = i;
                    // The keyword is read from the post at tap time, using the loop index captured
                    // in finalI.
                    label.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (rvItemOnClickInterface != null) {
                                rvItemOnClickInterface.onTabClickListener(oneRvItem.getKeywords().get(finalI));
                            }
                        }
                    });
                    holder.tab_ll.addView(label);
                }
            }
        }

        holder.sup_count.setText(String.valueOf(oneRvItem.getPraise()));
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));

        // The picture strip shows only when the list is non-empty and its first entry is not blank
        // after trimming; later blank entries are still loaded.
        if (oneRvItem.getPicture_lists() != null && oneRvItem.getPicture_lists().size() > 0
                && !oneRvItem.getPicture_lists().get(0).trim().equals("")) {

            // All four slots start hidden but keep their space, then only those with a picture are
            // made visible, so a post with two pictures leaves slots 3 and 4 empty but laid out.
            holder.img1.setVisibility(View.INVISIBLE);
            holder.img2.setVisibility(View.INVISIBLE);
            holder.img3.setVisibility(View.INVISIBLE);
            holder.img4.setVisibility(View.INVISIBLE);

            holder.covers_ll.setVisibility(View.VISIBLE);

            int coversCount;
            // Pictures beyond the fourth are not shown; e.g. six pictures fill the four slots in
            // order.
            if (oneRvItem.getPicture_lists().size() > 4) {
                coversCount = 4;
            } else {
                coversCount = oneRvItem.getPicture_lists().size();
            }

            RequestOptions picRequestOptions = new RequestOptions()
                    .error(R.drawable.load_default_banner)
                    .placeholder(R.drawable.load_default_banner);

            for (int i = 0; i < coversCount; i++) {
                if (i == 0) {
                    holder.img1.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(oneRvItem.getPicture_lists().get(i))
                            .apply(picRequestOptions)
                            .into(holder.img1);
                } else if (i == 1) {
                    holder.img2.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(oneRvItem.getPicture_lists().get(i))
                            .apply(picRequestOptions)
                            .into(holder.img2);
                } else if (i == 2) {
                    holder.img3.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(oneRvItem.getPicture_lists().get(i))
                            .apply(picRequestOptions)
                            .into(holder.img3);
                } else if (i == 3) {
                    holder.img4.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(oneRvItem.getPicture_lists().get(i))
                            .apply(picRequestOptions)
                            .into(holder.img4);
                }
            }
        } else {
            holder.covers_ll.setVisibility(View.GONE);
        }

        // The banner slot needs a MainActivity to load from; without one, or on a non-banner
        // index, it is hidden so a recycled row does not keep an earlier banner.
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();

            Log.i("PostListRvAdapter", ">>news>load_ads" + positions);

        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }

        Log.i("LOG", "isPraised=" + oneRvItem.getis_praised());
        // Only a value of exactly 1 marks the praise button checked; any other value unchecks it.
        if (oneRvItem.getis_praised() == 1) {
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

        // The title gets eight leading spaces when both badges show, five when exactly one shows,
        // and none when neither shows.
        if (oneRvItem.getPicked() == 1 && oneRvItem.getPictured() == 1) {
            holder.title_one.setText("        " + oneRvItem.getTitle());
        } else if (oneRvItem.getPicked() != 1 && oneRvItem.getPictured() != 1) {
            holder.title_one.setText(oneRvItem.getTitle());
        } else {
            holder.title_one.setText("     " + oneRvItem.getTitle());
        }

        // Listeners are attached only while binding and only if the interface is already set, so
        // rows bound before setRvItemOnClickInterface stay without handlers until rebound.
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
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);
                    // The praise state is read from the list after the callback returns, so a
                    // change the host makes during the callback decides whether the animation
                    // plays.
                    if (datas.get(positions).getis_praised() == 1) {
                        holder.image_sup.showAnim();
                    }
                }
            });

            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            holder.title_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_MODEL, positions);
                }
            });

            holder.covers_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
                }
            });

            // Taps on the row background report BBS_CONTENT, the same code as the titles, picture
            // strip and comment icon.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);
                }
            });

            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SHARE_ICON, positions);
                }
            });

            // The add-black icon reports its own code, ADD_BLACK, together with the row's data
            // index.
            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, positions);
                }
            });
        }
    }
}
