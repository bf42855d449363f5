/*
 * Shows a user's favorites as four swipeable pages under a custom tab strip, on a screen the user
 * can swipe back from, with two top buttons that only toggle which of them looks selected.
 * newInstance stores the user bean and a send-message flag in the arguments, and initView reads
 * them back when the view is created. The pager, its adapter and the tabs are built only once the
 * enter animation has ended. The adapter then maps each page title to a child fragment and passes
 * the flag to every page it creates.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandDetailProductItemFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.view.PagerIndicator;

public class MyFavoriteFragment extends BaseBackFragment implements View.OnClickListener {
    private RelativeLayout rl_top;
    private ImageView ib_back;
    private TextView tv_invitation, tv_news;

    private PagerIndicator mTab;
    private ViewPager mViewPager;
    private FavoritePagerFragmentAdapter favoritePagerFragmentAdapter;

    private UserInfBean userInfBean;
    /**
     * Argument keys shared by newInstance and initView; both must use the same constant.
     */
    public static final String KET_USERINF = "KET_USERINF";
    public static final String KET_ISFROMMSG = "KET_ISFROMMSG";
    /**
     * Stays false until initView reads the real value from the arguments.
     */
    private boolean isFromSendMsg = false;

    /**
     * Values go into the arguments bundle rather than into fields, so they survive the fragment
     * being recreated; the bean must be Serializable for putSerializable.
     */
    public static MyFavoriteFragment newInstance(UserInfBean userInfBean, boolean isSendMsg) {
        MyFavoriteFragment myFavoriteFragment = new MyFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KET_USERINF, userInfBean);
        bundle.putBoolean(KET_ISFROMMSG, isSendMsg);
        myFavoriteFragment.setArguments(bundle);
        return myFavoriteFragment;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself;
        // attachToSwipeBack wraps it so a swipe gesture can pop this screen.
        View view = inflater.inflate(R.layout.myfavorite_fragment, container, false);
        initView(view);
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        // Assumes the fragment was made through newInstance; without arguments the bundle is null
        // and the next line throws.
        Bundle bundle = getArguments();
        userInfBean = (UserInfBean) bundle.getSerializable(KET_USERINF);
        isFromSendMsg = bundle.getBoolean(KET_ISFROMMSG);
        mTab = view.findViewById(R.id.tab_fragment_favorite);
        mViewPager = view.findViewById(R.id.vp_fragment_favorite);
        ib_back = view.findViewById(R.id.ib_back_fragment_favorite);
        rl_top = view.findViewById(R.id.rl_top_fragment_favorite);
        tv_invitation = view.findViewById(R.id.tv_invitation_fragment_favorite);
        tv_news = view.findViewById(R.id.tv_news_fragment_favorite);
        DensityUtil.setPingFangRegular(tv_invitation,getContext());
        DensityUtil.setPingFangRegular(tv_news,getContext());
        ib_back.setOnClickListener(this);
        tv_invitation.setOnClickListener(this);
        tv_news.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // The two text buttons mirror each other: the tapped one gets the orange background with
        // white text and the other is reset to white with orange text, so exactly one looks
        // selected.
        switch (v.getId()) {
            case R.id.ib_back_fragment_favorite:
                // Removes this screen from the fragment stack.
                pop();
                break;
            case R.id.tv_invitation_fragment_favorite:
                tv_invitation.setBackgroundResource(R.drawable.corners_left_orange_bg);
                tv_invitation.setTextColor(getResources().getColor(R.color.personal_text_white));
                tv_news.setBackgroundResource(R.drawable.corners_right_white_bg);
                tv_news.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.tv_news_fragment_favorite:
                tv_news.setBackgroundResource(R.drawable.corners_right_orange_bg);
                tv_news.setTextColor(getResources().getColor(R.color.personal_text_white));
                tv_invitation.setBackgroundResource(R.drawable.corners_left_white_bg);
                tv_invitation.setTextColor(getResources().getColor(R.color.orange));
                break;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * 设置了滚动动画,OnEnterAnimationEnd()的时机比onCreateView()慢
     */
    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        // mViewPager is already set here because onCreateView ran initView first.
        super.onEnterAnimationEnd(savedInstanceState);
        // Title order fixes page order, and getItem picks each page by comparing against these
        // exact strings, so a renamed title must be changed in both places.
        favoritePagerFragmentAdapter = new FavoritePagerFragmentAdapter(getChildFragmentManager(), "帖子", "有料", "茶品", "社区");
        // Keeps pages within two of the current one alive; with four pages, at most one page is
        // detached at any time.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(favoritePagerFragmentAdapter);
        // The tab factory is installed before the indicator is bound to the pager, so it is in
        // place when the indicator binds.
        initTab();
        mTab.setViewPager(mViewPager);
    }

    private void initTab() {
        mTab.setTabViewFactory(new PagerIndicator.TabViewFactory() {
            @Override
            public void addTabs(ViewGroup parentView, int currentItemPosition) {
                // Clears earlier tabs so that repeated calls rebuild the strip instead of
                // appending duplicates.
                parentView.removeAllViews();
                TextView tv1 = new TextView(_mActivity);
                // The text size must be set before the measurement below, because that measurement
                // uses this view's paint.
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x32));
                int window_width = _mActivity.getWindow().getDecorView().getWidth();
                // Every title is two characters, so a sample two-character width stands in for
                // each tab; the leftover width is split into five equal gaps. Example: width 1080
                // and text width 64 give rt1 = 1080 - 256 = 824 and mg = 164.8.
                float rt1 = window_width - 4 * tv1.getPaint().measureText("评论");
                float mg = rt1 / 5;
                LinearLayout.LayoutParams tv1LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The outer tabs get a full mg on their screen-side edge and mg/2 inward, and the
                // inner tabs get mg/2 on both sides. Neighbouring halves add up to mg, so all five
                // gaps are equal.
                tv1LayoutParams.setMargins((int) mg, 0, (int) (mg / 2), 0);
                tv1.setLayoutParams(tv1LayoutParams);
                tv1.setGravity(Gravity.CENTER);
                tv1.setText("帖子");
                parentView.addView(tv1);
                TextView tv2 = new TextView(_mActivity);
                LinearLayout.LayoutParams tv2LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv2LayoutParams.setMargins((int) (mg / 2), 0, (int) (mg / 2), 0);
                tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x32));
                tv2.setGravity(Gravity.CENTER);
                tv2.setLayoutParams(tv2LayoutParams);
                tv2.setText("有料");
                parentView.addView(tv2);
                TextView tv3 = new TextView(_mActivity);
                LinearLayout.LayoutParams tv3LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv3LayoutParams.setMargins((int) (mg / 2), 0, (int) (mg / 2), 0);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x32));
                tv3.setGravity(Gravity.CENTER);
                tv3.setLayoutParams(tv3LayoutParams);
                tv3.setText("茶品");
                parentView.addView(tv3);
                TextView tv4 = new TextView(_mActivity);
                LinearLayout.LayoutParams tv4LayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv4LayoutParams.setMargins((int) (mg / 2), 0, (int) mg, 0);
                tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, _mActivity.getResources().getDimensionPixelSize(R.dimen.x32));
                tv4.setGravity(Gravity.CENTER);
                tv4.setLayoutParams(tv4LayoutParams);
                tv4.setText("社区");
                parentView.addView(tv4);
            }
        });
    }

    /**
     * This is a non-static inner class so that getItem can read the outer isFromSendMsg at the
     * moment each page is created.
     */
    class FavoritePagerFragmentAdapter extends FragmentPagerAdapter {

        private String[] mTitles;

        public FavoritePagerFragmentAdapter(FragmentManager fm, String... titles) {
            super(fm);
            mTitles = titles;
        }

        @Override
        public int getCount() {
            // Four, for the titles passed in onEnterAnimationEnd.
            return mTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("FavoritePager", "" + position);
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position,
            // so each page is built once per child fragment manager. A title with no match yields
            // null.
            return mTitles[position].equals("帖子") ? MyFavoritePost.newInstance(isFromSendMsg) :
                    mTitles[position].equals("有料") ? MyFavoriteNews.newInstance(isFromSendMsg) :
                            mTitles[position].equals("茶品") ? BrandDetailProductItemFragment.
                                    newInstance(0, true, isFromSendMsg) :
                                    mTitles[position].equals("社区") ? MyFavoriteBBSFragment.newInstance(isFromSendMsg)
                                            : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
