/*
 * Shows one course item by id: it fetches the item from the detail endpoint, shows its title,
 * renders its HTML body in a WebView with images resized to fit, and lists its comments.
 * NewInstance puts the id in the arguments. onCreateView reads the id back and wires the header
 * clicks. onLazyInitView starts the fetch and builds two popups: one for writing a comment or a
 * reply, and one for a comment's child replies. The shared field commit_id decides what a sent
 * text attaches to. The posts for favorite, like and reply only log the server's answer.
 */
package com.brinevex.luncha_android.ui.fragment.fourth;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.ui.fragment.fourth.adapter.NewsCommitAdapter;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsComBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsDetailsRootBean;
import com.brinevex.luncha_android.ui.fragment.fourth.dataBean.NewsMoreReplyRootBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Listens for clicks on its own header controls; the popups and list items register their own
 * listeners.
 */
public class CourseDetailsFragment extends BaseBackFragment implements View.OnClickListener {
    /**
     * Bundle key that NewInstance writes and onCreateView reads, so both must use this same
     * constant.
     */
    private static final String NEWS_ID = "NEWS_ID";

    /**
     * Path suffixes appended to the same base URL in each request method below.
     */
    private final String NEWS_URL_END = "course/detail";
    private final String FAVORITE_POST_END = "course/favorite";
    private final String SUB_POST_END = "course/praise_comment";
    private final String COM_REPLY_END = "course/comment";
    private final String MORE_REPLY_END = "course/get_child_comments";
    private final String TAG = "NewsDetailsFragment";
    private WebView content_wb;
    private ImageView back_iv,share_iv,collection_iv;
    private TextView news_title_tv,commit_tv;
    private RecyclerView commit_rv;

    private NewsDetailsBean newsDetailsBean;
    private NewsCommitAdapter newsCommitAdapter;
    /**
     * Replaced by the server's list in setData; item click positions index into this list, so it
     * must stay the same list the adapter was given.
     */
    private List<NewsDetailsComBean> commit_list = new ArrayList<>();
    private List<NewsDetailsComBean> more_reply_list = new ArrayList<>();
    private int news_id;
    /**
     * Starts false on each new fragment and is only flipped locally by the collection button; it
     * is never read from the detail response.
     */
    private boolean is_collection = false;
    /**
     * Parent comment id sent by ReplyCommit: 0 when the header comment button opened the popup,
     * otherwise the id of the comment being replied to.
     */
    private int commit_id;

    //评论弹窗
    private PopupWindow commit_popup;
    /**
     * Inflated once and kept, so rebuilding commit_popup reuses the same views and their typed
     * text.
     */
    private View commit_popup_view;
    private ImageView commit_back_iv;
    private TextView commit_title_tv;
    private EditText commit_reply_et;
    private TextView commit_send_tv;

    //回复弹窗
    private PopupWindow more_reply_popup;
    private View more_reply_popup_view;
    private ImageView more_reply_back_iv,more_reply_head_iv;
    private TextView more_reply_name_tv,more_reply_lv_tv,more_reply_content_tv,more_reply_time_tv,more_reply_sub_count_tv,
            more_reply_com_count_tv;
    private ImageView more_reply_sub_iv;
    private RecyclerView more_reply_rv;
    private NewsCommitAdapter more_reply_rv_adapter;
    /**
     * Comment whose replies are open; set before getMoreReply runs, because its callback fills the
     * popup header from this bean rather than from the response.
     */
    private NewsDetailsComBean current_com_bean;


    /**
     * Use this instead of the constructor: onCreateView calls getArguments() without a null check,
     * so a fragment created any other way throws there.
     */
    public static CourseDetailsFragment NewInstance(int news_id){
        Bundle bundle = new Bundle();
        bundle.putInt(NEWS_ID, news_id);
        CourseDetailsFragment newsDetailsFragment = new CourseDetailsFragment();
        newsDetailsFragment.setArguments(bundle);
        return newsDetailsFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);

        news_id = getArguments().getInt(NEWS_ID);

        initView(view);

