/*
 * Shows one product's detail page: a header card with the product's info and score, a paged list
 * of user comments, a rating popup, a favorite toggle, and a share sheet that can send either a
 * link to the product or a screenshot card. Views are bound in onCreateView, and once the enter
 * animation ends the adapter, listeners and three popups are set up and the detail and first
 * comment page are fetched. The detail response fills the header through setInfo, and comment
 * responses replace or extend the shared data list that the adapter draws. Each popup dims the
 * activity window to alpha 0.3 when shown, and its dismiss listener puts it back to 1.0. The
 * type_share field decides whether a share button sends the product link (0) or the captured
 * bitmap in share_bitmap (1).
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.ybq.android.spinkit.SpinKitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.WholeUtils.AnimationUtils;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.brand.adapter.ProductCommentListRvAdapter;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.ProductCommentListBean;
import com.brinevex.luncha_android.ui.fragment.brand.dataBean.ProductDetailInfoBean;
import com.brinevex.luncha_android.ui.fragment.commonBean.PageRootBean;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.second.weight.ZXingUtils;
import com.brinevex.luncha_android.ui.view.PfmTextView;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects to be created through one of the newInstance factories, because onCreateView reads its
 * Bundle without a null check. Runs inside a swipe-back container and starts other screens with
 * start().
 */
public class BrandProductDetailFragment extends BaseBackFragment {

    private final String TAG = "BrandTeaDetailFragment";
    /**
     * Endpoint paths that each request method appends to the API base URL. SHARE_CALLBACK is
     * static because the static shareCallBack method uses it.
     */
    private final String DETAIL_URL = "products/detail";
    private final String COLLECTION_URL = "products/favorite";
    private final String PRAISE_TOPIC = "products/praiseTopic";
    private final String GRADE_URL = "products/grade";
    private final String LIST_URL = "products/topicLists";
    private static final String SHARE_CALLBACK = "Share/callback";

    /**
     * Prefixes for OkGo cache keys, each followed by the product id. For example, product 42
     * caches its detail under "tea_info_cache_42", so every product keeps its own cached detail
     * and first comment page.
     */
    private final String LIST_CACHE_TAG = "BrandTeaDetailFragment_list";
    private final String TEA_INFO_CACHE_TAG = "tea_info_cache_";

    /**
     * Bundle keys for the factory arguments. The single-argument factory leaves BRAND_ID and
     * PRODUCT_NAME unset, so onCreateView reads 0 and null for them.
     */
    private static final String BRAND_ID = "BRAND_ID";
    private static final String PRODUCT_ID = "PRODUCT_ID";
    private static final String PRODUCT_NAME = "PRODUCT_NAME";

    /**
     * Views inside the screenshot-card popup. They are bound in initShootKlinePopup and filled in
     * showShootKlinePop.
     */
    private ImageView shoot_kline_img_iv, shoot_code_img_iv,shoot_kline_cancel_share;
    private PfrTextView shoot_kline_name_pf,shoot_kline_share_pt;
    /**
     * These start from the fragment arguments. When the detail response carries a brand, getDetail
     * overwrites brand_id and product_name with that brand's id and name, and later grade, posting
     * and copy-link calls use brand_id.
     */
    private int product_id;
    private int brand_id;
    private String product_name;


    private TextView tea_name, tea_brand, tea_label, tea_quality, tea_point, tea_process, tv_name, input_notice, tea_point_show, loading_notice_tv, tea_point_count;
    private TextView send_title, send_point, send_point_post;
    private EditText send_content;
    private RelativeLayout shoot_kline_share_view;
    private ImageView tea_img;
    /**
     * 0 or 1 favorite flag that mirrors the collection icon. setInfo sets it from the server's
     * is_favorited, and a tap on the favorite button flips it locally.
     */
    private int collection_id = 0;
    /**
     * Current comment list, shared with the adapter through setData. getContentList replaces the
     * reference, getMoreContentList appends to it, and the item-click handler indexes it by the
     * clicked position.
     */
    private List<ProductCommentListBean> data = new ArrayList<>();
    private RecyclerView content_rv;
    /**
     * current_page is the last page requested; total_page comes from the server's last_page.
     * Load-more stops once current_page reaches total_page.
     */
    private int current_page = 1, total_page;
    private SmartRefreshLayout smartRefreshLayout;
    private ProductCommentListRvAdapter productCommentListRvAdapter;
    private FrameLayout loading_fl;
    private FrameLayout fl_content;
    private LinearLayout input_ll, point_ll, commit_ll, ll_noGrade, collection_ll;
    private TextView tv_toGrade;
    private ImageView collection_iv, back_img, tv_share;
    private SpinKitView loading;
    private View head_view;

    private PopupWindow point_pop, pop_share, shoot_kline_popup;
    private View point_weight_1, point_weight_2, shoot_kline_popup_view;
    private ImageView point_start_1, point_start_2, point_start_3, point_start_4, point_start_5;
    /**
     * Set to true before opening the posting screen. No code in this class sets it back to false,
     * so after the first post attempt every return to visibility refetches the detail and the
     * first comment page.
     */
    private boolean is_refresh = false;
    private PfmTextView shoot_topic_time;
    /**
     * Holds the same five star views as point_start_1 to point_start_5, so the index i stands for
     * a score of i + 1.
     */
    private ImageView[] point_starts = new ImageView[5];
    /**
     * True when the rating text has at least 20 characters. The TextWatcher in initPointPop keeps
     * it updated, and the send button checks it.
     */
    private boolean is_send_comment = false;
    /**
     * Chosen star score, from 1 to 5. A value of 0 means no star has been tapped yet, and send
     * refuses it.
     */
    private int point = 0;
    private ProductDetailInfoBean productDetailInfoBean;
    /**
     * Lets only the first cached comment page reach onSuccess. After that, cache hits are ignored
     * and only network results update the list.
     */
    private boolean is_user_cache = true;
    /**
     * State for the screenshot share: the captured card bitmap, the share mode (0 means link, 1
     * means image) and the product title used as the image title.
     */
    private Bitmap share_bitmap;
    private int type_share = 0;
    private String share_title;

