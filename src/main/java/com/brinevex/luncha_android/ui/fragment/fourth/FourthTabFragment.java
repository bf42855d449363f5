/*
 * Hosts two child fragments, news and courses, in one content frame and switches between them with
 * a segmented pair of text tabs. startFragmentAdd is the only place that adds, hides or shows
 * children, and fm_current records which child is showing so each switch hides the right one. The
 * search bar and the search button open a search page through the parent MainFragment. Other
 * screens can call showNewsFragment to bring news forward on a named category, or
 * refreshChildCommenNum to pass a comment count to the news child.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseMainFragment;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;

public class FourthTabFragment extends BaseMainFragment implements View.OnClickListener{
    private TextView tv_search,tv_news,tv_course;
    private ImageButton ib_seach;
    private RelativeLayout rl_search,rl_top;
    /**
     * fm_current is the child now visible in the content frame; it is null until the first one is
     * added.
     */
    private Fragment fm_news,fm_course,fm_current;
    private final String TAG = "FourthTabFragment";
    public static FourthTabFragment newInstance() {
        Bundle args = new Bundle();
        FourthTabFragment fragment = new FourthTabFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fourth_tab, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }
    private void initView(View view) {
        tv_search = view.findViewById(R.id.tab_fourth_search_tv);
        tv_news = view.findViewById(R.id.tv_news_fragment_fourth);
        tv_course = view.findViewById(R.id.tv_course_fragment_fourth);
        ib_seach = view.findViewById(R.id.ib_seach_fragment_fourth);
        rl_search = view.findViewById(R.id.tab_fourth_search_rl);
        // Applies the app's regular font to the search hint and both tab labels.
        DensityUtil.setPingFangRegular(tv_search,getContext());
        DensityUtil.setPingFangRegular(tv_news,getContext());
        DensityUtil.setPingFangRegular(tv_course,getContext());
        tv_news.setOnClickListener(this);
        tv_course.setOnClickListener(this);
        ib_seach.setOnClickListener(this);
        rl_search.setOnClickListener(this);
        // Children already in the child manager are reused; missing ones are created. Only news is
        // added now; the course fragment is added the first time its tab is tapped.
        fm_news = findChildFragment(NewsFragment.class);
        if (fm_news == null) {
            fm_news = NewsFragment.newInstance();
        }
        fm_course = findChildFragment(CourseFragment.class);
        if (fm_course == null) {
            fm_course = CourseFragment.newInstance();
        }
        // When the view is rebuilt while the children are still in the manager, the visible one is
        // worked out from hidden state: course if news is hidden and course is added, otherwise
        // news.
        if (fm_current == null && fm_news.isAdded()) {
            fm_current = fm_news.isHidden() && fm_course.isAdded() ? fm_course : fm_news;
        }
        // On a first start this adds news and makes it current; if news is already current it does
        // nothing; if course was current, course is hidden and news shown.
        startFragmentAdd(fm_news);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_news_fragment_fourth:
                startFragmentAdd(fm_news);
                // News selected: the left half gets the rounded orange fill and white text, while
                // the course label loses its background and turns orange; the course branch
                // mirrors this.
                tv_news.setBackgroundResource(R.drawable.corners_left_orange_bg);
                tv_news.setTextColor(getResources().getColor(R.color.personal_text_white));
                tv_course.setBackgroundResource(0);
                tv_course.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.tv_course_fragment_fourth:
                startFragmentAdd(fm_course);
                tv_course.setBackgroundResource(R.drawable.corners_right_orange_bg);
                tv_course.setTextColor(getResources().getColor(R.color.personal_text_white));
                tv_news.setBackgroundResource(0);
                tv_news.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.tab_fourth_search_rl:
            // The search bar and the search button both open the same search page, started as a
            // sibling through the parent MainFragment.
            case R.id.ib_seach_fragment_fourth:
                ((MainFragment) getParentFragment()).startBrotherFragment(SearchFragment.newInstance(1));
                break;
            default:
                break;
        }
    }

    /**
     * 打开内嵌的子Fragment
     */
    public  void startFragmentAdd(Fragment fragment){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // With no child yet, the fragment is added and made current, so the check below then finds
        // it equal and does nothing more.
        if(fm_current == null){
            fragmentTransaction.add(R.id.fl_content_fragment_fourth,fragment).commit();
            fm_current = fragment;
        }
        // A switch hides the current child and either adds the target once or shows it again, so a
        // child is added only once and is kept while hidden; passing the child already current
        // changes nothing.
        if(fm_current != fragment){
            if(fragment.isAdded() == false){//还没有加入管理器
                fragmentTransaction.hide(fm_current).add(R.id.fl_content_fragment_fourth,fragment).commit();
            }else{

                fragmentTransaction.hide(fm_current).show(fragment).commit();
            }
            fm_current = fragment;

        }

    }

    /**
     * @describe 更新内嵌资讯页的评论数量
     */
    public void refreshChildCommenNum(int commentNum){
        NewsFragment newsFragment = null;
        // Does nothing when no news child exists yet.
        if(findChildFragment(NewsFragment.class) != null){//有内嵌的Newsfragment
            newsFragment = findChildFragment(NewsFragment.class);
            newsFragment.refreshCommentNum(commentNum);
        }
    }
    /**
     * @describe 切换到资讯页并显示指定的分类
     */
    public void showNewsFragment(String tabName){
        // For the tab name 活动 the current child is passed back to startFragmentAdd, which leaves
        // the visible child as it is.
        if(tabName.equals("活动")){
            if (fm_current != null){
                startFragmentAdd(fm_current);
            }
        }else{
            if(fm_news!=null){
                startFragmentAdd(fm_news);
                tv_news.setBackgroundResource(R.drawable.corners_left_orange_bg);
                tv_news.setTextColor(getResources().getColor(R.color.personal_text_white));
                tv_course.setBackgroundResource(0);
                tv_course.setTextColor(getResources().getColor(R.color.orange));
                // Until the news child has its tab list there is nothing to match, so only the
                // switch to news happens.
                if(((NewsFragment)fm_news).tabs == null){
                    return;
                }
                // Stops at the first tab whose name matches, selects that page and scrolls its
                // list to the top; with no match, news shows whichever tab it had.
                for(int i=0;i<((NewsFragment)fm_news).tabs.size();i++){
                    if(tabName.equals(((NewsFragment)fm_news).tabs.get(i).getName())){
                        if(((NewsFragment)fm_news).vp_content != null){
                            ((NewsFragment)fm_news).vp_content.setCurrentItem(i);
                        }
                        // The inner content fragment or its list may not exist yet; the page is
                        // then selected without scrolling.
                        if(((NewsFragment)fm_news).findChildFragment(NewsContentFragment.class) ==null || ((NewsFragment)fm_news).findChildFragment(NewsContentFragment.class).recyclerView == null ){
                            return;
                        }
                        ((NewsFragment)fm_news).findChildFragment(NewsContentFragment.class).recyclerView.smoothScrollToPosition(0);
                        return;
                    }
                }

            }
        }


    }

}
