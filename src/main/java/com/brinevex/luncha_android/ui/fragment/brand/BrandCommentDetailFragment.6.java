package com.brinevex.luncha_android.ui.fragment.brand;
import android.annotation.TargetApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.first.FirstTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsPostFragment;
import com.brinevex.luncha_android.ui.fragment.first.SameTabFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoriteFragment;
import com.brinevex.luncha_android.ui.fragment.five.MyFavoritePost;
import com.brinevex.luncha_android.ui.fragment.five.MyPostFragment;
import com.brinevex.luncha_android.ui.fragment.five.search.SearchResultFragment;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;
import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChildNews;
import com.brinevex.luncha_android.ui.fragment.third.ThirdTabModelDetailsFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the comments of one topic in two modes chosen by commentType: "all", or any other value
 * for the floor list. Each mode keeps its own list and its own current and total page, and after
 * praising or commenting it updates the list fragment the user came from, picked by
 * MainFragment.fromType.
 */
@TargetApi(23)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {
    private PostDetailsRootBean postDetailsRootBean;
    private int topic_id;
    private RecyclerView allMostRecycleView;
    private FirstChildAdapter firstChildAdapter;
    private TextView tv_noComment;
    private int com_total_page_tv, com_current_page_tv;
    private TextView com_page_tv;
    private View foot_view;
    private LinearLayout ll_comment;
    private PfrTextView tv_noFloorComment;
    private int com_current_pageForFloor_tv, com_total_pageForFloor_tv;
    private String commentType;
    private List<PostDetailsReplyBean> commit_list;
    private List<PostDetailsReplyBean> commit_listForFloor;
    private boolean isRefreshCommentList;
    private boolean isRefreshCommentListForFloor;
    private PostDetailsReplyBean newestReply;


    //点赞
    private void setSubPost(int user_id, int topic_id) {
        // Praises the topic. On success it refreshes the originating list with is_praised and
        // praise read from postDetailsRootBean, so that field must be set before this is called. A
        // fromType outside 1 to 9 updates no list.
        PostRequest<String> request = OkGo.<String>post("https://api.forum-app.example/products/praiseTopic")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Both the log and the list update are skipped when no response object arrives.
                if (response != null) {
                    Log.i("BrandCommentDetail", ">>>>setSubPost:" + response.body());
                    //1:论坛首页tab
                    if (MainFragment.fromType == 1) {
                        if (findFragment(MainFragment.class) != null) {
                            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildPraise(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                            }
                        }
                    }
                    //2:资讯首页tab
                    else if (MainFragment.fromType == 2) {
                        // fromType 2 requires the first entry of SecondTabFragmentChild.fragments
                        // to be a SecondTabFragmentChildNews, because it is cast without a check.
                        if (findFragment(SecondTabFragmentChild.class) != null) {
                            ((SecondTabFragmentChildNews) findFragment(SecondTabFragmentChild.class).fragments.get(0)).refreshPraise(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //3:论坛模块详情列表
                    else if (MainFragment.fromType == 3) {
                        if (findFragment(ThirdTabModelDetailsFragment.class) != null) {
                            findFragment(ThirdTabModelDetailsFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //4:首页论坛列表  不带订阅模块的
                    else if (MainFragment.fromType == 4) {
                        if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                            findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshSubNoHead(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //5:关注动态
                    else if (MainFragment.fromType == 5) {
                        if (findChildFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class) != null) {
                            findChildFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //6:我的发帖
                    else if (MainFragment.fromType == 6) {
                        if (findFragment(MyPostFragment.class) != null) {
                            findFragment(MyPostFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //7:我的收藏
                    else if (MainFragment.fromType == 7) {
                        if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class) != null) {
                            findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //8:品牌
                    else if (MainFragment.fromType == 8) {
                        if (findFragment(SameTabFragment.class) != null) {
                            findFragment(SameTabFragment.class).refreshSub(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                    //9:搜索结果
                    else if (MainFragment.fromType == 9) {
                        if (findFragment(SearchResultFragment.class) != null) {
                            findFragment(SearchResultFragment.class).refreshPraiseNum(postDetailsRootBean.getis_praised(), postDetailsRootBean.getPraise());
                        }
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Only a network or HTTP failure reaches this; a success response with any body
                // counts as a successful praise above.
                Toast.makeText(_mActivity, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //点赞评论
    private void setSubCommit(int user_id, int topic_id, int comment_id) {
        // Praises one comment. The result is only logged and no UI changes here, so the caller has
        // to update the praise display itself.
        PostRequest<String> request = OkGo.<String>post("https://api.forum-app.example/products/praiseComment")
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("comment_id", comment_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("BrandCommentDetail", ">>>>setSubCommit:" + response.body());
            }
        });
    }

    //关注
    private void setFocus(int user_id, int target_uid) {
        // Follows target_uid for user_id.
        PostRequest<String> request = OkGo.<String>post("https://api.forum-app.example/users/follow")
                .params("user_id", user_id)
                .params("target_uid", target_uid)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i("BrandCommentDetail", ">>>>setFocus:" + response.body());
                //关注列表变化的时候  重新获取用户信息
                if (findFragment(MainFragment.class) != null) {
                    findFragment(MainFragment.class).refreshLoginInfo();
                }
            }
        });
    }

    //用于评论成功后  更新评论列表
    public void refreshCommitList(PostDetailsReplyBean postDetailsReplyBean) {
        // Kept so that getCommitList can pin the new reply at the top of a reload that starts on
        // page 1.
        newestReply = postDetailsReplyBean;
        refreshCommentNum();
        //评论列表已满15条时 标记重新加载后把最新评论置顶
        if (commit_list != null && commit_list.size() >= 15) {
            isRefreshCommentList = true;
        }
        if (commit_listForFloor != null && commit_listForFloor.size() >= 15) {
            isRefreshCommentListForFloor = true;
        }
        // Both lists are emptied and both page counters go back to 1, even though only the list
        // for the current commentType is fetched again below.
        if (commit_list != null) {
            commit_list.clear();
        }
        if (commit_listForFloor != null) {
            commit_listForFloor.clear();
        }
        com_current_page_tv = 1;
        com_current_pageForFloor_tv = 1;
        //按当前的评论类型从第一页重新加载
        if (commentType.equals("all")) {
            getCommitList(topic_id, MainActivity.USER_ID, com_current_page_tv, commentType);
        } else {
            getCommitList(topic_id, MainActivity.USER_ID, com_current_pageForFloor_tv, commentType);
        }
    }

    //评论之后 增加评论数
    private void refreshCommentNum() {
        //1:论坛首页tab
        if (MainFragment.fromType == 1) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshChildCommenNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //2:资讯首页tab
        else if (MainFragment.fromType == 2) {
            if (findFragment(SecondTabFragmentChild.class) != null) {
                ((SecondTabFragmentChildNews) findFragment(SecondTabFragmentChild.class).fragments.get(0)).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //3:论坛模块详情列表
        else if (MainFragment.fromType == 3) {
            if (findFragment(ThirdTabModelDetailsFragment.class) != null) {
                findFragment(ThirdTabModelDetailsFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //4:首页论坛列表 不带模块的列表
        else if (MainFragment.fromType == 4) {
            if (findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class) != null) {
                findFragment(MainFragment.class).findChildFragment(FirstTabFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //5:关注动态
        else if (MainFragment.fromType == 5) {
            if (findChildFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class) != null) {
                findChildFragment(FriendsFragment.class).findChildFragment(FriendsPostFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //6:我的发帖
        else if (MainFragment.fromType == 6) {
            if (findFragment(MyPostFragment.class) != null) {
                findFragment(MyPostFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //7:我的收藏
        else if (MainFragment.fromType == 7) {
            if (findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class) != null) {
                findFragment(MyFavoriteFragment.class).findChildFragment(MyFavoritePost.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //8:品牌
        else if (MainFragment.fromType == 8) {
            if (findFragment(SameTabFragment.class) != null) {
                findFragment(SameTabFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
        //9:搜索结果
        else if (MainFragment.fromType == 9) {
            if (findFragment(SearchResultFragment.class) != null) {
                findFragment(SearchResultFragment.class).refreshCommentNum(postDetailsRootBean.getReply() + 1);
            }
        }
    }

    //获取评论列表
    private void getCommitList(int topic_id, int user_id, int page, String type) {
        // Loads one page of comments. The tag lets pending requests be cancelled together, and
        // NO_CACHE makes every call go to the network. The result is stored according to
        // commentType when the response arrives, not according to the type that was sent.
        GetRequest<GankResponse<PostDetailsReplyRootBean>> request = OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.forum-app.example/products/TopicCommentLists")
                .tag("FirstTagFragmentChild")
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("topic_id", topic_id)
                .params("page", page)
                .params("type", type)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>() {
            @Override
            public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response) {
                Log.i("BrandCommentDetail", "k" + response.body());
                // With no body, the views and page counters keep their previous state.
                if (response.body() == null) {
                    return;
                }
                allMostRecycleView.setVisibility(View.VISIBLE);
                if (commentType.equals("all")) {
                    tv_noFloorComment.setVisibility(View.GONE);
                    // The server's current_page and last_page replace the local counters, so the
                    // page label follows what was actually returned.
                    com_current_page_tv = response.body().data.getCurrent_page();
                    com_total_page_tv = response.body().data.getLast_page();
                } else {
                    com_current_pageForFloor_tv = response.body().data.getCurrent_page();
                    com_total_pageForFloor_tv = response.body().data.getLast_page();
                }
                //有评论的时候
                if (response.body().data.getData() != null && response.body().data.getData().size() > 0) {
                    tv_noComment.setVisibility(View.GONE);
                    //显示全部回复
                    if (commentType.equals("all")) {
                        //如果本页数据为空 直接把咱们缓存的数据置顶
                        if (isRefreshCommentList) {
                            if (newestReply != null) {
                                // The new reply is inserted only into a list that is still empty
                                // from the reset and only when last_page is above 1. For example,
                                // with last_page 3 the list becomes the new reply followed by the
                                // page-1 items.
                                if (commit_list.size() == 0 && com_total_page_tv > 1) {
                                    commit_list.add(0, newestReply);
                                }
                                Log.i("BrandCommentDetail", "isRefreshCommentList=" + isRefreshCommentList);
                            }
                        }
                        //未登录时最多显示5条
                        if (MainActivity.USER_ID == 0) {
                            if (response.body().data.getData().size() > 5) {
                                if (commit_list == null) {
                                    commit_list = new ArrayList<>();
                                } else {
                                    commit_list.clear();
                                }
                                for (int i = 0; i < 5; i++) {
                                    commit_list.add(response.body().data.getData().get(i));
                                }
                            } else {
                                commit_list.addAll(response.body().data.getData());
                            }
                            // The footer is shown only to logged-out users and removed for
                            // logged-in ones.
                            firstChildAdapter.setFootView(foot_view);
                        } else {
                            firstChildAdapter.setFootView(null);
                            commit_list.addAll(response.body().data.getData());
                        }
                        // The flag is passed along with the list, so the adapter knows when a
                        // refresh with a pinned reply is under way.
                        firstChildAdapter.setPostDetailsReplyBeen(commit_list, isRefreshCommentList);
                        // Position 1 is the target when a reply was pinned on a multi-page list;
                        // otherwise the target is the list size.
                        if (isRefreshCommentList && newestReply != null && com_total_page_tv > 1) {
                            scrollToCommentTop(1);
                        } else {
                            scrollToCommentTop(commit_list.size());
                        }
                        // The label reads current page over total pages, e.g. "2/4".
                        String page = com_current_page_tv + "/" + com_total_page_tv;
                        com_page_tv.setText(page);
                    }
                    //展示楼主显示的回复
                    else {
                        if (isRefreshCommentListForFloor) {
                            if (newestReply != null) {
                                // This is the same pinning rule as for the "all" list, using the
                                // floor list's own flag and its last_page.
                                if (commit_listForFloor.size() == 0 && com_total_pageForFloor_tv > 1) {
                                    commit_listForFloor.add(0, newestReply);
                                }
                                Log.i("BrandCommentDetail", "isRefreshCommentListForFloor=" + isRefreshCommentListForFloor);
                            }
                        }
                        if (MainActivity.USER_ID == 0) {
                            if (response.body().data.getData().size() > 5) {
                                if (commit_listForFloor == null) {
                                    commit_listForFloor = new ArrayList<>();
                                } else {
                                    commit_listForFloor.clear();
                                }
                                for (int i = 0; i < 5; i++) {
                                    commit_listForFloor.add(response.body().data.getData().get(i));
                                }
                            } else {
                                commit_listForFloor.addAll(response.body().data.getData());
                            }
                            firstChildAdapter.setFootView(foot_view);
                        } else {
                            firstChildAdapter.setFootView(null);
                            commit_listForFloor.addAll(response.body().data.getData());
                            if (isRefreshCommentList && newestReply != null && com_total_page_tv > 1) {
                                scrollToCommentTop(1);
                            } else {
                                scrollToCommentTop(commit_list.size());
                            }
                        }
                        // The floor list is handed to the adapter in every case, including the
                        // logged-out path, which does not scroll.
                        firstChildAdapter.setPostDetailsReplyBeen(commit_listForFloor, isRefreshCommentListForFloor);
                        String page = com_current_pageForFloor_tv + "/" + com_total_pageForFloor_tv;
                        com_page_tv.setText(page);
                    }
                    ll_comment.setVisibility(View.VISIBLE);
                    tv_noComment.setVisibility(View.GONE);
                } else {
                    // An empty page shows a placeholder only on page 1. An empty later page leaves
                    // the list already on screen unchanged.
                    if (commentType.equals("all")) {
                        if (com_current_page_tv == 1) {
                            if (MainActivity.USER_ID == 0) {
                                // For logged-out users the empty text asks them to log in instead
                                // of inviting the first reply.
                                tv_noComment.setText("快速登录后查看精彩回复");
                            } else {
                                tv_noComment.setText("暂无回帖，点击抢沙发");
                            }
                            tv_noComment.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (com_current_pageForFloor_tv == 1) {
                            // The floor mode has its own empty label; the "all" placeholder text
                            // is not touched here.
                            tv_noFloorComment.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }
}