    /**
     * Full factory that also carries the brand id and the display name, which initView puts into
     * the title bar right away.
     */
    public static BrandProductDetailFragment newInstance(int brand_id, int product_id, String name) {
        BrandProductDetailFragment fragment = new BrandProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BRAND_ID, brand_id);
        bundle.putInt(PRODUCT_ID, product_id);
        bundle.putString(PRODUCT_NAME, name);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Product-only factory. The title starts empty, and brand_id stays 0 until a detail response
     * carrying a brand sets it.
     */
    public static BrandProductDetailFragment newInstance(int product_id) {
        BrandProductDetailFragment fragment = new BrandProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PRODUCT_ID, product_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_tea_detail, container, false);
        product_id = getArguments().getInt(PRODUCT_ID);
        brand_id = getArguments().getInt(BRAND_ID);
        product_name = getArguments().getString(PRODUCT_NAME);
        initView(view);
        return attachToSwipeBack(view);
    }

    /**
     * Refetches only when is_refresh was set by opening the posting screen, so a new post or grade
     * shows up after coming back.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if (is_refresh) {
            getDetail(product_id, MainActivity.USER_ID);
            getContentList(product_id, MainActivity.USER_ID);
        }
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        initData();
        setOnClickEvent();
        initPointPop();
        getDetail(product_id, MainActivity.USER_ID);
        getContentList(product_id, MainActivity.USER_ID);
        initShootKlinePopup();
        initSharePop(_mActivity);
    }

    @Override
    public boolean onBackPressedSupport() {
        boolean is_true;
        if (point_pop != null && point_pop.isShowing()) {
            point_pop.dismiss();
            is_true = true;
        } else {
            is_true = super.onBackPressedSupport();
        }
        return is_true;
    }

    private void initView(View view) {
        fl_content =  view.findViewById(R.id.tea_detail_content_fl);
        tv_name = view.findViewById(R.id.tea_datail_name_tv);
        tv_name.setText(product_name);
        tv_share = view.findViewById(R.id.tea_datail_share_iv);
        smartRefreshLayout = view.findViewById(R.id.tea_detail_refresh_sf);
        loading = view.findViewById(R.id.loading_sk);
        loading_fl = view.findViewById(R.id.loading_fl);
        loading_notice_tv = view.findViewById(R.id.loading_tv);
        collection_ll = view.findViewById(R.id.brand_tea_detail_collection_ll);
        collection_iv = view.findViewById(R.id.brand_tea_detail_collection_iv);
        commit_ll = view.findViewById(R.id.brand_tea_detail_commit_ll);
        point_ll = view.findViewById(R.id.brand_tea_detail_point_ll);
        content_rv = view.findViewById(R.id.tea_detail_list);
        back_img = view.findViewById(R.id.tea_detail_back_iv);
        // The header card is inflated with no parent and kept in head_view. initData attaches it
        // to the adapter as its header row, so its views scroll with the comments.
        head_view = LayoutInflater.from(_mActivity).inflate(R.layout.item_head_product_detail, null, false);
        ll_noGrade = head_view.findViewById(R.id.tea_detail_nograde_ll);
        tv_toGrade = head_view.findViewById(R.id.tea_detail_grade_tv);
        // The "go grade" link in the empty-comments area opens the same rating popup as the bottom
        // point button. It needs a logged-in user, a loaded detail (for the "@title" line) and a
        // popup that is not already showing.
        tv_toGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandProductDetailFragment.this)) {
                    if (point_pop != null && !point_pop.isShowing() && productDetailInfoBean != null) {
                        send_title.setText("@" + productDetailInfoBean.getProduct_title());
                        // Dims the whole activity window behind the popup. The popup's dismiss
                        // listener restores alpha to 1.0.
                        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                        lp.alpha = 0.3f;
                        getActivity().getWindow().setAttributes(lp);
                        point_pop.setAnimationStyle(R.style.market_pop_anim);
                        point_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            }
        });
        point_weight_1 = head_view.findViewById(R.id.tea_detail_point_show_weight_1);
        point_weight_2 = head_view.findViewById(R.id.tea_detail_point_show_weight_2);
        tea_name = head_view.findViewById(R.id.tea_detail_name);
        tea_brand = head_view.findViewById(R.id.tea_detail_brand);
        tea_quality = head_view.findViewById(R.id.tea_detail_quality);
        tea_label = head_view.findViewById(R.id.tea_detail_label_tv);
        tea_point = head_view.findViewById(R.id.tea_detail_score);
        tea_point_count = head_view.findViewById(R.id.tea_detail_score_count);
        tea_img = head_view.findViewById(R.id.tea_detail_img);
        tea_point_show = head_view.findViewById(R.id.tea_detail_point_show);
        tea_process = head_view.findViewById(R.id.tea_detail_brand_process);
        // The title-bar share button selects link mode (type_share = 0) before showing the share
        // sheet, so every platform button shares the product page rather than a leftover
        // screenshot.
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_share = 0;
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 0.3f;
                _mActivity.getWindow().setAttributes(lp);
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * The header view must be set after the adapter is attached. Auto load-more is turned off, so
     * more comments load only on an explicit pull-up.
     */
    private void initData() {
        productCommentListRvAdapter = new ProductCommentListRvAdapter(_mActivity);
        productCommentListRvAdapter.setMainActivity((MainActivity) getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(_mActivity);
        content_rv.setLayoutManager(layoutManager);
        content_rv.setNestedScrollingEnabled(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setFocusableInTouchMode(true);
        smartRefreshLayout.requestFocus();
        content_rv.setAdapter(productCommentListRvAdapter);
        productCommentListRvAdapter.setHeaderView(head_view);
    }

    private void setOnClickEvent() {
        // Sends the favorite toggle request, then flips the icon and collection_id at once without
        // waiting for the reply. The same endpoint is called for both adding and removing.
        collection_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandProductDetailFragment.this)) {
                    collectionProduct(product_id, MainActivity.USER_ID);
                    if (collection_id == 0) {
                        collection_iv.setImageResource(R.mipmap.collection_icon_click);
                        collection_id = 1;
                    } else {
                        collection_iv.setImageResource(R.mipmap.enshrine);
                        collection_id = 0;
                    }
                }
            }
        });
        // Opens the posting screen with score 0 and empty text. is_refresh makes this page reload
        // when the user comes back.
        commit_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandProductDetailFragment.this) && productDetailInfoBean != null) {
                    is_refresh = true;
                    start(BrandPostingFragment.newInstance(0, "", brand_id, product_id, productDetailInfoBean.getProduct_title()));
                }
            }
        });
        point_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WholeUtils.NoLogin(BrandProductDetailFragment.this)) {
                    if (point_pop != null && !point_pop.isShowing() && productDetailInfoBean != null) {
                        send_title.setText("@" + productDetailInfoBean.getProduct_title());
                        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                        lp.alpha = 0.3f;
                        getActivity().getWindow().setAttributes(lp);
                        point_pop.setAnimationStyle(R.style.market_pop_anim);
                        point_pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                    }
                }
            }
        });
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        // Load-more pre-increments current_page before requesting, and getMoreContentList rolls it
        // back on error. Example: current_page 2 and total_page 3 requests page 3; the next pull
        // sees 3 < 3 as false and marks no more data.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (current_page < total_page) {
                    getMoreContentList(product_id, MainActivity.USER_ID, ++current_page);
                } else {
                    //已全部加载完毕
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getContentList(product_id, MainActivity.USER_ID);
                current_page = 1;
                smartRefreshLayout.setNoMoreData(false);
            }
        });
        // Positions coming from the adapter are used directly as indexes into data for every mod.
        productCommentListRvAdapter.setRvItemOnClickInterface(new ProductCommentListRvAdapter.RvItemOnClickInterface() {
            @Override
            public void RvItemOnClickListener(int mod, int position) {
                // 4：点赞，2：内容，1：头像，6：分享，10：拉黑
                if (mod == 4) {
                    if (!WholeUtils.NoLogin(BrandProductDetailFragment.this)) {
                        setPraiseState(position);
                        subnProductComment(data.get(position).getId(), MainActivity.USER_ID);
                    }
                } else if (mod == 2) {
                    MainFragment.setFromTyp(0);
                    start(BrandCommentDetailFragment.newInstance(data.get(position).getId()));
                } else if (mod == 1) {
                    start(FriendsFragment.newInstance(data.get(position).getUser_info().getId()));
                } else if (mod == 6) {
                    // Share text falls back to the description when the title is null or empty.
                    // The image is the first picture when the list has any, otherwise an empty
                    // string.
                    String content;
                    if (data.get(position).getTitle() == null || data.get(position).getTitle().equals("")) {
                        content = data.get(position).getDescription();
                    } else {
                        content = data.get(position).getTitle();
                    }
                    if (data.get(position).getPicture_lists() != null && data.get(position).getPicture_lists().size() > 0) {
                        WholeUtils.showSharePopup(_mActivity, data.get(position).getPicture_lists().get(0), content, data.get(position).getId(), "topic", BrandProductDetailFragment.this);
                    } else {
                        WholeUtils.showSharePopup(_mActivity, "", content, data.get(position).getId(), "topic", BrandProductDetailFragment.this);
                    }
                } else if (mod == 10) {
                    ((MainActivity) getActivity()).showAddBlackPop(position, data.get(position), productCommentListRvAdapter);
                }
            }

            @Override
            public void onTabClickListener(String name) {
                start(SameTabFragment.newInstance(name));
            }
        });
    }

    /**
     * Toggles the like on the local item before the server call, so the count changes at once. An
     * unlike never drops the count below 0: with praise 0 and is_praised 1, the count stays 0.
     */
    private void setPraiseState(int position) {
        if (data.get(position).getIs_praised() == 0) {
            data.get(position).setIs_praised(1);
            data.get(position).setPraise(data.get(position).getPraise() + 1);
        } else {
            data.get(position).setIs_praised(0);
            if (data.get(position).getPraise() - 1 >= 0) {
                data.get(position).setPraise(data.get(position).getPraise() - 1);
            } else {
                data.get(position).setPraise(0);
            }
        }
        productCommentListRvAdapter.refreshItem(data.get(position), position);
    }

    /**
     * Builds the full-screen rating popup once. Its star, text and send state (point,
     * send_content, is_send_comment) live in fields and carry over between openings, because
     * dismissing does not clear them.
     */
    private void initPointPop() {
        point_pop = new PopupWindow(_mActivity);
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_brand_tea_point, null, false);
        input_ll = view.findViewById(R.id.pop_point_ll);
        send_point = view.findViewById(R.id.pop_point_send_tv);
        send_point_post = view.findViewById(R.id.pop_point_send_post);
        send_content = view.findViewById(R.id.pop_point_content_et);
        send_title = view.findViewById(R.id.pop_point_title_pt);
        input_notice = view.findViewById(R.id.pop_point_input_notice_pt);
        point_starts[0] = point_start_1 = view.findViewById(R.id.pop_point_start_one);
        point_starts[1] = point_start_2 = view.findViewById(R.id.pop_point_start_two);
        point_starts[2] = point_start_3 = view.findViewById(R.id.pop_point_start_three);
        point_starts[3] = point_start_4 = view.findViewById(R.id.pop_point_start_four);
        point_starts[4] = point_start_5 = view.findViewById(R.id.pop_point_start_five);

        point_pop.setContentView(view);
        point_pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        point_pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        point_pop.setOutsideTouchable(true);
        point_pop.setFocusable(true);
        // A background drawable is set so that outside-touch dismissal takes effect along with
        // setOutsideTouchable.
        point_pop.setBackgroundDrawable(new BitmapDrawable());
        point_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                _mActivity.getWindow().setAttributes(lp);
            }
        });

        view.findViewById(R.id.pop_point_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point_pop != null) {
                    point_pop.dismiss();
                }
            }
        });
        // A tap anywhere on the input area focuses the text box and opens the soft keyboard.
        input_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftInput(send_content);
            }
        });
        // Moves the current score and typed text into the full posting screen instead of
        // submitting here. It reads the product title from productDetailInfoBean.
        send_point_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                point_pop.dismiss();
                is_refresh = true;
                start(BrandPostingFragment.newInstance(point, send_content.getText().toString(), brand_id, product_id, productDetailInfoBean.getProduct_title()));
            }
        });
        // Checks in order: a score must be chosen, then the text must reach 20 characters, and
        // only then is the grade posted and the popup closed. Each failed check shows a toast and
        // leaves the popup open.
        send_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (point == 0) {
                    Toast.makeText(_mActivity, "请先打分", Toast.LENGTH_SHORT).show();
                } else if (!is_send_comment) {
                    Toast.makeText(_mActivity, "评论内容至少20个字", Toast.LENGTH_SHORT).show();
                } else {
                    productGrade(brand_id, product_id, point, MainActivity.USER_ID, send_content.getText().toString());
                    point_pop.dismiss();
                }
            }
        });
        // Each star listener captures its own index in finalI. Tapping the third star (i = 2) sets
        // point to 3, lights stars 0 to 2 and clears stars 3 and 4, so a lower tap also lowers the
        // score.
        for (int i = 0; i < 5; i++) {
            final int finalI = i;
            point_starts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    point = finalI + 1;
                    for (int j = 0; j < 5; j++) {
                        if (j <= finalI) {
                            point_starts[j].setImageResource(R.mipmap.point_click);
                        } else {
                            point_starts[j].setImageResource(R.mipmap.point);
                        }
                    }
                }
            });
        }
        DensityUtil.setPingFangRegular(send_content, _mActivity);
        // Counts characters after every edit, spaces included. With 12 characters the notice asks
        // for 8 more and sending stays blocked; at 20 or more the notice clears and sending is
        // allowed.
        send_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (send_content.getText().length() < 20) {
                    input_notice.setText("还需要" + (20 - send_content.getText().length()) + "字");
                    is_send_comment = false;
                } else {
                    input_notice.setText("");
                    is_send_comment = true;
                }
            }
        });
    }

    /**
     * Always loads page 1 and caches it per product. With FIRST_CACHE_THEN_REQUEST, OkGo first
     * returns the cached copy through onCacheSuccess, then the network result through onSuccess.
     */
    private void getContentList(int parent_id, int user_id) {
        OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.app.example/" + LIST_URL)
                .cacheKey(LIST_CACHE_TAG + parent_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("product_id", parent_id)
                .params("page", 1)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        Log.i(TAG, ">>>getPostList:" + response.body());
                        // Replaces the list reference instead of clearing it. The adapter gets the
                        // same list object, so later appends from load-more go into the list it
                        // holds.
                        data = response.body().data.getData();
                        if (data != null && data.size() > 0) {
                            ll_noGrade.setVisibility(View.GONE);
                        } else {
                            ll_noGrade.setVisibility(View.VISIBLE);
                        }
                        // Resets paging from the fresh response, so load-more continues from page
                        // 1 up to last_page.
                        total_page = response.body().data.getLast_page();
                        current_page = 1;
                        smartRefreshLayout.setNoMoreData(false);
                        productCommentListRvAdapter.setData(data);
                        smartRefreshLayout.finishRefresh();
                        AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                    }

                    // Forwards only the first cached response of this fragment's life to
                    // onSuccess, so the cached list appears at once on entry. Later refreshes skip
                    // the cache and wait for the network.
                    @Override
                    public void onCacheSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onCacheSuccess(response);
                        if (is_user_cache) {
                            onSuccess(response);
                            is_user_cache = false;
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        // Stops the refresh spinner. The list and the loading overlay are left as
                        // they were.
                        super.onError(response);
                        smartRefreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Fetches a later page with no cache, so every pull-up hits the network for that page.
     */
    private void getMoreContentList(int parent_id, int user_id, int page) {
        OkGo.<GankResponse<PageRootBean<ProductCommentListBean>>>get("https://api.app.example/" + LIST_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("product_id", parent_id)
                .params("page", page)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PageRootBean<ProductCommentListBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        Log.i(TAG, ">>>getPostList:" + response.body());
                        List<ProductCommentListBean> msg_data = response.body().data.getData();
                        // Appends the new page to the shared list and passes it to the adapter
                        // again to redraw.
                        data.addAll(msg_data);
                        productCommentListRvAdapter.setData(data);
                        smartRefreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<GankResponse<PageRootBean<ProductCommentListBean>>> response) {
                        super.onError(response);
                        // Rolls back the pre-increment done in onLoadMore, so the next pull-up
                        // asks for the same page again.
                        current_page--;
                        smartRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Both the cached and the network detail go through onSuccess, so the header is drawn twice
     * when a cache exists: once from the cache and then from the server.
     */
    private void getDetail(int product_id, int user_id) {
        OkGo.<GankResponse<ProductDetailInfoBean>>get("https://api.app.example/" + DETAIL_URL)
                .cacheKey(TEA_INFO_CACHE_TAG + product_id)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .params("product_id", product_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", user_id)
                .execute(new NewsCallback<GankResponse<ProductDetailInfoBean>>() {

                    @Override
                    public void onSuccess(Response<GankResponse<ProductDetailInfoBean>> response) {
                        Log.i(TAG, ">>>>onSuccess" + response.body().toString());
                        // Any NullPointerException from a missing body or data, or from a null
                        // field read in setInfo, ends the handler without changes, and the loading
                        // overlay stays visible.
                        try {
                            productDetailInfoBean = response.body().data;
                            // The detail response is the source for brand_id from here on, which
                            // covers the single-argument factory where brand_id starts at 0.
                            if (productDetailInfoBean.getProduct_brand() != null) {
                                brand_id = productDetailInfoBean.getProduct_brand().getId();
                                product_name = productDetailInfoBean.getProduct_brand().getName();
                            }
                            setInfo(productDetailInfoBean);
                            AnimationUtils.showAndHiddenAnimation(loading_fl, AnimationUtils.AnimationState.STATE_HIDDEN, 400);
                        } catch (NullPointerException e) {

                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<ProductDetailInfoBean>> response) {
                        super.onCacheSuccess(response);
                        onSuccess(response);
                    }
                });
    }

    /**
     * 收藏与取消收藏产品
     */
    private void collectionProduct(int parent_id, int user_id) {
        OkGo.<String>post("https://api.app.example/" + COLLECTION_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("product_id", parent_id)
                .params("user_id", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>CollectionProduct:" + response.body().toString());
                    }
                });
    }

    /**
     * 点赞评论
     */
    private void subnProductComment(int record_id, int user_id) {
        OkGo.<String>post("https://api.app.example/" + PRAISE_TOPIC)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("topic_id", record_id)
                .params("user_id", user_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>CollectionProduct:" + response.body().toString());
                    }
                });
    }

    /**
     * 评分
     */
    private void productGrade(int brand_id, int product_id, int point, int user_id, String content) {
        OkGo.<String>post("https://api.app.example/" + GRADE_URL)
                .params("brand_id", brand_id)
                .params("product_id", product_id)
                .params("user_id", user_id)
                .params("grade", point)
                .params("content", content)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>productGrade>>" + response.body());
                        getDetail(product_id, MainActivity.USER_ID);
                        getContentList(product_id, MainActivity.USER_ID);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toast.makeText(_mActivity, "评分失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Declares NullPointerException because nested fields such as getProduct_brand() are read
     * without checks. getDetail catches it.
     */
    private void setInfo(ProductDetailInfoBean productDetailInfoBean) throws NullPointerException {
        tea_name.setText(productDetailInfoBean.getProduct_title());
        tea_process.setText("工艺：" + productDetailInfoBean.getTechnology());
        tea_brand.setText("品牌：" + productDetailInfoBean.getProduct_brand().getName());
        // A grade of exactly 0 shows a no-score label. Any other value uses one decimal, for
        // example 3.67 is shown as "3.7".
        if (productDetailInfoBean.getProduct_grade() == 0) {
            tea_point.setText("综合评分：暂无评分");
        } else {
            tea_point.setText("综合评分：" + new DecimalFormat("0.0").format(productDetailInfoBean.getProduct_grade()) + "分");
        }
        tea_point_count.setText(productDetailInfoBean.getProduct_comments() + "人评分");
        // The large score always shows the formatted number, so an unrated product shows "0.0"
        // here.
        tea_point_show.setText(new DecimalFormat("0.0").format(productDetailInfoBean.getProduct_grade()));
        tea_quality.setText("规格：" + productDetailInfoBean.getSpecifications());
        // Joins the keywords with a full-width comma and no trailing separator. For example,
        // ["a","b","c"] becomes "a，b，c".
        if (productDetailInfoBean.getProduct_keywords() != null && productDetailInfoBean.getProduct_keywords().size() > 0) {
            String label = "";
            for (int i = 0; i < productDetailInfoBean.getProduct_keywords().size(); i++) {
                if (i == productDetailInfoBean.getProduct_keywords().size() - 1) {
                    label = label + productDetailInfoBean.getProduct_keywords().get(i);
                } else {
                    label = label + productDetailInfoBean.getProduct_keywords().get(i) + "，";
                }
            }
            // BufferType.SPANNABLE makes getText() return a Spannable, which getEachWord needs for
            // its cast.
            tea_label.setText(label, TextView.BufferType.SPANNABLE);
            getEachWord(tea_label);
            // LinkMovementMethod sends taps to the ClickableSpans. The white highlight color hides
            // the tap highlight.
            tea_label.setMovementMethod(LinkMovementMethod.getInstance());
            tea_label.setHighlightColor(Color.WHITE);
        }
        RequestOptions requestOptions = new RequestOptions()
                .error(R.drawable.load_default_banner)
                .placeholder(R.drawable.load_default_banner);
        Glide.with(_mActivity).load(productDetailInfoBean.getProduct_picture()).apply(requestOptions).into(tea_img);
        // A single-entry list for the full-screen picture viewer, opened at index 0 when the
        // product image is tapped.
        ArrayList<SeeBigPicBean> seeBigPicFragmentArrayList = new ArrayList<>();
        seeBigPicFragmentArrayList.add(new SeeBigPicBean(productDetailInfoBean.getProduct_picture(), 0));
        tea_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(SeeBigPicFragment.newInstance(seeBigPicFragmentArrayList, 0));
            }
        });
        // Resets the favorite flag and icon from the server on every detail response, replacing
        // any local flip made by a tap.
        if (productDetailInfoBean.getIs_favorited() == 0) {
            collection_iv.setImageResource(R.mipmap.enshrine);
            collection_id = 0;
        } else {
            collection_iv.setImageResource(R.mipmap.collection_icon_click);
            collection_id = 1;
        }
        // Splits a one-pixel-high bar into filled and empty parts by layout weight, with width 0
        // so the weight decides the size. A grade of 3.5 gives weights 3.5 and 1.5, filling 70% of
        // the bar.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, 1);
        lp1.weight = productDetailInfoBean.getProduct_grade();
        point_weight_1.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, 1);
        lp2.weight = 5 - productDetailInfoBean.getProduct_grade();
        point_weight_2.setLayoutParams(lp2);
    }

    /**
     * Adds one clickable span per comma-separated keyword. For "a，bc，d", the indices are [1, 4],
     * so the spans cover [0,1), [2,4) and [5,6). The loop runs indices.length + 1 times so the
     * last keyword reaches the end of the text.
     */
    public void getEachWord(TextView textView) {
        Spannable spans = (Spannable) textView.getText();
        Integer[] indices = getIndices(textView.getText().toString().trim(), '，');
        int start = 0;
        int end = 0;

        for (int i = 0; i <= indices.length; i++) {
            ClickableSpan clickSpan = getClickableSpan();

            if (i < indices.length) {
                end = indices[i];
            } else {
                end = spans.length();
            }
            spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + 1;
        }

    }

    /**
     * A new span is made for every keyword, because one span object can only be attached once per
     * Spannable.
     */
    private ClickableSpan getClickableSpan() {

        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Reads the tapped keyword from the TextView selection, which LinkMovementMethod
                // sets to the span's range on touch. That text then opens the matching tag screen.
                TextView tv = (TextView) widget;
                String s = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                Log.d("tapped on:", s);
                start(SameTabFragment.newInstance(s));
            }

            // Removes the default link underline so the keywords look like plain text.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

        };
    }

    /**
     * Returns every index of c in s, in ascending order, or an empty array when c is absent. For
     * example, "a，b" gives [1].
     */
    public Integer[] getIndices(String s, char c) {
        int pos = s.indexOf(c, 0);
        List<Integer> indices = new ArrayList<>();
        while (pos != -1) {
            indices.add(pos);
            pos = s.indexOf(c, pos + 1);
        }
        return indices.toArray(new Integer[0]);
    }

    /**
     * 生成截屏图片的弹窗
     */
    private void initShootKlinePopup() {
        shoot_kline_popup_view = LayoutInflater.from(_mActivity).inflate(R.layout.popup_share_topic_shoot, null, false);
        shoot_kline_popup = new PopupWindow(_mActivity);

        shoot_kline_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        shoot_kline_popup.setFocusable(true);
        shoot_kline_popup.setOutsideTouchable(true);
        shoot_kline_popup.setBackgroundDrawable(new BitmapDrawable());
        shoot_kline_popup.setContentView(shoot_kline_popup_view);
        shoot_kline_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_kline_img);
        shoot_code_img_iv = shoot_kline_popup_view.findViewById(R.id.shoot_code_img);
        shoot_kline_name_pf = shoot_kline_popup_view.findViewById(R.id.shoot_kline_name_pt);
        shoot_kline_share_view = shoot_kline_popup_view.findViewById(R.id.kline_shoot_ll);
        shoot_kline_share_pt = shoot_kline_popup_view.findViewById(R.id.shoot_kline_share);
        shoot_kline_cancel_share = shoot_kline_popup_view.findViewById(R.id.shoot_kline_cancel_share);
        shoot_topic_time = shoot_kline_popup_view.findViewById(R.id.shoot_topic_time);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        shoot_topic_time.setText(formatter.format(System.currentTimeMillis()));
        shoot_kline_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);

            }
        });
        // Captures the card area (screenshot, QR code and date) into share_bitmap, then opens the
        // share sheet. type_share is still 1 from the screenshot button, so the platform buttons
        // send this bitmap.
        shoot_kline_share_pt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long start_time = System.currentTimeMillis();
                share_bitmap = createViewBitmap(shoot_kline_share_view);
                Log.i(TAG, ">>>生成bitmap耗时>>" + (System.currentTimeMillis() - start_time));
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        });

        // Closes only the card popup. Its dismiss listener restores the window alpha.
        shoot_kline_cancel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoot_kline_popup.dismiss();

            }
        });

    }

    /**
     * 初始化分享弹窗
     */
    private void initSharePop(Activity activity) {
        View shareView = LayoutInflater.from(activity).inflate(R.layout.popup_shoot_share, null);
        pop_share = new PopupWindow(activity);
        LinearLayout ll_weixin = shareView.findViewById(R.id.ll_weixin_pop_share);
        LinearLayout ll_wxfriends = shareView.findViewById(R.id.ll_weixin_friends_pop_share);
        LinearLayout ll_qq = shareView.findViewById(R.id.ll_qq_pop_share);
        LinearLayout ll_weibo = shareView.findViewById(R.id.ll_weibo_pop_share);
        LinearLayout ll_copylink = shareView.findViewById(R.id.ll_copy_pop_share);
        LinearLayout ll_report = shareView.findViewById(R.id.ll_report_pop_share);
        PfrTextView tv_cancle = shareView.findViewById(R.id.tv_cancle_pop_share);
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Any exception during the share is caught and dropped. When WholeUtils.isAvilible
                // returns false, this button does nothing and shows no toast.
                boolean isWX = WholeUtils.isAvilible(activity, "com.tencent.mm");
                try {
                    if (isWX) {
                        if(type_share == 1){
                            sharePhotoToWX(share_bitmap, share_title, false);
                        }else {
                            if(productDetailInfoBean!=null){
                                sharePhotoToWX(_mActivity,productDetailInfoBean.getProduct_picture(),productDetailInfoBean.getProduct_title(),productDetailInfoBean.getProduct_id(),"brand",false);
                            }
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        ll_wxfriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                boolean isWX = WholeUtils.isAvilible(activity, "com.tencent.mm");
                if (isWX) {
                    try {
                        if(type_share == 1){
                            sharePhotoToWX(share_bitmap, share_title, true);
                        }else {
                            if(productDetailInfoBean!=null){
                                sharePhotoToWX(_mActivity,productDetailInfoBean.getProduct_picture(),productDetailInfoBean.getProduct_title(),productDetailInfoBean.getProduct_id(),"brand",true);
                            }
                        }
                        if (pop_share != null && pop_share.isShowing()) {
                            pop_share.dismiss();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                boolean isQQ = WholeUtils.isAvilible(activity, "com.tencent.mobileqq");
                if (isQQ) {
                    if(type_share == 1){
                        shareToQQ(share_bitmap, share_title);
                    }else {
                        if(productDetailInfoBean!=null){
                            shareToQQ(productDetailInfoBean.getProduct_picture(),productDetailInfoBean.getProduct_title(),productDetailInfoBean.getProduct_id(),"brand");
                        }
                    }
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                boolean isQQ = WholeUtils.isAvilible(activity, "com.tencent.mobileqq");
                if (isQQ) {
                    if(type_share == 1){
                        shareToWeibo(share_bitmap, share_title);
                    }else {
                        if(productDetailInfoBean!=null){
                            shareToWeibo(_mActivity,productDetailInfoBean.getProduct_picture(),productDetailInfoBean.getProduct_title(),productDetailInfoBean.getProduct_id(),"brand");
                        }
                    }
                    if (pop_share != null && pop_share.isShowing()) {
                        pop_share.dismiss();
                    }
                } else {
                    Toast.makeText(activity, "你未安装该应用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Copies a page link built from WholeUtils.rootUrl with brand_id and the current user id,
        // then closes the sheet.
        ll_copylink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", WholeUtils.rootUrl + "brand&id=" + brand_id + "&user_id=" + MainActivity.USER_ID);
                cm.setPrimaryClip(mClipData);
                Toast.makeText(activity, "复制链接成功", Toast.LENGTH_SHORT).show();
                pop_share.dismiss();
            }
        });
        // Starts the screenshot flow: switches to image mode, keeps the product title for the
        // image share, captures the page content area and shows it in the card popup. The sheet is
        // dismissed first, which also restores the window alpha before the card popup dims it
        // again.
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop_share.dismiss();
                type_share = 1;
                if (productDetailInfoBean != null) share_title = productDetailInfoBean.getProduct_title();
                Bitmap b = createViewBitmap(fl_content);
                showShootKlinePop("", "", b);
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (pop_share != null && pop_share.isShowing()) {
                    pop_share.dismiss();
                }
            }
        });
        pop_share.setContentView(shareView);
        pop_share.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop_share.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop_share.setFocusable(true);
        pop_share.setTouchable(true);
        pop_share.setBackgroundDrawable(new BitmapDrawable());
        pop_share.setOutsideTouchable(true);
        pop_share.setAnimationStyle(R.style.popupwindowannimo_bootom);
        // Closing the sheet also closes the screenshot card popup, so finishing or cancelling a
        // screenshot share clears both layers and restores the alpha.
        pop_share.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (shoot_kline_popup != null && shoot_kline_popup.isShowing()) {
                    shoot_kline_popup.dismiss();
                }
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Shares an in-memory bitmap as an image to the WeChat chat platform or, when isCicle is true,
     * to Moments. Results are only logged.
     */
    public void sharePhotoToWX(Bitmap bitmapStr, String title, boolean isCicle) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setImageData(bitmapStr);
        params.setTitle(title);
        params.setShareType(Platform.SHARE_IMAGE);
        Platform wechat;
        if (isCicle) {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        }
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i(TAG, "share to wechat onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "share to wechat onError" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "share to wechat onCancel");
            }
        });
        wechat.share(params);
    }

    /**
     * The QQ image share takes a file path, so the bitmap is first written to storage through
     * getBitmapUrl. A failed write passes null as the path.
     */
    public void shareToQQ(Bitmap bitmapStr, String title) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setImagePath(getBitmapUrl(bitmapStr));
        sp.setShareType(Platform.SHARE_IMAGE);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i(TAG, "share to QQ onComplete");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i(TAG, "share to QQ onError" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i(TAG, "share to QQ onCancel");
            }
        });
        qq.share(sp);
    }

    public void shareToWeibo(Bitmap bitmapStr, String title) {

    }

    /**
     * Shares a web page link. An empty image URL is replaced by the site icon, and Glide loads it
     * on its own schedule into params. The link is rootUrl + model + "&id=" + id + "&user_id=" +
     * user; for example, "brand", 42 and user 7 give rootUrl + "brand&id=42&user_id=7". A
     * completed share reports back through shareCallBack.
     */
    public void sharePhotoToWX(Context context, String bitmapStr, String title, int topicId, String model, boolean isCicle) {
        final Platform.ShareParams params = new Platform.ShareParams();
        params.setShareType(Platform.SHARE_WEBPAGE);
        if (bitmapStr == null || "".equals(bitmapStr)) {
            bitmapStr = "https://www.app.example/favicon.png";
        }
        Glide.with(context)
                .asBitmap()
                .load(bitmapStr)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        params.setImageData(resource);
                    }
                });
        // The "fast" model is sent under the name "flash", both in the link and in the share
        // callback.
        if (model.equals("fast")) {
            model = "flash";
        }
        String urlStr = WholeUtils.rootUrl + model + "&id=" + topicId + "&user_id=" + MainActivity.USER_ID;
        params.setTitle(title);
        params.setUrl(urlStr);
        Log.i("LOG", "bitmapStr=" + bitmapStr + ";urlStr=" + urlStr);
        Platform wechat;
        if (isCicle) {
            wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        } else {
            wechat = ShareSDK.getPlatform(Wechat.NAME);
        }
        // model is reassigned above, so it is not effectively final; this copy lets the anonymous
        // listener capture it.
        String finalModel = model;
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG", "share to wechat onComplete");
                shareCallBack(finalModel, topicId, "wechat");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG", "share to wechat onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG", "share to wechat onCancel");
            }
        });
        wechat.share(params);
    }

    /**
     * QQ takes the image as a URL and the link as the title URL, so no bitmap is loaded here. A
     * completed share reports back through shareCallBack with platform "qq".
     */
    public void shareToQQ(String bitmapStr, String title, int topicId, String model) {
        Platform.ShareParams sp = new Platform.ShareParams();
        if (bitmapStr == null || "".equals(bitmapStr)) {
            bitmapStr = "https://www.app.example/favicon.png";
        }
        sp.setTitle(title);
        sp.setImageUrl(bitmapStr);
        String urlStr = WholeUtils.rootUrl + model + "&id=" + topicId + "&user_id=" + MainActivity.USER_ID;
        sp.setTitleUrl(urlStr);
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        String finalModel = model;
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.i("LOG", "share to QQ onComplete");
                shareCallBack(finalModel, topicId, "qq");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("LOG", "share to QQ onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("LOG", "share to QQ onCancel");
            }
        });
        qq.share(sp);
    }

    public void shareToWeibo(Context context, String bitmapStr, String title, int topicId, String model) {

    }


    /**
     * 显示截屏图片的弹窗
     */
    private void showShootKlinePop(final String name, final String shoot_img_path, final Bitmap bmp_kline) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        shoot_kline_img_iv.setImageBitmap(bmp_kline);
        Bitmap bitmap = ZXingUtils.createQRImage("https://www.app.example/downloads.html", 200, 200);
        shoot_code_img_iv.setImageBitmap(bitmap);
        shoot_kline_popup.setAnimationStyle(R.style.market_pop_anim);
        shoot_kline_popup.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 分享完成后的回调请求
     */
    private static void shareCallBack(String moodel, int id, String platform) {
        OkGo.<GankResponse<GoldBean>>post("https://api.app.example/" + SHARE_CALLBACK)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", MainActivity.USER_ID)
                .params("model", moodel)
                .params("record_id", id)
                .params("platform", platform)
                .execute(new NewsCallbackForNoEncry<GankResponse<GoldBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<GoldBean>> response) {

                    }

                    @Override
                    public void onError(Response<GankResponse<GoldBean>> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Writes the bitmap as a full-quality PNG into the app's external "shoot" directory. The
     * current time in milliseconds is prefixed to the file name, so each call makes a new file.
     * Returns the path, or null when opening or writing the file fails.
     */
    public String getBitmapUrl(Bitmap bitmap) {
        String path = _mActivity.getExternalFilesDir("shoot").getPath() + "/" + System.currentTimeMillis() + "kline_preview.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i(TAG, "生成预览图片成功：" + path);
            Log.i(TAG, ">>截屏生成耗时2" + (System.currentTimeMillis() - start_time));
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i(TAG, "生成预览图片失败：" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "生成预览图片失败：" + e);
        }
        return null;
    }

    /**
     * The view must already be laid out, because Bitmap.createBitmap rejects a width or height of
     * 0. ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view takes about 8.3 MB (8,294,400
     * bytes).
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }
}
