package com.brinevex.luncha_android.ui.fragment.brand;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.htmltext.HtmlImageLoader;
import com.brinevex.luncha_android.WholeUtils.htmltext.HtmlText;
import com.brinevex.luncha_android.WholeUtils.htmltext.OnTagClickListener;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.adapter.FirstChildAdapter;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsReplyRootBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostDetailsRootBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener,View.OnClickListener
{

    private PostDetailsRootBean postDetailsRootBean;


    private TextView tv_dynamic,tv_atention,tv_TopDynamic,tv_TopAtention,tv_noComment;
    private PfrTextView tv_noFloorComment;

    /**
     * Current and last page numbers for the "all" comment list. The ForFloor pair below holds the
     * same for the other list type.
     */
    private int  com_current_page_tv;
    private int  com_total_page_tv;
    private int  com_current_pageForFloor_tv;
    private int  com_total_pageForFloor_tv;
    /**
     * Selects which list and which page counters the responses fill. "all" is the only value
     * tested directly.
     */
    private String commentType;

    /**
     * 更新评论
     * */
    private void getMoreCommitList(int topic_id,int user_id,int  page,String commentListType)
    {
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.brandapp.example/products/TopicCommentLists")
                .tag("FirstTagFragmentChild")
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("topic_id",topic_id)
                .params("page",page)
                .params("type",commentListType)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>()
                {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response)
                    {
                        Log.i("BrandCommentDetail","k"+response.body());
                        if(response.body()!=null)
                        {
                            allMostRecycleView.setVisibility(View.VISIBLE);
                            // The branch follows the commentType field, not the commentListType
                            // argument sent to the server, so commentType must be set and match
                            // the request before the response arrives. A null commentType throws
                            // here.
                            if(commentType.equals("all"))
                            {
                                tv_noFloorComment.setVisibility(View.GONE);
                                com_current_page_tv=response.body().data.getCurrent_page();
                                com_total_page_tv=response.body().data.getLast_page();
                            }else
                            {
                                com_current_pageForFloor_tv=response.body().data.getCurrent_page();
                                com_total_pageForFloor_tv=response.body().data.getLast_page();
                            }
                            // An empty or null page still updates the page counters above but
                            // leaves the lists and adapter untouched.
                            if(response.body().data.getData()!=null&&response.body().data.getData().size()>0)
                            {
                                tv_noComment.setVisibility(View.GONE);
                                if(commentType.equals("all"))
                                {
                                    commit_list.addAll(response.body().data.getData());
                                    firstChildAdapter.setPostDetailsReplyBeen(commit_list,isRefreshCommentList);
                                }else
                                {
                                    commit_listForFloor.addAll(response.body().data.getData());
                                    firstChildAdapter.setPostDetailsReplyBeen(commit_listForFloor,isRefreshCommentListForFloor);
                                }


                                ll_comment.setVisibility(View.VISIBLE);
                                tv_noComment.setVisibility(View.GONE);
                            }
                        }

                    }

                });

    }
    private FirstChildAdapter firstChildAdapter;
    private List<PostDetailsReplyBean> commit_list;
    private List<PostDetailsReplyBean> commit_listForFloor;
    /**
     * These flags are passed to the adapter together with the list when more comments arrive.
     */
    private boolean isRefreshCommentList;
    private boolean isRefreshCommentListForFloor;
    private void getCommitListForFirst(int topic_id, int user_id, int  page,String commentListType)
    {
        OkGo.<GankResponse<PostDetailsReplyRootBean>>get("https://api.brandapp.example/products/TopicCommentLists")
                .tag("FirstTagFragmentChild")
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("topic_id",topic_id)
                .params("page",page)
                .params("type",commentListType)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostDetailsReplyRootBean>>()
                {
                    @Override
                    public void onSuccess(Response<GankResponse<PostDetailsReplyRootBean>> response)
                    {
                        // Null data changes nothing on screen. An empty list shows the no-comment
                        // hint, with text that depends on whether a user is signed in.
                        if(response.body().data.getData()!=null)
                        {
                            if(response.body().data.getData().size()>0)
                            {
                                // The "all" list and the floor list keep separate current and last
                                // page numbers so each can page on its own.
                                if(commentType.equals("all"))
                                {
                                    tv_noFloorComment.setVisibility(View.GONE);
                                    com_current_page_tv=response.body().data.getCurrent_page();
                                    com_total_page_tv=response.body().data.getLast_page();
                                }else
                                {
                                    com_current_pageForFloor_tv=response.body().data.getCurrent_page();
                                    com_total_pageForFloor_tv=response.body().data.getLast_page();
                                }
                                ll_comment.setVisibility(View.VISIBLE);
                                tv_noComment.setVisibility(View.GONE);
                                // Guests (USER_ID 0) see at most the first five comments of the
                                // page plus the foot view; signed-in users get the whole page and
                                // no foot view. For example, a page of 12 shows 5 to a guest.
                                if(MainActivity.USER_ID==0)
                                {
                                    if(response.body().data.getData().size()>5)
                                    {
                                        // The existing list is cleared rather than replaced, so
                                        // anything else holding commit_list sees the trimmed
                                        // content.
                                        if(commit_list==null)
                                        {
                                            commit_list=new ArrayList<>();
                                        }else
                                        {
                                            commit_list.clear();
                                        }
                                        for (int i=0;i<5;i++)
                                        {
                                            commit_list.add(response.body().data.getData().get(i));
                                        }
                                    }else
                                    {
                                        // With five or fewer items, commit_list becomes the
                                        // response's own list, so later appends from
                                        // getMoreCommitList go into that same list.
                                        commit_list=response.body().data.getData();
                                    }


                                    firstChildAdapter.setFootView(foot_view);
                                }else
                                {
                                    commit_list=response.body().data.getData();
                                    firstChildAdapter.setFootView(null);
                                }
                                // The false flag is always passed here, unlike getMoreCommitList,
                                // which passes the matching isRefresh flag.
                                firstChildAdapter.setPostDetailsReplyBeen(commit_list,false);

                            }else
                            {
                                tv_noComment.setVisibility(View.VISIBLE);
                                if(MainActivity.USER_ID==0)
                                {
                                    tv_noComment.setText("快速登录后查看精彩回复");
                                }else
                                {
                                    tv_noComment.setText("暂无回帖，点击抢沙发");
                                }
                            }

                        }
                    }
                });


    }




    /**
     * Returns true if any installed package has the given name. This scans the whole
     * installed-package list on each call.
     */
    public boolean isAvilible(Context context, String packageName)
    {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++)
        {
            // Package names are compared ignoring case.
            if (pinfo.get(i).packageName
                    .equalsIgnoreCase(packageName))
                return true;

        }
        return false;
    }
    public  void share(String packgeName ,String content)
    {
        // ACTION_SEND is sent only to the given package and only when it is installed. Otherwise a
        // toast tells the user the app is missing.
        if (isAvilible(_mActivity, packgeName))
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(packgeName);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            _mActivity.startActivity(intent);
        } else
        {
            Toast.makeText(_mActivity, "你未安装该应用", Toast.LENGTH_SHORT).show();
        }
    }

    private RecyclerView allMostRecycleView;

    /**
     * Position is an adapter position in allMostRecycleView. The view jumps there without smooth
     * scrolling.
     */
    public void scrollToCommentTop(int position)
    {
        allMostRecycleView.scrollToPosition(position);
    }


    private View foot_view;

    private LinearLayout ll_atention,ll_comment;

    /**
     * Set by toggleContent. It stays 0 until then, and refreshAtentionState relies on that.
     */
    private int measuredWidth;


    private void addImageClickListner()
    {
    }


    private void LoadingWebView(TextView tv,String person_content_)
    {
        // Without this movement method, links in the rendered HTML do not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText.from(person_content_).setImageLoader(new HtmlImageLoader() {
            @Override
            public void loadImage(final  String url, final Callback callback)
            {
                Glide.with(_mActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                    {
                        callback.onLoadComplete(resource);
                        Log.i("BrandCommentDetail", ">img>>onResourceReady:" + url);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable)
                    {
                        super.onLoadFailed(errorDrawable);
                        // The failure is reported before a single retry, so the callback can get
                        // onLoadFailed and later onLoadComplete for the same url.
                        callback.onLoadFailed();
                        // retry the load once
                        Glide.with(_mActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                            {
                                callback.onLoadComplete(resource);
                                Log.i("BrandCommentDetail", ">img>>onResourceReady:" + url);
                            }
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                super.onLoadFailed(errorDrawable);
                                callback.onLoadFailed();
                                Log.i("BrandCommentDetail", ">img>>onLoadFailed:" + url);
                            }
                        });
                        Log.i("BrandCommentDetail", ">img>>onLoadFailed:" + url);
                    }
                });
            }

            @Override
            public Drawable getDefaultDrawable() {
                return  ContextCompat.getDrawable(_mActivity,R.drawable.load_default_banner);
            }

            @Override
            public Drawable getErrorDrawable() {
                Log.i("BrandCommentDetail", ">>img>getErrorDrawable:");
                return ContextCompat.getDrawable(_mActivity,R.drawable.load_default_banner);
            }

            /**
             * 最大显示宽度
             */
            @Override
            public int getMaxWidth() {
                // Images are scaled to the text width because fitWidth returns true.
                return getTextWidth(tv);
            }

            @Override
            public boolean fitWidth() {
                return true;
            }
        }).setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onImageClick(Context context, List<String> imageUrlList, int position) {
                ArrayList<SeeBigPicBean> seeBigPicBeanArrayList = new ArrayList<SeeBigPicBean>();
                for (int i = 0; i < imageUrlList.size(); i++) {
                    // Each entry keeps its index so the viewer can open at the tapped position.
                    seeBigPicBeanArrayList.add(new SeeBigPicBean(imageUrlList.get(i), i));
                }
                SeeBigPicFragment seeBigPicFragment = SeeBigPicFragment.newInstance(seeBigPicBeanArrayList, position);
                BrandCommentDetailFragment.this.start(seeBigPicFragment);
            }

            @Override
            public void onLinkClick(Context context, String url) {
                Toast.makeText(context, "url click: " + url, Toast.LENGTH_SHORT).show();
                // Failures to open the url are only printed, for example when no app handles its
                // scheme.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).into(tv,getTextWidth(tv));
    }


    /**
     * Returns null on an IOException, so callers must handle null.
     */
    private String getSample() {
        try {
            InputStream is = getResources().openRawResource(R.raw.smile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                // A newline is appended after every line, including the last, so the result always
                // ends with one when the resource is not empty.
                sb.append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 when the fragment is not attached, because getResources needs an attached
     * fragment. Otherwise it is screen width minus horizontal padding. For example, 1080 px with
     * 16 px padding on each side gives 1048.
     */
    private int getTextWidth(TextView tv) {
        if (!isAdded()) {
            return -1;
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels - tv.getPaddingLeft() - tv.getPaddingRight();
    }




    /**
     * Each call replaces this reference. An earlier animator keeps running unless cancelled
     * through the old reference.
     */
    private ValueAnimator shakeAnimator;
    private void doShareAnim(final View view)
    {
        // The scale goes 0.4 to 1.0, dips to 0.9, then settles at 1.0 over 500 ms after a 180 ms
        // delay, with a linear interpolator across all segments.
        shakeAnimator = ValueAnimator.ofFloat(0.4f, 1.0f, 0.9f,1.0f);
        shakeAnimator.setInterpolator(new LinearInterpolator());
        shakeAnimator.setDuration(500);
        shakeAnimator.setStartDelay(180);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                view.setScaleX(((float)animation.getAnimatedValue()));
                view.setScaleY(((float)animation.getAnimatedValue()));

            }
        });
        shakeAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        shakeAnimator.start();

    }



    private void toggleContent()
    {
        // measure(0,0) measures with UNSPECIFIED specs, giving the natural width even before
        // layout or while the view is gone.
        tv_atention.measure(0,0);
        measuredWidth = tv_atention.getMeasuredWidth();
        Log.i("BrandCommentDetail","measuredWidth="+measuredWidth);
        // The follow row slides right by exactly the button's width while the dynamic label fades
        // in from 0 to 1 over the same 300 ms.
        ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(ll_atention,"translationX",0,measuredWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationStart");
                // The follow button is not clickable while it slides, so it cannot be tapped twice
                // mid-animation. onAnimationEnd makes it clickable again.
                tv_atention.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationEnd");
                tv_atention.setClickable(true);
                tv_dynamic.setClickable(true);
                tv_TopDynamic.setAlpha(1);
                tv_TopDynamic.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(tv_dynamic, "alpha", 0.0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationStart");
            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationEnd");

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }
    int measuredTopWidth;
    private void showTopAnimal(){
        tv_atention.measure(0,0);
        measuredTopWidth = tv_TopAtention.getMeasuredWidth();
        ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(tv_TopAtention,"translationX",0,measuredTopWidth);
        translationXAnimator.setDuration(300);
        translationXAnimator.start();
        translationXAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationStart");
                tv_TopAtention.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","translationXAnimator,onAnimationEnd");
               tv_TopDynamic.setClickable(true);
               tv_dynamic.setAlpha(1);
               tv_dynamic.setClickable(true);
                // After the slide, both follow buttons are hidden and only the dynamic labels
                // remain.
                tv_TopAtention.setVisibility(View.GONE);
                tv_atention.setVisibility(View.GONE);
            }


            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });



        ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(tv_TopDynamic, "alpha", 0.0f, 1f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();
        alphaAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationStart");
                tv_TopDynamic.setVisibility(View.VISIBLE);

            }
            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log.i("BrandCommentDetail","alphaAnimator,onAnimationEnd");
                tv_TopDynamic.setAlpha(1);
                tv_TopDynamic.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });


    }


    public void refreshAtentionState(int is_followed_user)
    {
        // The bean is updated only once it has been loaded, and the views are updated either way.
        if(postDetailsRootBean!=null)
        postDetailsRootBean.setIs_followed_user( is_followed_user);
        Log.i("BrandCommentDetail","isAtention="+is_followed_user+";measuredWidth="+measuredWidth+";measuredTopWidth="+measuredTopWidth);
        // A value of 1 means followed. Any other value is treated as not followed and brings the
        // follow buttons back.
        if(is_followed_user==1)
        {
            // The top bar is swapped only when its follow button is showing, so a hidden top bar
            // stays as it is.
            if(tv_TopAtention.getVisibility()==View.VISIBLE)
            {
                tv_TopAtention.setVisibility(View.GONE);
                tv_TopDynamic.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(1);
            }
            tv_dynamic.setAlpha(1);
            tv_atention.setVisibility(View.GONE);
        }else
        {
            tv_atention.setVisibility(View.VISIBLE);
            tv_dynamic.setAlpha(0);
            // The top follow button is restored only when the top dynamic label is fully shown.
            if(tv_TopDynamic.getVisibility()==View.VISIBLE&&tv_TopDynamic.getAlpha()==1)
            {
                tv_TopAtention.setVisibility(View.VISIBLE);
                tv_TopDynamic.setAlpha(0);
            }
            // A width of 0 means toggleContent has not measured yet, so the slide-in is skipped
            // and the row just appears.
            if (measuredWidth!=0)
            {
                // This slides in from the left (-width to 0), not back along the path
                // toggleContent used.
                ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(ll_atention,"translationX",-measuredWidth,0);
                translationXAnimator.setDuration(300);
                translationXAnimator.start();
            }
            if (measuredTopWidth!=0)
            {
                ObjectAnimator translationTopXAnimator=ObjectAnimator.ofFloat(tv_TopAtention,"translationX",-measuredTopWidth,0);
                translationTopXAnimator.setDuration(300);
                translationTopXAnimator.start();
            }
        }
    }

}
