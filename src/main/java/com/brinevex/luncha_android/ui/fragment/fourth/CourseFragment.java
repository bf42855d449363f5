/*
 * Shows a paged list of courses from the news service in a RecyclerView inside a pull-to-refresh
 * layout. Page 1 comes through getCourseJson, which hands a cached copy to the list first and then
 * the network copy, each time replacing the whole list and the page count. A pull-up calls
 * getLoadingMoreCourseJson for the next page and appends it to the same list. currentPage and
 * allPages are shared between the refresh listener and both request callbacks, so a refresh resets
 * paging and a failed page rolls currentPage back. Tapping a row opens the course detail through
 * the grandparent MainFragment.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.CourseBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.CourseRootBean;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class CourseFragment extends SupportFragment {
    /**
     * Path added to the service base address for both page requests; also used as a log prefix.
     */
    private final String COURSE_GET_END = "news/courses";//获取课程列表，后缀
    private RecyclerView recyclerView;
    private final String TAG = "CourseFragment";
    private SmartRefreshLayout refresh_course_list_sf;
    /**
     * Replaced as a whole by each page-1 answer and appended to by load-more; the adapter is given
     * it again after each change.
     */
    private List<CourseBean> course_list = new ArrayList<>();
    private CourseContentAdapter courseContentAdapter;
    private boolean initCache = false;
    /**
     * Last page requested; load-more asks for currentPage + 1.
     */
    private int currentPage = 1;//默认请求页为1
    /**
     * Total pages as reported by the last page-1 answer; it stays 1 until one arrives, so an early
     * pull-up reports no more data.
     */
    private int allPages = 1;


    public static CourseFragment newInstance() {
        Bundle args = new Bundle();
        CourseFragment searchFragment = new CourseFragment();
        searchFragment.setArguments(args);
        return searchFragment;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Fetches page 1 whenever the fragment becomes visible with an empty list, so a first
        // visit, or one after a failed or empty load, tries again.
        if (course_list.size() == 0) {
            getCourseJson(1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        refresh_course_list_sf = view.findViewById(R.id.course_fragment_root_sf);
        recyclerView = view.findViewById(R.id.rcv_fragment_course);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Load-more fires only on an explicit pull-up, not when the list is merely scrolled to its
        // end.
        refresh_course_list_sf.setEnableAutoLoadMore(false);
        setData();
    }

    private void setData() {
        courseContentAdapter = new CourseContentAdapter(getContext());
        recyclerView.setAdapter(courseContentAdapter);
        courseContentAdapter.setOnItemClickListener(new CourseContentAdapter.OnItemClickListener() {
            // Row positions map straight onto course_list, so the tapped course's id is read at
            // click time and passed to the detail page, which is started as a sibling through the
            // grandparent fragment.
            @Override
            public void onItemClick(View view, int position) {
                ((MainFragment) getParentFragment().getParentFragment()).startBrotherFragment(NewsDetailsFragmentForWebView.NewInstance(course_list.get(position).getId(), false));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        });
        refresh_course_list_sf.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                Log.i(TAG, COURSE_GET_END + "，currentPage=" + currentPage + ";" + "allPages=" + allPages);
                // Example: with currentPage 2 and allPages 3, page 3 is requested and currentPage
                // becomes 3; the next pull finds 4 > 3 and marks the list as having no more data.
                if ((currentPage + 1) <= allPages) {
                    currentPage++;
                    getLoadingMoreCourseJson(currentPage);
                    // The loading indicator closes as soon as the request is sent; the new rows
                    // appear later, when its callback appends them.
                    refresh_course_list_sf.finishLoadMore();
                } else {
                    refresh_course_list_sf.finishLoadMoreWithNoMoreData();
                }

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage = 1;//默认请求页为1
                // Clears the no-more-data footer so load-more works again after the reload.
                refresh_course_list_sf.setNoMoreData(false);
                getCourseJson(1);
                refreshLayout.finishRefresh();

            }
        });
    }

    /**
     * 获取课程列表
     *
     * @param page
     */
    private void getCourseJson(int page) {
        // Page 1 is cached under a key per page, e.g. "CourseFragment1"; with cache-first mode
        // both onCacheSuccess and onSuccess may run for one call, the cached copy first, and each
        // replaces the list. The filter and order parameters match the load-more request, so
        // appended pages continue the same sorted sequence.
        OkGo.<GankResponse<CourseRootBean>>get("https://api.news-host.example/" + COURSE_GET_END)
                .cacheKey(TAG + page)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)//先读缓存，再请求网络
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("cateid", 1)
                .params("order", "create_time ASC")
                .params("page", page)
                .execute(new NewsCallback<GankResponse<CourseRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<CourseRootBean>> response) {
                        // Replaces the whole list with page 1, dropping any appended pages, so paging
                        // restarts after page 1. Later load-more calls append to this same list instance.
                        course_list = response.body().data.getData();
                        currentPage = 1;//默认请求页为1
                        refresh_course_list_sf.setNoMoreData(false);
                        // last_page from the answer caps later load-more requests.
                        allPages = response.body().data.getLast_page();
                        courseContentAdapter.setData(course_list);
                    }

                    @Override
                    public void onCacheSuccess(Response<GankResponse<CourseRootBean>> response) {
                        super.onCacheSuccess(response);
                        Log.i(TAG, ">onCacheSuccess>>getCourseJson:" + String.valueOf(response.body()));
                        // Passes the cached answer through the same handling as the network one,
                        // so cached rows show at once and paging is reset the same way.
                        onSuccess(response);
                    }



                    @Override
                    public void onError(Response<GankResponse<CourseRootBean>> response) {
                        super.onError(response);
                        // The callback may arrive after the fragment is detached, when there is no
                        // context for a toast.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * 获取下一页
     */
    private void getLoadingMoreCourseJson(final int page) {
        // Keeps the list instance that was current when the request started, so onSuccess can tell
        // whether a page-1 answer replaced it meanwhile.
        final List<CourseBean> pageList = course_list;
        // Same query as page 1 but with no cache, so later pages always come from the network.
        OkGo.<GankResponse<CourseRootBean>>get("https://api.news-host.example/" + COURSE_GET_END)
                .cacheMode(CacheMode.NO_CACHE)//不使用缓存
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("cateid", 1)
                .params("order", "create_time ASC")
                .params("page", page)
                .execute(new NewsCallback<GankResponse<CourseRootBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<CourseRootBean>> response) {
                        // Appends to the list the adapter already holds, then passes it again so
                        // the adapter redraws. A page-1 answer that replaced the list meanwhile
                        // restarted paging, so this page is then left for the next load-more.
                        if (pageList == course_list) {
                            course_list.addAll(response.body().data.getData());
                            courseContentAdapter.setData(course_list);
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<CourseRootBean>> response) {
                        super.onError(response);
                        // Rolls paging back only if nothing has moved currentPage since, so the
                        // next pull retries the same page. Example: page 3 fails while currentPage
                        // is 3, so it becomes 2 and the next pull asks for page 3 again; if a
                        // refresh had reset it to 1, it stays 1.
                        if (currentPage == page) {
                            currentPage = page - 1;
                        }
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }


}
