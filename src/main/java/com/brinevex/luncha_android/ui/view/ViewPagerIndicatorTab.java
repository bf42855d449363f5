/*
 * Shows a horizontally scrolling strip of text tabs tied to a ViewPager, with a filled bar drawn
 * under the selected tab and the strip scrolled to keep it in view. setTabItemTitles builds one
 * TextView per title inside an inner LinearLayout, and each tab's click calls
 * ViewPager.setCurrentItem. setViewPager installs a page listener that recolours the tabs,
 * rebuilds the bar path, moves it through scroll and forwards events to an optional
 * PageChangeListener. onSizeChanged and initTriangle set the bar's geometry, and dispatchDraw
 * paints it at mInitTranslationX + mTranslationX. Tab sizes come from getScreenWidth; scroll and
 * onPageSelected index mTabTitles and the tab views, so titles are expected to be set before page
 * events arrive.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;

import java.util.List;

public class ViewPagerIndicatorTab extends HorizontalScrollView {
	private Typeface titlefont;
	private String TAG = "ViewPagerIndicator";
	/**
	 * -1 makes getScreenWidth use the display width; setVisibleWidth replaces it with a fixed
	 * width.
	 */
	private int visibleWidth = -1;
	
	/**
	 * 三角形的宽度为单个Tab的1/6
	 */
	
	private static final float RADIO_TRIANGEL = 1.0f / 6;
	/**
	 * Set once in the constructor from the width at that time: 1080 px gives 1080 / 3 = 360, times
	 * 1/6 = 60.
	 */
	private final int DIMENSION_TRIANGEL_WIDTH;
	/**
	 * 三角形的宽度
	 */
	private int mTriangleWidth;
	/**
	 * 三角形的高度
	 */
	private int mTriangleHeight;

	/**
	 * 初始时的偏移量
	 */
	private int mInitTranslationX;
	/**
	 * 手指滑动时的偏移量
	 */
	private float mTranslationX;
	
	/**
	 * 默认的Tab数量
	 */
	private int COUNT_DEFAULT_TAB = 5;
	/**
	 * Tab数量 
	 */
	private int mTabVisibleCount;
	
	/**
	 * Tab上的内容
	 */
	private List<String> mTabTitles;
	/**
	 * 与之绑定的ViewPager
	 */
	public ViewPager mViewPager;
	/**
	 * 画笔
	 */
	private Paint mPaint;
	/**
	 * 指示器的路径
	 */
	private Path mPath;
	private static final int COLOR_TEXT_NORMAL = 0x77ffffff;
	private static final int COLOR_TEXT_HIGHLIGHTCOLOR = 0xff000000;
	/**
	 * 内部的Tab布局
	 */
	private LinearLayout linearLayout;
	private PageChangeListener onPageChangeListener;
	private boolean isScrollBar = true;
	private boolean isChangeBackground = false;
	/**
	 * These initializers call getContext(), which works because field initializers run after the
	 * superclass constructor. normal_background fills every tab on reset, while choice_background
	 * is applied only when isChangeBackground is true.
	 */
	private int normal_background=getContext().getResources().getColor(R.color.tab_choice);
	private int choice_background=getContext().getResources().getColor(R.color.tab_one_mode);
    private int tab_color=getContext().getResources().getColor(R.color.tab_choice);
	private int tab_choice_color=getContext().getResources().getColor(R.color.tab_choice);
	public ImageView recent_tab;

	public int getChoice_background() {
		return choice_background;
	}

	public void setChoice_background(int choice_background) {
		this.choice_background = choice_background;
	}

	public void setRecent_tab(ImageView recent_tab){
		this.recent_tab=recent_tab;
	}
	public int getNormalBackground() {
		return normal_background;
	}

	public void setNormalBackground(int normal_background) {
		this.normal_background = normal_background;
	}

	public int getTab_color() {
		return tab_color;
	}

	public void setTab_color(int tab_color) {
		this.tab_color = tab_color;
	}

	public int getTab_choice_color() {
		return tab_choice_color;
	}

	public void setTab_choice_color(int tab_choice_color) {
		this.tab_choice_color = tab_choice_color;
	}

	/**
	 * Delegates with no attributes, so the tab count falls back to the default, then swaps in a
	 * new empty inner layout.
	 */
	public ViewPagerIndicatorTab(Context context) {
		this(context, null);
		linearLayout = new LinearLayout(context);
	}

	public void setVisibleWidth(int width){
		this.visibleWidth=width;
	}
	public void setScrollBar(boolean isScrollBar) {
		this.isScrollBar = isScrollBar;
	}
	public void setChangeBackground(boolean isChangeBackground){
		this.isChangeBackground=isChangeBackground;
	}
	/**
	 * 对外的ViewPager页面变化回调
	 */
	public interface PageChangeListener {
		public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}
	
	public ViewPagerIndicatorTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		titlefont = Typeface.createFromAsset(getContext().getAssets(), "font/PingFang_Regular.ttf");
		DIMENSION_TRIANGEL_WIDTH = (int) (getScreenWidth() / 3 * RADIO_TRIANGEL);// 1/6
																					// of
																					// widdth

		// 获取布局中设置的值
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.ViewPagerIndicatorTab);
		// Only negative values are replaced by the default of 5.
		mTabVisibleCount = ta.getInt(0,
				COUNT_DEFAULT_TAB);
		if (mTabVisibleCount < 0)
			mTabVisibleCount = COUNT_DEFAULT_TAB;
		ta.recycle();

		/**
		 * 初始化画笔
		 */
		linearLayout = new LinearLayout(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff000000);
		mPaint.setStyle(Paint.Style.FILL);
		// The corner effect rounds the corners of the bar by a radius of 3.
		mPaint.setPathEffect(new CornerPathEffect(3));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		if (isScrollBar) {
			// 画笔平移到正确的位置，平移到tab下面
			canvas.translate(mInitTranslationX + mTranslationX, getHeight() + 1);
			canvas.drawPath(mPath, mPaint);
			canvas.restore();
		}

		Log.i(TAG, ">>>>>>dispatchDraw:>>>>mInitTranslationX="
				+ mInitTranslationX + ">>>>mTranslationX=" + mTranslationX);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 初始化三角形的宽度
		mTriangleWidth = (int) (w / mTabVisibleCount * RADIO_TRIANGEL);
		mTriangleWidth = Math.min(DIMENSION_TRIANGEL_WIDTH, mTriangleWidth);
		// Only this last assignment decides the width: 1080 px and 5 tabs give 1080 * 3 / 50 = 64.
		mTriangleWidth = getScreenWidth()*3/(mTabVisibleCount*10);
		// 初始化三角形的
		if (isScrollBar) {
			initTriangle(mTriangleWidth);
		}
		Log.i(TAG, ">>>onSizeChanged>>>mTriangleWidth:" + mTriangleWidth);
		// This is the centre of the first tab, for example 1080 / 5 / 2 = 108. scroll adds its
		// offset from there.
		mInitTranslationX = getWidth() / mTabVisibleCount / 2;
	}

	/**
	 * 设置参与显示的Tab的数量
	 * 
	 * @param count
	 */
	public void setVisibleTabCount(int count) {
		mTabVisibleCount = count;
	}

	/**
	 * 配合ViewPager做事项，需要设置Tab的Title
	 * 
	 * @param datas
	 */
	public void setTabItemTitles(List<String> datas) {
		// A HorizontalScrollView holds only one child, so the old layout is detached first. A null
		// or empty list leaves the strip with no tabs.
		removeAllViews();
		if (datas != null && datas.size() > 0) {
			linearLayout.removeAllViews();
			mTabTitles = datas;
			for (String title : mTabTitles) {
				Log.i(TAG, ">>>>>setTabItemTitles>>" + title);
				linearLayout.addView(generateTextView(title));
			}
			// The inner layout is re-added as the single child, and click handlers are wired to
			// the new tabs.
			addView(linearLayout);
			// 设置标题并且设置事件
			setItemClickEvent(linearLayout);
		}

	}

	public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
		this.onPageChangeListener = pageChangeListener;
	}

	/**
	 * 配合ViewPager做事项，需要设置与其关联的ViewpAger
	 * 
	 * @param viewPager
	 */
	public void setViewPager(ViewPager viewPager, int pos) {
		this.mViewPager = viewPager;
		// 设置ViewPager的滑动事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 判断是否是Tab，设置高亮
				resetTextViewColor() ;
				highLightTextView(position);
				// 回调
				if (onPageChangeListener != null){
					onPageChangeListener.onPageSelected(position);
					Log.i(TAG, ">>>onPageSelected"+position+">>>mTranslationX"+mTranslationX);

				}


				// Each letter of the selected title is worth one-tenth of a tab share: 1080 px and
				// 5 tabs give 21, so a 4-character title makes an 84 px bar.
				mTriangleWidth = getScreenWidth() / (mTabVisibleCount * 10);
				Log.i(TAG, ">>onPageSelected>>mTriangleWidth="+mTriangleWidth*mTabTitles.get(position).length());
				if (isScrollBar) {
					initTriangle(mTriangleWidth*mTabTitles.get(position).length());
				}
				// 移动指示器
				scroll(position-1, 1.0f);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
				// Moves the bar continuously during a swipe before the external listener hears of
				// it.
				scroll(position, positionOffset);
				if (onPageChangeListener != null){
					onPageChangeListener.onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null){
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
		// 设置当前页
		viewPager.setCurrentItem(pos, true);
		// 高亮
		highLightTextView(pos);
	}

	/**
	 * 高亮选中的Tab
	 */
	protected void highLightTextView(int position) {
		// An out-of-range position gives null from getChildAt, which fails the instanceof test, so
		// nothing changes.
		View view = linearLayout.getChildAt(position);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(getContext().getResources().getColor(R.color.tab_choice));
			((TextView) view).setTextColor(tab_choice_color);
			Log.i(TAG, ">>>>highLightTextView:"+isChangeBackground);
			if (isChangeBackground)
				view.setBackgroundColor(choice_background);
		}
	}

	/**
	 * 重置所有Tab的文本颜色和背景
	 */
	public void resetTextViewColor() {
	
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View view = linearLayout.getChildAt(i);
			if (view instanceof TextView) {

				((TextView) view).setTextColor(tab_color);
				// The background is reset on every tab whether or not isChangeBackground is set.
				view.setBackgroundColor(normal_background);
			}
		}
	}

	/**
	 * 设置Tab的点击事件
	 */
	public void setItemClickEvent(LinearLayout linearLayout) {
		int cCount = linearLayout.getChildCount();
		for (int i = 0; i < cCount; i++) {
			// The index is copied into a final local so that each click listener keeps its own tab
			// number.
			final int j = i;
			View view = linearLayout.getChildAt(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(recent_tab!=null)
						recent_tab.setBackgroundColor(normal_background);
					if(mViewPager!=null&&mViewPager.getVisibility()==GONE)
						mViewPager.setVisibility(VISIBLE);
					// Selecting the page fires the pager's onPageSelected, which does the
					// recolouring and bar movement.
					mViewPager.setCurrentItem(j, true);
				}
			});
		}
	}

	private TextView generateTextView(String text) {
		TextView tv = new TextView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Each tab gets one share of the width, for example 1080 / 5 = 216 px, so tabs beyond the
		// visible count scroll off the edge.
		lp.width = getScreenWidth() / mTabVisibleCount;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(titlefont);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setLayoutParams(lp);
		Log.i(TAG, ">>>>>>generateTextView"+mTabVisibleCount);
		return tv;
	}

	/**
	 * 初始化三角形
	 */
	private void initTriangle(int mTriangleWidth) {
		// Despite the name, the path is a closed rectangle from x = 2 to the given width and from
		// y = 2 to y = -12, which is 14 px tall.
		mPath = new Path();
		mTriangleHeight = 12;
		mPath.moveTo(2, 2);
		mPath.lineTo(mTriangleWidth, 2);
		mPath.lineTo(mTriangleWidth, -mTriangleHeight);
		mPath.lineTo(2, -mTriangleHeight);
		mPath.close();
	}

	/**
	 * 指示器跟随手指滚动 以及容器滚动
	 * 
	 * @param position
	 * @param offset
	 */
	public void scroll(int position, float offset) {
		/**
		 * <pre>
		 *  0-1:position=0 ;1-0:position=0;
		 * </pre>
		 */
		float triangleWidth=0;
		float indicatorWidth=0;
		// The bar width is the tab width times the title length over ten: a 216 px tab with a
		// 4-character title gives 86.4. A negative position measures tab 0 instead.
		if (position >= 0) {
			// 一个Tab的宽度
		 triangleWidth = (float) linearLayout.getChildAt(position).getWidth()*mTabTitles.get(position).length()/10.0f;

		 indicatorWidth = triangleWidth*mTabTitles.get(position).length()/3;

		}
		else{
			triangleWidth = (float) linearLayout.getChildAt(0).getWidth()*mTabTitles.get(0).length()/10.0f;

			indicatorWidth = triangleWidth*mTabTitles.get(0).length()/3;
		}

		// This centres the bar under the fractional tab position. With 1080 px, 5 tabs, position 1
		// and offset 0.5, it gives 216 * 1.5 - 43.2 = 280.8.
		mTranslationX = (float) getWidth() / mTabVisibleCount * (position + offset)
				- triangleWidth/2;
		
		int tabWidth =getScreenWidth()/mTabVisibleCount;
		
		//容器滚动，当移动到倒数第二个的时候，开始滚动
		
		if (offset>0&&position >= mTabVisibleCount - 2 && linearLayout.getChildCount() > mTabVisibleCount) {

			// Once the swipe reaches the second-to-last visible slot, the strip shifts by whole
			// tabs. With 5 visible tabs, position 4, offset 0.5 and 216 px tabs, it scrolls to (4
			// - 3) * 216 + 108 = 324.
			if (mTabVisibleCount != 1) {
				this.scrollTo((position - (mTabVisibleCount - 2)) * tabWidth
						+ (int) (tabWidth * offset), 0);
				Log.i(TAG, ">>>>大于3>>scroll="+position+">>>mTranslationX="+mTranslationX+">>>count="+ linearLayout.getChildCount()+">>>mTabVisibleCount="+mTabVisibleCount);


			} else { // 为count为1时的特殊处理
				this.scrollTo(position * tabWidth + (int) (tabWidth * offset), 0);
			}
		}
		// 小于三个且大于0时
		if(offset>0&&position < mTabVisibleCount - 2){
				// For early positions this x is negative, for example position 0 and offset 0.5
				// give -540, which the scroll view clamps to its start. Offset 0 skips both
				// branches, so a settled page never moves the strip.
				this.scrollTo((position - (mTabVisibleCount - 2)) * tabWidth
						+ (int) (tabWidth * offset), 0);
			Log.i(TAG, ">>>>小于3>>scroll="+position+">>>mTranslationX="+mTranslationX+">>>count="+ linearLayout.getChildCount()+">>>mTabVisibleCount="+mTabVisibleCount);


		}
		
		/**
		 * 重绘
		 */
		invalidate();
	}

	@Override
	protected void onFinishInflate() {
		Log.i(TAG, "onFinishInflate");
		super.onFinishInflate();

		// 设置Tab的个数
		int cCount = linearLayout.getChildCount();
		if (cCount == 0)
			return;
		for (int i = 0; i < cCount; i++) {
			View view = linearLayout.getChildAt(i);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
					.getLayoutParams();
			// Each existing tab is resized to one width share and its clicks are rewired.
			lp.width = getScreenWidth() / mTabVisibleCount;
			view.setLayoutParams(lp);
		}
		// 设置点击事件
		setItemClickEvent(linearLayout);

	}

	/**
	 * 获得屏幕的宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		int result = 0;
		// The display metrics give the full screen width in pixels. Any value set through
		// setVisibleWidth takes precedence.
		if(visibleWidth==-1) {
			WindowManager wm = (WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			result = outMetrics.widthPixels;
		}
		else{
			result=visibleWidth;
		}
		return result;
	}

}
