/*
 * A swipe-back screen with two tabs, notices and private letters. onCreateView finds the views and
 * wires their clicks. It embeds NoticeFragment as a child only if one is not already there, then
 * picks the starting tab from the IS_LETTER argument. showTab flips visibility and text colors and
 * records the choice in isLetter. The letter rows live in msgBeanList, which the adapter holds by
 * reference, so getLetterList refills that list in place and then notifies the adapter. Letters
 * are fetched on switching to that tab, on pull-to-refresh, and whenever the screen becomes
 * visible while the letter tab is showing.
 */
package com.brinevex.luncha_android.ui.fragment.msg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.msg.adapter.DirectMsgAdapter;
import com.brinevex.luncha_android.ui.fragment.msg.databean.MsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：通知（NoticeFragment）与私信列表两个页签
 */
public class MsgFragment extends BaseBackFragment implements View.OnClickListener {
    /**
     * Argument key that onCreateView reads back to choose the opening tab.
     */
    private static final String IS_LETTER = "IS_LETTER";
    /**
     * Relative path of the letter-list endpoint, appended to the service host in getLetterList.
     */
    private final String LETTER_URL = "Message/private_letter";
    private TextView tv_notice, tv_letter, tv_noLetter;
    private View fl_notice;
    private SmartRefreshLayout srl_letter;
    private DirectMsgAdapter directMsgAdapter;
    /**
     * Created once and handed to the adapter. It must be cleared and refilled rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<MsgBean> msgBeanList = new ArrayList<>();
    /**
     * Records which tab is shown. onClick and onSupportVisible read it to decide whether to
     * request letters.
     */
    private boolean isLetter;

    /**
     * Opens on the notice tab.
     */
    public static MsgFragment newInstance() {
        return newInstance(false);
    }

