/*
 * Feeds a RecyclerView with product comments, optionally preceded by one externally supplied
 * header view at adapter position 0. Each comment is sorted by its title: a comment with a
 * non-empty title gets a rich layout with badges, up to four pictures and up to two keyword tags,
 * and one with no title gets a compact layout with collapsible text. Every bind turns the adapter
 * position into a list index by subtracting one when a header is set, and the mutation methods
 * apply the same shift when they notify. Clicks go to one registered callback as a type code plus
 * list index. Rows at list index 5, 10, 15 and so on also host an ad banner when a MainActivity
 * has been supplied.
 */
package com.brinevex.luncha_android.ui.fragment.brand.adapter;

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
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.ProductCommentListBean;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.UserInfoBean;
import com.brinevex.luncha_android.ui.fragment.first.CollapsibleHomeTextView;
import com.brinevex.luncha_android.ui.shinebutton.ShineButton;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentListRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType in this class returns ITEM_TYPE ordinals, not these two values.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HEADER = 0;
    /**
     * Codes passed as the type argument of RvItemOnClickListener. They form their own value space,
     * so HEAD_ICON sharing the value 1 with TYPE_NORMAL has no effect here.
     */
    public static final int HEAD_ICON = 1;
    public static final int BBS_CONTENT = 2;
    public static final int BBS_MODEL = 3;
    public static final int SUP_ICON = 4;
    public static final int COMMIT_ICON = 5;
    public static final int SHARE_ICON = 6;
    public static final int BBS_TAB = 7;
    public static final int ADD_BLACK = 10;

    private String TAG = "ProductCommentListRvAdapter";


    /**
     * Starts empty and is replaced wholesale by setData. That keeps the caller's own list object,
     * so addData and setDeleteItem change that list too, and they need it to be mutable.
     */
    private List<ProductCommentListBean> datas = new ArrayList<>();
    //广告间隔
    private int ads_interval = 5;


    //防止不同viewType赋予重复
    public enum ITEM_TYPE {
        //头布局header
        ITEM_TYPE_HEADVIEW,
        //带图评论
        ITEM_TYPE_COMMUNITY_IMG,
        //普通评论
        ITEM_TYPE_COMMUNITY
    }


    /**
     * Shared by Glide loads, resource lookups and the font setup in the inner holder classes,
     * which read it from the outer instance.
     */
    private Context context;


    private LayoutInflater layoutInflater;

    /**
     * When non-null, it takes adapter position 0 and shifts every comment down by one. All index
     * arithmetic in this class depends on whether it is set.
     */
    private View mHeaderView;
    /**
     * Only source of ad banners. While it is null, no row shows an ad.
     */
    private MainActivity mainActivity;

    /**
     * The inflater is created once here from the same context and reused by every
     * onCreateViewHolder call.
     */
    public ProductCommentListRvAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Sends no change notification itself, yet it changes the item count and every row's position.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }


    public View getHeaderView() {
        return mHeaderView;
    }


    /**
     * Takes a list index, not an adapter position, so with a header set the row shown at adapter
     * position 4 is list index 3. The full refresh rebinds every row, which also refreshes the
     * indexes captured by the click listeners. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void setDeleteItem(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }

    /**
     * A null list is tolerated by getItemCount, which then counts only the header.
     */
    public void setData(List<ProductCommentListBean> data) {
        datas = data;
        notifyDataSetChanged();
    }

    /**
     * The insert start is the adapter position of the first appended element: 10 existing items
     * plus 5 new ones give start 10 and count 5, or start 11 when a header is set.
     */
    public void addData(List<ProductCommentListBean> new_data) {
        // Appending first means the new size minus the added count equals the old size, which is
        // the list index of the first new element.
        datas.addAll(new_data);
        notifyItemRangeInserted(datas.size() - new_data.size() + (mHeaderView != null ? 1 : 0), new_data.size());
    }

    /**
     * Position is a list index. With a header, replacing list index 3 notifies adapter position 4.
     */
    public void refreshItem(ProductCommentListBean listPostBean, int position) {
        datas.set(position, listPostBean);
        if (mHeaderView != null) {
            notifyItemChanged(position + 1);
        } else {
            notifyItemChanged(position);
        }
    }


    /**
     * May be null. Each bind checks it before attaching listeners, so rows bound before
     * registration get none until they are bound again.
     */
    private RvItemOnClickInterface rvItemOnClickInterface;

    /**
     * RvItemOnClickListener receives one of the code constants and the list index, with the header
     * already excluded. onTabClickListener receives the tapped keyword text.
     */
    public interface RvItemOnClickInterface {
        void RvItemOnClickListener(int type, int position);

        void onTabClickListener(String tab);
    }

    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    //普通类型需要减掉头布局的position来重新定位,获取viewType
    @Override
    public int getItemViewType(int position) {
        // The ordinals give header 0, image comment 1 and plain comment 2. A null or empty title
        // selects the plain layout, and a title of one or more characters selects the image
        // layout. Without a header the else branch always decides, so 0 is returned only for the
        // header row.
        int viewType = ITEM_TYPE.ITEM_TYPE_HEADVIEW.ordinal();
        //position==0且存在头布局
        if (position == 0 && mHeaderView != null) {
            viewType = ITEM_TYPE.ITEM_TYPE_HEADVIEW.ordinal();
        } else {
            // pos is the list index. With a header, adapter position 1 maps to list index 0.
            int pos = position;
            if (mHeaderView != null) {
                pos = position - 1;
            }
            if (datas.get(pos).getTitle() == null || datas.get(pos).getTitle().length() < 1) {
                //只含内容的评论
                viewType = ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal();

            } else {
                if (datas.get(pos).getTitle() == null || datas.get(pos).getTitle().length() > 0) {
                    //带图片的评论
                    viewType = ITEM_TYPE.ITEM_TYPE_COMMUNITY_IMG.ordinal();
                } else {
                    viewType = -1;
                }
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type none of the branches matches. getItemViewType returns 0 only
        // for the header row, so the first branch is reached only when a header exists.
        RecyclerView.ViewHolder holder = null;
        if (mHeaderView != null && viewType == ITEM_TYPE.ITEM_TYPE_HEADVIEW.ordinal()) {
            holder = new ViewHoldForHeadView(mHeaderView);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_COMMUNITY_IMG.ordinal()) {
            //带图的评论
            View view = layoutInflater.inflate(R.layout.item_product_rv, parent, false);
            holder = new CommentImgViewHolder(view);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal()) {
            //无图的评论
            View view = layoutInflater.inflate(R.layout.item_product_rv_two, parent, false);
            holder = new CommentViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        // Nothing is bound for the header row; it shows whatever the supplied view already holds.
        // The type is recomputed in each condition from the same position.
        if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_HEADVIEW.ordinal()) {
        } else if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_COMMUNITY_IMG.ordinal()) {
            // The cast holds because onCreateViewHolder builds a CommentImgViewHolder for exactly
            // this view type.
            commentImgOnBind((CommentImgViewHolder) holder, position);
        } else if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_COMMUNITY.ordinal()) {
            commentOnBind((CommentViewHolder) holder, position);
        }


    }

    //带图的评论
    public void commentImgOnBind(CommentImgViewHolder holder, int position) {
        Log.i(TAG, ">>>imgOnBind:" + position);
        // Final so the click listeners below can capture it. They report the index as it was at
        // bind time, so any change that shifts rows needs them rebound, as setDeleteItem's full
        // refresh does.
        final int positions = getHeaderView() != null ? position - 1 : position;

        ProductCommentListBean oneRvItem = datas.get(positions);

        UserInfoBean userInfo = oneRvItem.getUser_info();
        // Circle-cropped avatar, with the default head drawable shown while loading and on error.
        RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.head_default).placeholder(R.drawable.head_default);
        // Both branches write every user view, so a recycled holder never keeps the previous row's
        // avatar, name, level or identity. A missing user gets a fixed fallback name and level 1.
        if (userInfo != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(requestOptions).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            if (userInfo.getTitle() == null || userInfo.getTitle().equals("")) {
                holder.tv_identity.setVisibility(View.GONE);
            } else {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            }
        } else {
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.user_lv, 1, holder.iv_star);
            holder.tv_identity.setVisibility(View.GONE);
        }


        // The product name row is hidden when the comment has no product.
        if (oneRvItem.getProduct() != null) {
            holder.product_name_ll.setVisibility(View.VISIBLE);
            holder.product_name.setText(oneRvItem.getProduct().getTitle());
        } else {
            holder.product_name_ll.setVisibility(View.GONE);
        }
        //加载封面图片covers
        if (oneRvItem.getPicture_lists() != null && oneRvItem.getPicture_lists().size() > 0 && !oneRvItem.getPicture_lists().get(0).trim().equals("")) {
            // All four slots are reset first so a recycled holder does not keep extra pictures.
            // INVISIBLE keeps each slot's space: with two pictures, img1 and img2 load while img3
            // and img4 stay invisible but still take up room.
            holder.img1.setVisibility(View.INVISIBLE);
            holder.img2.setVisibility(View.INVISIBLE);
            holder.img3.setVisibility(View.INVISIBLE);
            holder.img4.setVisibility(View.INVISIBLE);
            holder.covers_ll.setVisibility(View.VISIBLE);

            int size;
            // At most four pictures are shown. Six entries give size 4 and the rest are ignored.
            if (oneRvItem.getPicture_lists().size() > 4) {
                size = 4;
            } else {
                size = oneRvItem.getPicture_lists().size();
            }

            // Pictures use the banner placeholder drawable while loading and on error, without the
            // circle crop used for avatars.
            RequestOptions pictureOptions = new RequestOptions().error(R.drawable.load_default_banner).placeholder(R.drawable.load_default_banner);

            for (int picIndex = 0; picIndex < size; picIndex++) {
                if (picIndex == 0) {
                    holder.img1.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(picIndex)).apply(pictureOptions).into(holder.img1);
                } else if (picIndex == 1) {
                    holder.img2.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(picIndex)).apply(pictureOptions).into(holder.img2);
                } else if (picIndex == 2) {
                    holder.img3.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(picIndex)).apply(pictureOptions).into(holder.img3);
                } else if (picIndex == 3) {
                    holder.img4.setVisibility(View.VISIBLE);
                    Glide.with(context).load(oneRvItem.getPicture_lists().get(picIndex)).apply(pictureOptions).into(holder.img4);
                }
            }

        } else {
            holder.covers_ll.setVisibility(View.GONE);
        }


        holder.user_time.setText(oneRvItem.getUpdate_time());


        //描述，没有时用内容
        if (oneRvItem.getDescription() != null) {
            holder.title_two.setText(oneRvItem.getDescription());
        } else {
            if (oneRvItem.getContent() != null) {
                holder.title_two.setText(oneRvItem.getContent());

            }
        }


        //话题标签
        if (oneRvItem.getKeywords() != null && oneRvItem.getKeywords().size() > 0) {
            // Old tags are cleared first because the holder may be recycled from a row that had
            // its own tag views.
            holder.tab_ll.removeAllViews();
            int tabCount;
            // At most two keywords become tags.
            if (oneRvItem.getKeywords().size() > 2) {
                tabCount = 2;
            } else {
                tabCount = oneRvItem.getKeywords().size();
            }
            // Ids above 9 are reduced to their last digit. Id 47 gives 7, and ids 0 to 9 pass
            // through unchanged.
            int topicIdLastNum = oneRvItem.getId();
            if (topicIdLastNum > 9) {
                topicIdLastNum = topicIdLastNum % 10;
            }
            for (int tagIndex = 0; tagIndex < tabCount; tagIndex++) {
                // An empty keyword is skipped but still uses one of the two slots. Only the exact
                // empty string is skipped.
                if (!oneRvItem.getKeywords().get(tagIndex).equals("")) {
                    LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The margin depends on the slot index, so if the first keyword is empty, the
                    // second tag still gets a left margin.
                    if (tagIndex != 0) {
                        label_lp.setMargins((int) context.getResources().getDimension(R.dimen.y22), 0, 0, 0);
                    }
                    PfrTextView label = new PfrTextView(context);
                    label.setLayoutParams(label_lp);
                    label.setMaxEms(6);
                    label.setMaxLines(1);
                    label.setGravity(Gravity.CENTER);
                    // Color and background come from tagIndex plus topicIdLastNum, so id 47 styles
                    // its two tags with 7 and 8.
                    label.setTextColor(context.getResources().getColor(DensityUtil.getTabColor(tagIndex + topicIdLastNum)));
                    label.setBackgroundResource(DensityUtil.getTabBackGround(tagIndex + topicIdLastNum));
                    label.setPadding(context.getResources().getDimensionPixelSize(R.dimen.x8), 0, context.getResources().getDimensionPixelSize(R.dimen.x8), 0);
                    label.setText(oneRvItem.getKeywords().get(tagIndex));
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.x28));

                    // Copies the loop index into a final local for the listener. The keyword is
                    // read from the same bean when the tag is tapped.
                    final int finalI = tagIndex;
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

        } else {
            holder.tab_ll.removeAllViews();
        }

        // Praise and reply counts are shown as plain integers.
        holder.sup_count.setText(String.valueOf(oneRvItem.getPraise()));
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));


        Log.i("LOG", "isPraised=" + oneRvItem.getPraise());
        // Only the value 1 checks the button. Both states are set explicitly so a recycled button
        // does not keep the last row's state.
        if (oneRvItem.getIs_praised() == 1) {
            //点赞
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }


        // Each badge is shown only when its flag is exactly 1 and is hidden otherwise, for the
        // same recycling reason.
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

        // A grade of 0 hides the grade badge, and any other grade shows it followed by the grade
        // suffix.
        if (oneRvItem.getGrade()!=0){
            holder.tv_gard.setText(oneRvItem.getGrade()+"分");
            holder.tv_gard.setVisibility(View.VISIBLE);
        }else{
            holder.tv_gard.setVisibility(View.GONE);
        }


        // Builds leading spaces for the title: five for each of the two flag badges and six for
        // the grade. A picked comment with a grade gets 11 spaces, and one with no badges gets
        // none.
        String content_index = "";
        if (oneRvItem.getPicked() == 1) {
            content_index = content_index + "     ";
        }
        if (oneRvItem.getPictured() == 1) {
            content_index = content_index + "     ";
        }
        if (oneRvItem.getGrade()!=0) {
            content_index = content_index + "      ";
        }

        // getTitle is non-empty here, since this layout is chosen only for comments with a
        // non-empty title.
        holder.title_one.setText(content_index + oneRvItem.getTitle());


        //广告列表
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }

        if (rvItemOnClickInterface != null) {
            // An avatar tap reports HEAD_ICON with the captured list index.
            holder.head_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(HEAD_ICON, positions);
                }
            });
            // The row area and the button both send SUP_ICON. The animation check reads the bean
            // after the callback returns, so a callback that sets is_praised to 1 before returning
            // gets the animation on that same tap.
            holder.ll_sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);
                    if (datas.get(positions).getIs_praised() == 1) {
                        //执行动画
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);

                    if (datas.get(positions).getIs_praised() == 1) {
                        //执行动画
                        holder.image_sup.showAnim();
                    }

                }
            });
            // The comment icon, both title views and the whole row all report BBS_CONTENT. Only
            // title_three reports BBS_MODEL.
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


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(BBS_CONTENT, positions);

                }
            });

            // Share and add-black taps report SHARE_ICON and ADD_BLACK with the same list index.
            holder.ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(SHARE_ICON, positions);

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

    //不带图片的评论
    public void commentOnBind(CommentViewHolder holder, int position) {
        // The same header shift as the image layout. The index is captured by every listener
        // below.
        final int positions = getHeaderView() != null ? position - 1 : position;

        ProductCommentListBean oneRvItem = datas.get(positions);


        // The user block follows the same rules as the image layout, including the fallback name
        // and level 1 for a missing user.
        UserInfoBean userInfo = oneRvItem.getUser_info();
        RequestOptions requestOptions = RequestOptions.circleCropTransform().error(R.drawable.head_default).placeholder(R.drawable.head_default);
        if (userInfo != null) {
            Glide.with(context).load(oneRvItem.getUser_info().getAvatar()).apply(requestOptions).into(holder.head_icon);
            holder.user_name.setText(userInfo.getNickname());
            WholeUtils.setUserLever(holder.user_lv, userInfo.getLevel(), holder.iv_star);
            if (userInfo.getTitle() == null || userInfo.getTitle().equals("")) {
                holder.tv_identity.setVisibility(View.GONE);
            } else {
                holder.tv_identity.setVisibility(View.VISIBLE);
                holder.tv_identity.setText(userInfo.getTitle());
            }
        } else {
            holder.head_icon.setImageResource(R.drawable.head_default);
            holder.user_name.setText("用户不存在");
            WholeUtils.setUserLever(holder.user_lv, 1, holder.iv_star);
            holder.tv_identity.setVisibility(View.GONE);
        }


        if (oneRvItem.getProduct() != null) {
            holder.product_name_ll.setVisibility(View.VISIBLE);
            holder.product_name.setText(oneRvItem.getProduct().getTitle());
        } else {
            holder.product_name_ll.setVisibility(View.GONE);
        }


        // A grade of 0 clears the text instead of hiding the view.
        holder.grade_tv.setText(oneRvItem.getGrade()!=0 ? oneRvItem.getGrade()+"分" : "");



        holder.user_time.setText(oneRvItem.getUpdate_time());
        holder.sup_count.setText(String.valueOf(oneRvItem.getPraise()));

        // Six leading spaces come before the description, or the content when there is no
        // description, or an empty string when both are null, so this view is always written. It
        // is passed to setDesc with a NORMAL buffer type.
        holder.tv_content.setDesc("      "+(oneRvItem.getDescription() != null ? oneRvItem.getDescription() : (oneRvItem.getContent() != null ? oneRvItem.getContent() : "")),TextView.BufferType.NORMAL);
        holder.com_count.setText(String.valueOf(oneRvItem.getReply()));


        // Unlike the image layout, this log prints the is_praised flag itself.
        Log.i("LOG", "isPraised=" + oneRvItem.getIs_praised());
        if (oneRvItem.getIs_praised() == 1) {
            //点赞
            holder.image_sup.setChecked(true);
        } else {
            holder.image_sup.setChecked(false);
        }


        //广告列表
        if (positions % ads_interval == 0 && positions != 0 && mainActivity != null) {
            holder.ads_fl.setVisibility(View.VISIBLE);
            mainActivity.getBanner(holder.ads_fl).loadAD();
            Log.i(TAG, ">>news>load_ads" + positions);
        } else {
            holder.ads_fl.setVisibility(View.GONE);
        }

        // The compact layout registers no listeners on image_com or on any title view. Taps on
        // those parts report only through whatever other listeners cover them.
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
                    if (datas.get(positions).getIs_praised() == 1) {
                        //执行动画
                        holder.image_sup.showAnim();
                    }
                }
            });
            holder.image_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rvItemOnClickInterface.RvItemOnClickListener(SUP_ICON, positions);

                    if (datas.get(positions).getIs_praised() == 1) {
                        //执行动画
                        holder.image_sup.showAnim();
                    }

                }
            });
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
            holder.add_black_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvItemOnClickInterface.RvItemOnClickListener(ADD_BLACK, positions);
                }
            });


        }


    }


    //获取全部的项数，有头布局时多一项
    @Override
    public int getItemCount() {
        // A null list counts as empty, so only the header remains when one is set.
        if (datas == null) {
            return mHeaderView == null ? 0 : 1;
        }
        // Eight comments plus a header give 9 items.
        return mHeaderView == null ? datas.size() : datas.size() + 1;
    }


    //有图的评论
    public class CommentImgViewHolder extends RecyclerView.ViewHolder {

        /**
         * The views are looked up once in the constructor and reused on every bind of this holder.
         */
        public TextView user_name, user_lv, user_time;
        public TextView title_one;
        public TextView title_two;
        public TextView title_three;
        public TextView sup_count, com_count, tv_share;
        public ShineButton image_sup;
        public ImageView image_com, iv_share, head_icon;
        public LinearLayout tab_ll;
        public TextView tv_identity, tv_jin, tv_tu, tv_gard;
        private ImageView add_black_iv, img1, img2, img3, img4, iv_star;
        private ViewGroup ads_fl;

        private LinearLayout product_name_ll, covers_ll, ll_share, ll_sub;
        private TextView product_name;
        //分割线
        public View lineView;


        /**
         * tv_gard uses the same view id that the compact holder reads as grade_tv.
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
            product_name_ll = (LinearLayout) itemView.findViewById(R.id.product_rv_item_name_ll);
            product_name = (TextView) itemView.findViewById(R.id.product_rv_item_name);
            iv_star = (ImageView) itemView.findViewById(R.id.iv_star_item_user_name_tv);

            lineView = itemView.findViewById(R.id.view_line_one_tab);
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
            tv_identity = itemView.findViewById(R.id.tv_identity_item_one_tab);

            tv_jin = itemView.findViewById(R.id.tv_tab1_item_one_tab);
            tv_tu = itemView.findViewById(R.id.tv_tab2_item_one_tab);
            tv_gard=itemView.findViewById(R.id.tv_tab2_item_one_gard);
            tv_share = itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            ll_share = itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub = itemView.findViewById(R.id.one_tab_rv_item_sub_ll);
            // Fonts are applied once per holder, not per bind, since they do not depend on row
            // data.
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

    //无图评论
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public TextView user_name, user_lv, user_time;
        public CollapsibleHomeTextView tv_content;
        public TextView sup_count, com_count, tv_share;
        public ShineButton image_sup;
        public ImageView image_com, iv_share, head_icon;
        public LinearLayout tab_ll;
        public TextView tv_identity;
        private ImageView add_black_iv, iv_star;
        private ViewGroup ads_fl;
        private TextView grade_tv;
        private LinearLayout product_name_ll, ll_share, ll_sub;
        private TextView product_name;


        /**
         * Finds the same shared ids as the image holder but has no picture, badge or title views,
         * and applies no font setup.
         */
        public CommentViewHolder(View itemView) {
            super(itemView);
            add_black_iv = (ImageView) itemView.findViewById(R.id.add_black_iv);
            ads_fl = (ViewGroup) itemView.findViewById(R.id.banner_ads_fl);
            grade_tv=itemView.findViewById(R.id.tv_tab2_item_one_gard);
            product_name_ll = (LinearLayout) itemView.findViewById(R.id.product_rv_item_name_ll);
            product_name = (TextView) itemView.findViewById(R.id.product_rv_item_name);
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
            tv_identity = itemView.findViewById(R.id.tv_identity_item_one_tab);
            tv_share = itemView.findViewById(R.id.one_tab_rv_item_share_tv);
            iv_share = itemView.findViewById(R.id.one_tab_rv_item_share_iv);
            ll_share = itemView.findViewById(R.id.one_tab_rv_item_share_ll);
            ll_sub = itemView.findViewById(R.id.one_tab_rv_item_sub_ll);

            // The collapsible text view that commentOnBind fills through setDesc.
            tv_content = (CollapsibleHomeTextView) itemView.findViewById(R.id.tv_content_item_flash);
        }
    }


    //头布局
    public class ViewHoldForHeadView extends RecyclerView.ViewHolder {

        /**
         * Wraps the supplied header view and holds no fields of its own, since onBindViewHolder
         * binds nothing for the header row.
         */
        public ViewHoldForHeadView(View itemView) {
            super(itemView);
        }
    }

}
