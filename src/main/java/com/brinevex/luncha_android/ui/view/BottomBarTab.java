/*
 * Builds a bottom navigation tab in code: a centred vertical column with an icon over a title,
 * plus an unread-count bubble layered on top. The constructors chain down to init, which stores
 * both icon resources and creates every child view. After that, setSelected swaps the icon and
 * title colour between the normal and chosen states, and setUnreadCount shows, hides and caps the
 * bubble text. A tab starts with the normal icon and colour until setSelected(true) or
 * setTabPosition(0) is called.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;

/**
 * BottomBarTab的自定义View
 */

public class BottomBarTab extends FrameLayout {

    /**
     * Stays -1 until setTabPosition assigns the tab's index.
     */
    private int mTabPosition = -1;
    /**
     * Kept so that setSelected can resolve colour resources after construction.
     */
    private Context mContext;

    // 消息未读数
    private TextView mTvUnreadCount;
    // 底部导航栏图标
    private ImageView mIcon;
    // 底部栏文字
    private TextView mTvTitle;
    // 底部导航栏图标
    private int choice_icon_res;
    // 底部导航栏图标
    private int icon_res;

    /**
     * Passes no attribute set, and the next constructor adds a default style of 0; icon is the
     * normal image and choice_icon_res is the selected one.
     */
    public BottomBarTab(Context context, @DrawableRes int icon, int choice_icon_res, CharSequence title) {
        this(context, null,icon,choice_icon_res,title);
    }

    /**
     * 根据-自定义属性 -定义View
     */
    public BottomBarTab(Context context, AttributeSet attrs,int icon, int choice_icon_res, CharSequence title) {
        this(context, attrs, 0,icon,choice_icon_res,title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, int icon, int choice_icon_res, CharSequence title) {
        super(context, attrs, defStyleAttr);
        init(context,icon,choice_icon_res,title);
    }

    private void init(Context context, int icon, int choice_icon_res, CharSequence title) {
        mContext = context;
        this.choice_icon_res = choice_icon_res;
        this.icon_res = icon;
        // Reads the theme's borderless selectable-item background so that taps show feedback
        // without a bounding box; the array is recycled as soon as the drawable has been taken.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        Drawable drawable = typedArray.getDrawable(0);
        setBackgroundDrawable(drawable);
        typedArray.recycle();

        LinearLayout lLContainer = new LinearLayout(context);
        lLContainer.setOrientation(LinearLayout.VERTICAL);
        lLContainer.setGravity(Gravity.CENTER);
        // The container wraps its content and is centred in the frame, so the icon and title stay
        // together in the middle of the tab.
        LayoutParams paramsContainer = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsContainer.gravity = Gravity.CENTER;
        lLContainer.setLayoutParams(paramsContainer);

        //绑定底部的icon
        mIcon = new ImageView(context);
        //27dp 具体数值
        int iconSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        // The icon is a square whose side comes from dimension resource x40.
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.x40);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize,iconSize);

        mIcon.setImageResource(icon);
        mIcon.setLayoutParams(iconParams);
        lLContainer.addView(mIcon);

        //绑定底部的title
        mTvTitle = new TextView(context);
        mTvTitle.setText(title);
        LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Leaves a 4dp gap between the icon and the title.
        paramsTv.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // The size is set in raw pixels from dimension x20, so the system font scale is not
        // applied on top of it.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.x20));
        mTvTitle.setTextColor(ContextCompat.getColor(context,R.color.tab_unselect));

        mTvTitle.setLayoutParams(paramsTv);
        DensityUtil.setPingFangRegular(mTvTitle,getContext());
        lLContainer.addView(mTvTitle);
        // Adding the container before the bubble makes the bubble draw above it.
        addView(lLContainer);

        //未读内容
        int marginLeft = dip2px(context,20);
        int marginBottom = dip2px(context,5);
        mTvUnreadCount = new TextView(context);
        mTvUnreadCount.setBackgroundResource(R.drawable.bg_msg_bubble);
        mTvUnreadCount.setWidth(getResources().getDimensionPixelOffset(R.dimen.x30));
        mTvUnreadCount.setHeight(getResources().getDimensionPixelOffset(R.dimen.x30));
        mTvUnreadCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.x16));
        mTvUnreadCount.setTextColor(Color.WHITE);
        mTvUnreadCount.setGravity(Gravity.CENTER);
        // Like the container, the bubble is centred, but a 13dp left margin and a 14dp bottom
        // margin move it 13dp right of centre and 14dp up, toward the top corner of the icon.
        LayoutParams tvUnReadParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvUnReadParams.gravity = Gravity.CENTER;
        tvUnReadParams.leftMargin = dip2px(context,13);
        tvUnReadParams.bottomMargin = dip2px(context,14);
        mTvUnreadCount.setLayoutParams(tvUnReadParams);
        // Hidden until setUnreadCount receives a nonzero count.
        mTvUnreadCount.setVisibility(GONE);
        addView(mTvUnreadCount);

    }

    @Override
    public void setSelected(boolean selected) {
        // Calls super first so the view's selected state is updated, then shows the choice icon
        // and tab_choice colour when selected, or the normal icon and tab_unselect colour
        // otherwise.
        super.setSelected(selected);
        if(selected) {
            mIcon.setImageResource(choice_icon_res);
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.tab_choice));
        }else{
            mIcon.setImageResource(icon_res);
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.tab_unselect));
        }
    }

    public void setTabPosition(int position) {
        mTabPosition = position;
        // Only position 0 selects itself here; other positions keep their current state, so
        // selecting them is left to callers.
        if (position == 0) setSelected(true);
    }

    public int getTabPosition() {
        return mTabPosition;
    }
    /**
     * 设置未读数
     */
    public void setUnreadCount(int num) {
        // Zero hides the bubble and every other value shows it; counts above 99 read "99+", so 150
        // shows "99+" while 42 shows "42".
        if(num == 0) {
            mTvUnreadCount.setVisibility(View.GONE);
        }else {
            mTvUnreadCount.setVisibility(View.VISIBLE);
        }
        if(num> 99){
            mTvUnreadCount.setText("99+");
            return;
        }
        mTvUnreadCount.setText(String.valueOf(num));
    }
    /**
     * 获取未读数
     */
    public int getUnreadCount() {
        return 0;
    }


    /**
     * Converts dp to pixels using the display density and truncates the result: 13dp at density
     * 1.5 is 19.5, which gives 19px.
     */
    private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }


}