    /**
     * @param isLetter true时打开私信页签
     */
    public static MsgFragment newInstance(boolean isLetter) {
        // The flag travels in the arguments Bundle, which survives fragment re-creation.
        // onCreateView reads it from there.
        Bundle args = new Bundle();
        args.putBoolean(IS_LETTER, isLetter);
        MsgFragment fragment = new MsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        tv_notice = view.findViewById(R.id.tv_notice_fragment_msg);
        tv_letter = view.findViewById(R.id.tv_letter_fragment_msg);
        tv_noLetter = view.findViewById(R.id.tv_noletter_fragment_msg);
        fl_notice = view.findViewById(R.id.fl_notice_fragment_msg);
        srl_letter = view.findViewById(R.id.srl_letter_fragment_msg);
        RecyclerView rv_letter = view.findViewById(R.id.rv_letter_fragment_msg);
        view.findViewById(R.id.ib_back_fragment_msg).setOnClickListener(this);
        tv_notice.setOnClickListener(this);
        tv_letter.setOnClickListener(this);

        rv_letter.setLayoutManager(new LinearLayoutManager(_mActivity));
        directMsgAdapter = new DirectMsgAdapter(_mActivity);
        // Shares the same list object, so later clear and addAll calls show up once
        // notifyDataSetChanged runs.
        directMsgAdapter.setmData(msgBeanList);
        directMsgAdapter.setOnItemClickLitener(new DirectMsgAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes msgBeanList directly, which lines up with the adapter because
                // both hold one list. A null from getOther skips navigation.
                MsgBean.UserInfo other = getOther(msgBeanList.get(position));
                if (other != null) {
                    // Opens the conversation screen with the other party's nickname and id.
                    start(SendMsgFragment.newInstance(other.getNickname(), other.getId()));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onHeadViewClick(View view, int position) {
                MsgBean.UserInfo other = getOther(msgBeanList.get(position));
                if (other != null) {
                    // A tap on the avatar opens FriendsFragment for the other party's id instead
                    // of the conversation.
                    start(FriendsFragment.newInstance(other.getId()));
                }
            }
        });
        rv_letter.setAdapter(directMsgAdapter);
        srl_letter.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Uses the static USER_ID from MainActivity. A value of 0 makes getLetterList stop
                // the refresh without sending a request.
                getLetterList(MainActivity.USER_ID);
            }
        });

        // Checking for an existing child first keeps a re-created screen from stacking a second
        // NoticeFragment.
        if (findChildFragment(NoticeFragment.class) == null) {
            loadMultipleRootFragment(R.id.fl_notice_fragment_msg, 0, NoticeFragment.newInstance());
        }
        // Runs after the views are found because showTab touches them. It relies on arguments
        // being set, which both newInstance methods do, and an absent key opens notices.
        isLetter = getArguments().getBoolean(IS_LETTER, false);
        showTab(isLetter);
        // The swipe-back wrapper from BaseBackFragment is what gets returned as the content view.
        return attachToSwipeBack(view);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //从私信详情返回时刷新未读数
        if (isLetter) {
            getLetterList(MainActivity.USER_ID);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_fragment_msg:
                pop();
                break;
            case R.id.tv_notice_fragment_msg:
                // Switching to notices sends no request, and the letter list keeps its last
                // contents.
                showTab(false);
                break;
            case R.id.tv_letter_fragment_msg:
                // The guard stops a tap on the letter tab that is already showing from firing a
                // second request.
                if (!isLetter) {
                    showTab(true);
                    getLetterList(MainActivity.USER_ID);
                }
                break;
        }
    }

    /**
     * Only changes visibility and colors and loads nothing, so callers that open the letter tab
     * also arrange a fetch.
     */
    private void showTab(boolean letter) {
        isLetter = letter;
        fl_notice.setVisibility(letter ? View.GONE : View.VISIBLE);
        srl_letter.setVisibility(letter ? View.VISIBLE : View.GONE);
        // The empty label shows only on the letter tab with an empty list. When the screen opens
        // with isLetter true, the list is still empty, so the label shows until the first response
        // arrives.
        tv_noLetter.setVisibility(letter && msgBeanList.size() == 0 ? View.VISIBLE : View.GONE);
        tv_notice.setTextColor(getResources().getColor(letter ? R.color.color_five : R.color.orange));
        tv_letter.setTextColor(getResources().getColor(letter ? R.color.orange : R.color.color_five));
    }

    //会话的另一方：发送者不是自己时为发送者，否则为接收者
    private MsgBean.UserInfo getOther(MsgBean msgBean) {
        // A null sender, or a sender whose id equals USER_ID, falls through to the receiver, which
        // may itself be null. For example, sender id 5 with USER_ID 7 returns the sender, and
        // sender id 7 returns the receiver.
        if (msgBean.getSender_info() != null && msgBean.getSender_info().getId() != MainActivity.USER_ID) {
            return msgBean.getSender_info();
        }
        return msgBean.getReceiver_info();
    }

    private void getLetterList(int user_id) {
        // No request is made without a user id. finishRefresh is still called so a pull gesture
        // does not leave the indicator running.
        if (user_id == 0) {
            srl_letter.finishRefresh();
            return;
        }
        // NO_CACHE sends each call to the network, so unread counts reflect the latest reply. The
        // user id and access token go as request parameters.
        OkGo.<GankResponse<List<MsgBean>>>get("https://api.chatapp.example/" + LETTER_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<List<MsgBean>>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<List<MsgBean>>> response) {
                        // The refresh is stopped before the list is rebuilt. A null data field
                        // leaves the list empty, which on the letter tab shows the empty label.
                        srl_letter.finishRefresh();
                        msgBeanList.clear();
                        if (response.body().data != null) {
                            msgBeanList.addAll(response.body().data);
                        }
                        directMsgAdapter.notifyDataSetChanged();
                        // The empty label is recomputed here because showTab ran before this data
                        // arrived.
                        tv_noLetter.setVisibility(isLetter && msgBeanList.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(Response<GankResponse<List<MsgBean>>> response) {
                        // On error the list keeps its previous rows, and only the refresh
                        // indicator is stopped.
                        super.onError(response);
                        srl_letter.finishRefresh();
                        // getContext returns null once the fragment is detached, so the toast is
                        // skipped when the reply arrives after the screen has closed.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "获取私信失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
