package com.brinevex.luncha_android.ui.fragment.brand;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.five.FiveTabFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.UserInfoBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks this class for API level 23 (M) so lint accepts the calls it makes for that level.
 */
@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment
        implements  NestedScrollView.OnScrollChangeListener,
        View.OnClickListener {

    //点赞、分享、收藏
    private TextView give_leaves, com_page_tv, leave_count;
    private TextView tv_likeNum_talk,tv_collectionNum_talk;
    //bbs
    private LinearLayout like1_ll,like2_ll,commit_ll;
    private View tab_owner,tab_all;
    private TextView com_all_tv,com_user_tv;
    private ImageView iv_like_talk,collection_iv,share_iv;
    private ImageView share_bt_iv;
    private TextView tv_likeManNum;


    private TextView tv_praiseSucces;//支持成功
    private PfrTextView tv_noFloorComment;
    private int topic_id;

    //分享pop
    private PopupWindow pop_share,page_popup;
    private ImageView  back_iv;
    private int type_share;

    //送叶子
    private PopupWindow pop_giveLeaf;

    private int popupWidth, popupHeight;

    /**
     * Comments for the "all" tab, cached so switching back does not reload them.
     */
    private List<PostDetailsReplyBean> commit_list;//全部评论
    /**
     * Comments for the "floor" tab, cached in the same way.
     */
    private List<PostDetailsReplyBean> commit_listForFloor;
    private boolean isRefreshCommentList, isRefreshCommentListForFloor;
    /**
     * Holds "all" or "floor", as set by the two tab handlers.
     */
    private String commentType;
    /**
     * A value of 1 disables the page-picker popup.
     */
    private int com_total_page_tv;//评论总页数
    private PostDetailsRootBean postDetailsRootBean;
    private RecyclerView allMostRecycleView;
    private SmartRefreshLayout refresh_commit_list;
    private FirstChildAdapter firstChildAdapter;
    private View parent_view,head_view,foot_view;
    private TextView tv_TopDynamic,tv_TopAtention,tv_atention,tv_dynamic;

    /**
     * Wires every button on this page. Most actions first return early when WholeUtils.NoLogin
     * reports that the user is not logged in.
     */
    private void setOnClickEvent() {

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

       share_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons set the same share type before showing the popup.
                type_share =0;
                // Dims the whole activity window to 30% alpha behind the share popup.
                WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                params.alpha=0.3f;
                _mActivity.getWindow().setAttributes(params);
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
            }
        });
        share_bt_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_share =0;
                WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                params.alpha=0.3f;
                _mActivity.getWindow().setAttributes(params);
                pop_share.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
            }
        });

        collection_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if (postDetailsRootBean.getIs_favorited() == 1) {
                    collection_iv.setImageResource(R.drawable.collection_icon);
                    postDetailsRootBean.setIs_favorited(0);
                    // Only lowers the count while the result stays above zero. For example, 3
                    // becomes 2; 1 or 0 becomes 0 and the label is hidden.
                    if(postDetailsRootBean.getFavorite()-1>0)
                        postDetailsRootBean.setFavorite(postDetailsRootBean.getFavorite()-1);
                    else {
                        postDetailsRootBean.setFavorite(0);
                        tv_collectionNum_talk.setVisibility(View.INVISIBLE);
                    }
                    tv_collectionNum_talk.setText(postDetailsRootBean.getFavorite()+"");
                } else {
                    //爱心动效应
                    doShareAnim(v);
                    collection_iv.setImageResource(R.drawable.collection_icon_click);
                    postDetailsRootBean.setIs_favorited(1);
                    postDetailsRootBean.setFavorite(postDetailsRootBean.getFavorite()+1);
                    // Shown again because removing the last favorite hid it.
                    tv_collectionNum_talk.setVisibility(View.VISIBLE);
                    tv_collectionNum_talk.setText(postDetailsRootBean.getFavorite()+"");

                }
                // Called after the local toggle in both branches, so the icon and count change
                // before this call is made.
                setCollectionPost(MainActivity.USER_ID, topic_id);
            }
        });

        give_leaves.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                // Guards against a popup that was never created and against showing the same popup
                // twice.
                if(pop_giveLeaf != null){
                    if(!pop_giveLeaf.isShowing()){
                        WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                        params.alpha=0.3f;
                        _mActivity.getWindow().setAttributes(params);
                        pop_giveLeaf.showAtLocation(_mActivity.getWindow().getDecorView(),
                                Gravity.CENTER,0,0);
                    }
                }
            }
        });
        iv_like_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean==null)
                    return;
                if(postDetailsRootBean.getis_praised()==1){
                    iv_like_talk.setImageResource(R.drawable.like2_icon);
                    postDetailsRootBean.setis_praised(0);
                    // The count is lowered first and then held at 0. For example, 1 becomes 0 and
                    // its label is hidden. A stale 0 would become -1, then be reset to 0.
                    postDetailsRootBean.setPraise(postDetailsRootBean.getPraise()-1);
                    if(postDetailsRootBean.getPraise()<=0){
                        tv_likeNum_talk.setVisibility(View.GONE);
                        postDetailsRootBean.setPraise(0);
                    }
                    tv_likeNum_talk.setText(postDetailsRootBean.getPraise()+"");
                    /**取消点赞*/
                    for (int i=0;i<postDetailsRootBean.getFavorite_list().size();i++){
                        Log.i("BrandCommentDetail","favorite id="+postDetailsRootBean.getFavorite_list().get(i).getId());
                        if( postDetailsRootBean.getFavorite_list().get(i).getId()==MainActivity.USER_ID){
                            postDetailsRootBean.getFavorite_list().remove(i);
                            break;
                        }
                    }

                }else {
                    //爱心动效应
                    doShareAnim(view);
                    // Liking also opens the give-leaf popup. As in the give_leaves handler, it is
                    // shown only if it exists and is not already showing.
                    if(pop_giveLeaf != null){
                        if(!pop_giveLeaf.isShowing()){
                            WindowManager.LayoutParams params=_mActivity.getWindow().getAttributes();
                            params.alpha=0.3f;
                            _mActivity.getWindow().setAttributes(params);
                            pop_giveLeaf.showAtLocation(_mActivity.getWindow().getDecorView(),
                                    Gravity.CENTER,0,0);
                        }
                    }
                    tv_praiseSucces.setVisibility(View.VISIBLE);
                    postDetailsRootBean.setPraise(postDetailsRootBean.getPraise()+1);

                    tv_likeNum_talk.setVisibility(View.VISIBLE);
                    tv_likeNum_talk.setText(postDetailsRootBean.getPraise()+"");
                    iv_like_talk.setImageResource(R.drawable.like2_icon_click);
                    postDetailsRootBean.setis_praised(1);
                    UserInfoBean userInfBean =new UserInfoBean();
                    userInfBean.setAvatar(FiveTabFragment.userHeadImgPath);
                    userInfBean.setId(MainActivity.USER_ID);
                    // The current user is put at index 0 so their avatar shows first. If the
                    // server gave no list, a new one is created holding only them.
                    if (postDetailsRootBean.getFavorite_list() != null)
                        postDetailsRootBean.getFavorite_list().add(0,userInfBean);
                    else {
                        List<UserInfoBean> favorite_list=new ArrayList<>();
                        favorite_list.add(userInfBean);
                        postDetailsRootBean.setFavorite_list(favorite_list);
                    }
                }
                createSubPeoplesContent();
                // This count comes from the favorite list's size, not from the praise counter, so
                // the two numbers are kept apart.
                tv_likeManNum.setText(postDetailsRootBean.getFavorite_list().size()+"\f人赞了楼主");
                // Called after either toggle, both for liking and for unliking.
                setSubPost(MainActivity.USER_ID, topic_id);
            }
        });


        tv_TopDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else {
                    start(FriendsFragment.newInstance(postDetailsRootBean.getUser_info().getId()));
                }
            }
        });
        tv_TopAtention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else {
                    // Following is refused when the author's id equals the current user's id.
                    if (postDetailsRootBean.getUser_info().getId() != MainActivity.USER_ID) {
                        showTopAnimal();
                        postDetailsRootBean.setIs_followed_user(1);
                        setFocus(MainActivity.USER_ID, postDetailsRootBean.getUser_info().getId());
                    } else {
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        tv_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else
                    start(FriendsFragment.newInstance(postDetailsRootBean.getUser_info().getId()));
            }
        });
        tv_atention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(WholeUtils.NoLogin(BrandCommentDetailFragment.this))
                    return;
                if(postDetailsRootBean.getUser_info() == null){
                    Toast.makeText(_mActivity,"用户不存在",Toast.LENGTH_SHORT).show();
                }else {
                    if (postDetailsRootBean.getUser_info().getId() != MainActivity.USER_ID) {

                        toggleContent();

                        setFocus(MainActivity.USER_ID, postDetailsRootBean.getUser_info().getId());
                        postDetailsRootBean.setIs_followed_user(1);

                    } else {
                        Toast.makeText(_mActivity, "自己不能关注自己", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        com_page_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a total of exactly 1 skips the page picker; any other value opens it.
                if(com_total_page_tv ==1)
                    return ;
                int []position=new int[2];
                commit_ll.getLocationOnScreen(position);
                // x is the right edge of commit_ll minus half the popup width, so the popup is
                // centred on that edge. y is the top of commit_ll minus the popup height, so the
                // popup sits just above it. For example, with x=100, width=600 and popupWidth=200,
                // the popup starts at x=600.
                page_popup.showAtLocation(commit_ll,
                        Gravity.NO_GRAVITY,
                        position[0]+commit_ll.getWidth()-popupWidth/2,
                        position[1] - popupHeight);
            }
        });
        com_all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs starts paging over, so a no-more-data state left from the other
                // tab must be cleared.
                refresh_commit_list.setNoMoreData(false);
                commentType="all";
                // A list already loaded for this tab is shown from memory. Only an empty or null
                // list triggers a request for page 1.
                if(commit_list!=null&&commit_list.size()>0){
                    tv_noFloorComment.setVisibility(View.GONE);
                    allMostRecycleView.setVisibility(View.VISIBLE);
                    firstChildAdapter.setPostDetailsReplyBeen(commit_list,isRefreshCommentList);
                }
                else getCommitList(topic_id, MainActivity.USER_ID,1,commentType);
                tab_all.setVisibility(View.VISIBLE);
                tab_owner.setVisibility(View.GONE);

                com_all_tv.setTextColor(_mActivity.getResources().getColor(R.color.all_commit));
                com_user_tv.setTextColor(_mActivity.getResources().getColor(R.color.home_commit));
            }
        });
        com_user_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh_commit_list.setNoMoreData(false);
                commentType="floor";
                // The "floor" comments are cached apart from the "all" list, so switching tabs
                // does not mix the two.
                if(commit_listForFloor!=null&&commit_listForFloor.size()>0)
                    firstChildAdapter.setPostDetailsReplyBeen(commit_listForFloor,isRefreshCommentListForFloor);
                else {
                    getCommitList(topic_id, MainActivity.USER_ID,1,commentType);
                    if(isRefreshCommentListForFloor){}
                }
                tab_all.setVisibility(View.GONE);
                tab_owner.setVisibility(View.VISIBLE);


                com_all_tv.setTextColor(_mActivity.getResources().getColor(R.color.home_commit));
                com_user_tv.setTextColor(_mActivity.getResources().getColor(R.color.all_commit));
            }
        });
    }



    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // The header and footer are inflated with no parent and not attached. They are added later
        // by the code that receives them.
        head_view= LayoutInflater.from(_mActivity)
                .inflate(R.layout.item_bbs_detail_head_view,null,false);
        foot_view=LayoutInflater.from(_mActivity)
                .inflate(R.layout.item_bbs_detail_foot_view,null,false);
        // setOnClickEvent dereferences the view fields directly, so the views must be bound here
        // before it runs.
        initView(head_view,parent_view);
        getBanner().loadAD();//广告位
        initEvent();
        setOnClickEvent();
        getPostDetail(topic_id, MainActivity.USER_ID);
        setCommitList();
        initShootStyle2();

        initSharePop(_mActivity);
    }

    /**
     * Rebuilds the rows of avatars for the users in the post's favorite list, each avatar with its
     * leaf reward.
     */
    private void createSubPeoplesContent() {// 点赞人数
        // Both rows are cleared first, because this method is called again after every like
        // toggle; without this, avatars would be added twice.
        like1_ll.removeAllViews();
        like2_ll.removeAllViews();
        RequestOptions requestOptions= RequestOptions.circleCropTransform()
                .error(R.drawable.head_default)
                .placeholder(R.drawable.head_default);
        if ( postDetailsRootBean.getFavorite_list() != null&&  postDetailsRootBean.getFavorite_list().size()>0) {

            for (int j = 0; j < postDetailsRootBean.getFavorite_list().size(); j++) {
                if (postDetailsRootBean.getFavorite_list().get(j) != null) {
                    // Index 15 is the last one shown, so at most 16 avatars appear. Null entries
                    // are skipped but still use up an index. The return leaves the whole method,
                    // not just the loop.
                    if (j > 15)//点赞群
                        return;
                    //点赞的头像，前8个放在like2_ll，其余放在like1_ll
                    UserInfoBean userInfoBean = postDetailsRootBean.getFavorite_list().get(j);
                    View mView = LayoutInflater.from(_mActivity).inflate(R.layout.item_post_favorite, null, false);
                    ImageView head_img = mView.findViewById(R.id_2.favorite_head_icon);
                    ImageView leave_img = mView.findViewById(R.id_2.leaves_img);
                    TextView leave_count= mView.findViewById(R.id_2.favorite_leave_count);
                    Glide.with(_mActivity).load(userInfoBean.getAvatar())
                            .apply(requestOptions)
                            .into(head_img);
                    // A reward of 0 hides the leaf icon and count. Otherwise it shows as "+N"; for
                    // example, a reward of 5 shows "+5".
                    if(userInfoBean.getReward() == 0) {
                        leave_img.setVisibility(View.GONE);
                        leave_count.setVisibility(View.GONE);
                    }else
                        leave_count.setText("+"+userInfoBean.getReward());
                    // Indices 0 to 7 go into like2_ll and indices 8 to 15 into like1_ll. like1_ll
                    // is made visible only once an avatar with index 8 or higher is added.
                    if(j<8)
                        like2_ll.addView(mView);
                    else {
                        like1_ll.setVisibility(View.VISIBLE);
                        like1_ll.addView(mView);
                    }
                }
            }
        }

    }


}