        // Returns the inflated view as wrapped by the base class's swipe-back support, not the raw
        // view.
        return attachToSwipeBack(view);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Only queues the request; setData runs later, when the response arrives.
        getNewsDetailsFragment(news_id);
        initCommitPopup();
        initMoreReplyPopup();

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    private void initView(View view){
        content_wb = view.findViewById(R.id.news_details_content_wb);
        back_iv = view.findViewById(R.id.news_details_back_iv);
        share_iv = view.findViewById(R.id.news_details_share_iv);
        news_title_tv = view.findViewById(R.id.news_details_title_tv);
        commit_rv = view.findViewById(R.id.news_details_com_rv);
        collection_iv = view.findViewById(R.id.news_details_collection_iv);
        commit_tv = view.findViewById(R.id.news_details_commit_et);
        //click
        back_iv.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        collection_iv.setOnClickListener(this);
        commit_tv.setOnClickListener(this);

    }

    /**
     * The views are inflated only when commit_popup_view is still null, but a new PopupWindow is
     * created on every call. It fills the screen and is focusable so the EditText can take
     * keyboard input. A background drawable is set on the window.
     */
    private void initCommitPopup(){
        if(commit_popup_view == null){
            commit_popup_view = LayoutInflater.from(getContext()).inflate(R.layout.popup_news_reply, null, false);
            commit_back_iv = commit_popup_view.findViewById(R.id.popup_news_back_iv);
            commit_title_tv = commit_popup_view.findViewById(R.id.popup_news_title_tv);
            commit_send_tv = commit_popup_view.findViewById(R.id.popup_news_send_tv);
            commit_reply_et = commit_popup_view.findViewById(R.id.popup_news_reply_et);

        }
        commit_popup = new PopupWindow(getContext());
        commit_popup.setContentView(commit_popup_view);
        commit_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        commit_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        commit_popup.setFocusable(true);
        commit_popup.setTouchable(true);
        commit_popup.setBackgroundDrawable(new BitmapDrawable());

        commit_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit_popup.dismiss();
            }
        });

        commit_send_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field only shows a toast; any non-empty text, even blanks, is sent with
                // the current commit_id as parent. The popup closes and the field is cleared at
                // once, without waiting for the server.
                if(commit_reply_et.getText().length() > 0){
                    String content = commit_reply_et.getText().toString();
                    ReplyCommit(MainActivity.USER_ID,news_id,commit_id,content);
                    commit_popup.dismiss();
                    //清空内容
                    commit_reply_et.setText("");
                }else{
                    Toast.makeText(getContext(),"请输入回复内容",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Same build-once pattern as initCommitPopup. The reply adapter is created with the views and
     * starts empty until getMoreReply fills it.
     */
    private void initMoreReplyPopup(){
        if(more_reply_popup_view == null){
            more_reply_popup_view = LayoutInflater.from(getContext()).inflate(R.layout.popup_news_more_reply, null, false);
            more_reply_back_iv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_back_iv);
            more_reply_head_iv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_head_icon_iv);
            more_reply_name_tv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_name_tv);
            more_reply_lv_tv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_lv_tv);
            more_reply_content_tv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_content_tv);
            more_reply_time_tv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_time_tv);
            more_reply_sub_count_tv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_sub_count_tv);
            more_reply_com_count_tv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_com_count_tv);
            more_reply_sub_iv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_sub_iv);
            more_reply_rv = more_reply_popup_view.findViewById(R.id.popup_news_more_reply_content_rv);
            more_reply_rv_adapter = new NewsCommitAdapter(getContext());
            more_reply_rv.setLayoutManager(new LinearLayoutManager(getContext()));
            more_reply_rv.setAdapter(more_reply_rv_adapter);

        }
        more_reply_popup =  new PopupWindow(getContext());
        more_reply_popup.setContentView(more_reply_popup_view);
        more_reply_popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        more_reply_popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        more_reply_popup.setTouchable(true);
        more_reply_popup.setFocusable(true);
        more_reply_popup.setBackgroundDrawable(new BitmapDrawable());


    }

    /**
     * GET with the item id and access token. Only onSuccess is handled, so on a failed request
     * nothing is shown and the comment list keeps no adapter.
     */
    private void getNewsDetailsFragment(int news_id){
        OkGo.<String>get("https://api.server.example/" + NEWS_URL_END)
                .params("news_id",news_id )
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>News_detail:"+ response.body() );
                        newsDetailsBean = getNewsDetailsContent( response.body());

                        setData();

                    }
                });
    }

    private void setData(){
        Date date = new Date(newsDetailsBean.getUpdatetime());
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd    hh:mm");
        news_title_tv.setText(newsDetailsBean.getTitle());
        // The HTML goes through getNewContent first so images fit the WebView width; a null base
        // URL means relative links have no base.
        content_wb.loadDataWithBaseURL(null,getNewContent(newsDetailsBean.getContent()),"text/html", "utf-8",null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Disabling nested scrolling leaves the list's scrolling to its scrolling parent.
        commit_rv.setNestedScrollingEnabled(false);
        commit_rv.setLayoutManager(layoutManager);
        newsCommitAdapter = new NewsCommitAdapter(getContext());

        // The adapter and the click handler share this list, so an item's position maps straight
        // to its bean. If the response has no comment list, the size call below throws.
        commit_list =  newsDetailsBean.getComment_list();
        newsCommitAdapter.setDatas(commit_list);

        commit_rv.setAdapter(newsCommitAdapter);
        Log.i(TAG, ">>commit:"+ newsDetailsBean.getComment_list().size());

        // mode 0 opens the reply popup aimed at that comment, 1 likes it, and 2 loads and shows
        // its child replies. Example: tapping reply on the third item gives position 2, the title
        // "回复用户3:" and commit_id set to the id of commit_list.get(2).
        newsCommitAdapter.setOnItemClickListener(new NewsCommitAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int mode, int position) {

                if(mode == 0){
                    //回复评论
                    commit_title_tv.setText("回复用户"+(position+1)+":");
                    commit_id = commit_list.get(position).getId();
                    commit_popup.setAnimationStyle(R.style.popupwindowannimo_bootom);
                    // Anchored to the activity's decor view at 0,0 with no gravity, so the
                    // full-screen popup covers the whole window.
                    commit_popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

                }else if (mode == 2){
                    //查看更多回复
                    Toast.makeText(getContext(),"查看更多评论",Toast.LENGTH_SHORT).show();
                    current_com_bean = commit_list.get(position);
                    commit_id = current_com_bean.getId();
                    // The popup opens right away, while the request is still running; until the
                    // response arrives it still shows the previously loaded comment's header and
                    // replies.
                    getMoreReply(MainActivity.USER_ID,news_id,commit_id);
                    more_reply_popup.setAnimationStyle(R.style.popupwindowannimo_bootom);
                    more_reply_popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

                }else if (mode == 1){
                    //点赞评论
                    SubCommit(MainActivity.USER_ID,news_id,commit_list.get(position).getId());
                }


            }
        });
    }

    /**
     * 对html进行显示优化
     */
    private String getNewContent(String htmltext){
        // Jsoup wraps a fragment in html, head and body tags, so the string returned is a full
        // document.
        Document doc= Jsoup.parse(htmltext);
        Elements elements=doc.getElementsByTag("img");
        for (Element element : elements) {
            // Sets width 100% and height auto on every img so wide images scale down to the
            // WebView width and keep their aspect ratio.
            element.attr("width","100%").attr("height","auto");
        }
        return doc.toString();
    }

    private NewsDetailsBean getNewsDetailsContent(String json){
        Gson gson = new Gson();
        NewsDetailsRootBean detailsRootBean = gson.fromJson(json, NewsDetailsRootBean.class);
        // No null checks here: a body that Gson cannot parse, or one with no data, makes this
        // method or the log line below throw.
        NewsDetailsBean newsDetailsBean = detailsRootBean.getData();
        Log.i(TAG, ">>>News_detail:"+ newsDetailsBean.getContent() );
        return newsDetailsBean;
    }

    private void getMoreReply(int user_id, int news_id,int comment_id){
        // GET for a comment's child replies, keyed by user, item and comment id.
        OkGo.<String>get("https://api.server.example/" + MORE_REPLY_END)
                .params("user_id",user_id)
                .params("news_id",news_id)
                .params("comment_id",comment_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String res = response.body();

                        // The body is parsed with the String overload of getMoreReply. Unless the
                        // parsed code is 4001, the header and the list are refreshed; on 4001 the
                        // popup keeps whatever it showed before.
                        if(getMoreReply(res).getCode() != 4001){
                            // The header text and counts come from the tapped comment bean, not
                            // from the response.
                            more_reply_content_tv.setText(current_com_bean.getContent());
                            more_reply_sub_count_tv.setText(String.valueOf(current_com_bean.getFavorite()));
                            more_reply_com_count_tv.setText(String.valueOf(current_com_bean.getReply()));
                            // Replaces the list reference and hands the new list to the reply
                            // adapter; the main comment list is not touched.
                            more_reply_list = getMoreReply(res).getData();
                            more_reply_rv_adapter.setDatas(more_reply_list);
                        }
                        Log.i(TAG, ">>>>getMoreReply:"+res );
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.news_details_back_iv:
                pop();
                break;
            // Resetting commit_id to 0 makes the next send a top-level comment rather than a reply
            // to a previously chosen comment.
            case R.id.news_details_commit_et:
                //初始化评论框
                commit_title_tv.setText("发表评论");
                commit_id = 0;
                commit_popup.setAnimationStyle(R.style.popupwindowannimo_bootom);
                commit_popup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.news_details_collection_iv:
                // Both branches send the same favorite request; only the local flag and the icon
                // shown differ.
                if(is_collection){
                    is_collection = false;
                    CollectionNews(MainActivity.USER_ID,news_id);
                    collection_iv.setImageResource(R.mipmap.collection_icon_click);
                }else {
                    is_collection = true;
                    CollectionNews(MainActivity.USER_ID,news_id);
                    collection_iv.setImageResource(R.mipmap.collection_icon);
                }
                break;
        }
    }

    /**
     * Overload of getMoreReply chosen by its String parameter: it only runs Gson on the body and
     * returns the root bean with its code and data.
     */
    private NewsMoreReplyRootBean getMoreReply(String json){
        Gson gson = new Gson();
        NewsMoreReplyRootBean newsMoreReplyRootBean = gson.fromJson(json, NewsMoreReplyRootBean.class);
        return newsMoreReplyRootBean;

    }

    /**
     * POSTs the favorite request for this user and item; the response is only logged and the icon
     * is not changed from it.
     */
    private void CollectionNews(int user_id, int news_id){
        OkGo.<String>post("https://api.server.example/" + FAVORITE_POST_END)
                .params("user_id",user_id)
                .params("news_id",news_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>collection:"+ response.body() );
                    }
                });
    }

    /**
     * POSTs a like for one comment; the comment's like count on screen is not updated from the
     * response.
     */
    private void SubCommit(int user_id, int news_id,int comment_id){
        OkGo.<String>post("https://api.server.example/" + SUB_POST_END)
                .params("user_id",user_id)
                .params("news_id",news_id)
                .params("comment_id",comment_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>SubCommit:"+ response.body() );
                    }
                });

    }

    /**
     * parent_id carries commit_id as it was when Send was tapped: 0 for a new comment, or the
     * target comment's id for a reply. The list is not reloaded afterwards.
     */
    private void ReplyCommit(int user_id,int news_id,int parent_id,String content){
        OkGo.<String>post("https://api.server.example/" + COM_REPLY_END)
                .params("user_id",user_id)
                .params("news_id",news_id)
                .params("content",content)
                .params("parent_id",parent_id)
                .params("access_token",HttpsUtils.ACCESS_TOKEN)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, ">>>ReplyCommit:"+ response.body() );
                    }
                });

    }
}
