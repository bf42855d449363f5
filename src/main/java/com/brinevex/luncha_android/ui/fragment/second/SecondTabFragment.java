/*
 * Hosts three child fragments (coin type, exchange, rank) in one container and switches between
 * them from three text tabs, while a search icon opens a search page through the parent. Whenever
 * the fragment becomes visible it builds a new WebSocket manager and connects. On open it sends a
 * ping and, if the flag is set, the pending subscription message. Incoming text frames are handed
 * to one registered receiver. When hidden, the connection is stopped and the flag is re-armed so
 * the next open subscribes again.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseMainFragment;
import com.brinevex.luncha_android.ui.fragment.MainFragment;
import com.brinevex.luncha_android.ui.fragment.search.SearchFragment;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsManager;
import com.brinevex.luncha_android.ui.fragment.second.websocket.WsStatusListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import okio.ByteString;

public class SecondTabFragment extends BaseMainFragment implements View.OnClickListener{
    private TextView tv_coinType,tv_bourse,tv_rank;
    /**
     * fm_current is the child that is shown now; it stays null until the first add, which is how
     * startFragmentAdd tells a first add from a switch.
     */
    public Fragment fm_coninType,fm_bourse,fm_rank,fm_current;
    private SpinKitView loading_sk;
    private TextView loading_tv;
    private ImageView ib_search;
    private final String TAG="SecondTabFragment";
    /**WsManager**/
    //标记连接打开后是否需要发送SendMessage
    private boolean sendFirstMessage=true;
    /**
     * Default subscription payload, replaced by sendMessageToWs when it is called while the socket
     * is not connected, so the latest queued message is the one sent on the next open.
     */
    private String SendMessage="{\"event\":\"addchannel\",\"type\":\"tickersByCoinName\",\"coin_name\":\"自选\"}";
    /**
     * Replaced by a new instance on every call to sendRequest, so after each visible event this
     * field holds the newest connection only.
     */
    private WsManager wsBaseManager;
    private InterfaceWsMessage interfaceWsMessage;
    public static SecondTabFragment newInstance() {
        Bundle args = new Bundle();
        SecondTabFragment fragment = new SecondTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_second_tab, container, false);
        //initView
        initView(view);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.i(TAG, ">>可见>>>onSupportVisible");
        /**WsManager**/
        //展示时候请求
        sendRequest();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        Log.i(TAG, ">>>不可见>>onSupportInvisible");
        /**WsManager**/
        sendFirstMessage=true;
        if(wsBaseManager!=null){
            wsBaseManager.stopConnect();
        }

    }

    private void initView(View view){
        tv_coinType=(TextView)view.findViewById(R.id.tv_type_coin_fragment_secondtab);
        tv_bourse=(TextView)view.findViewById(R.id.tv_bourse_fragment_secondtab);
        tv_rank=(TextView)view.findViewById(R.id.tv_rank_coin_fragment_secondtab);
        ib_search=(ImageView)view.findViewById(R.id.iv_seach_fragment_tabtwo);
        loading_sk=(SpinKitView)view.findViewById(R.id.spin_kit_loading);
        loading_tv=(TextView)view.findViewById(R.id.spin_kit_loading_notice_tv);
        ib_search.setOnClickListener(this);
        tv_coinType.setOnClickListener(this);
        tv_bourse.setOnClickListener(this);
        tv_rank.setOnClickListener(this);
        fm_coninType= CoinTypeFragment.newInstance();
        fm_bourse= BourseFragment.newInstance();
        fm_rank= RankFragment.newInstance();
        // Shows the coin type page as the first content; the other two children are created here
        // but only added when their tab is first clicked.
        startFragmentAdd(fm_coninType);
    }

    public void loadingCompleteData(){
        loading_sk.setVisibility(View.GONE);
        loading_tv.setVisibility(View.GONE);
    }
    public void loadingFailData(){
        // On failure the spinner and text stay visible; only the animation stops and the text
        // changes, so startLoadingData can restart the same views.
        loading_sk.getIndeterminateDrawable().stop();
        loading_tv.setText("加载失败，点击重试");
    }
    public void startLoadingData(){
        loading_sk.getIndeterminateDrawable().start();
        loading_tv.setText("正在加载");
    }

    @Override
    public void onClick(View v) {

        // Each tab case shows its child, then styles all three tabs, so the chosen tab is
        // orange-filled with light text and the other two go back to orange text. For example
        // clicking rank shows fm_rank, gives tv_rank the orange right-corner background and clears
        // tv_bourse with resource 0.
        switch (v.getId()){
            case  R.id.tv_type_coin_fragment_secondtab:
                startFragmentAdd(fm_coninType);
                tv_coinType.setBackgroundResource(R.drawable.corners_left_orange_bg);
                tv_coinType.setTextColor(getResources().getColor(R.color.text_sticker_white_easy_photos));
                tv_bourse.setBackgroundResource(0);
                tv_bourse.setTextColor(getResources().getColor(R.color.orange));
                tv_rank.setBackgroundResource(R.drawable.corners_right_white_bg);
                tv_rank.setTextColor(getResources().getColor(R.color.orange));
                break;
            case R.id.tv_bourse_fragment_secondtab: //交易所
                startFragmentAdd(fm_bourse);
                tv_coinType.setBackgroundResource(R.drawable.corners_left_white_bg);
                tv_coinType.setTextColor(getResources().getColor(R.color.orange));
                tv_bourse.setBackgroundColor(getResources().getColor(R.color.orange));
                tv_bourse.setTextColor(getResources().getColor(R.color.personal_text_white));
                tv_rank.setBackgroundResource(R.drawable.corners_right_white_bg);
                tv_rank.setTextColor(getResources().getColor(R.color.orange));

                break;
            case R.id.tv_rank_coin_fragment_secondtab:
                startFragmentAdd(fm_rank);
                tv_coinType.setBackgroundResource(R.drawable.corners_left_white_bg);
                tv_coinType.setTextColor(getResources().getColor(R.color.orange));
                tv_bourse.setBackgroundResource(0);
                tv_bourse.setTextColor(getResources().getColor(R.color.orange));
                tv_rank.setBackgroundResource(R.drawable.corners_right_orange_bg);
                tv_rank.setTextColor(getResources().getColor(R.color.personal_text_white));
                break;
            // The cast needs this fragment to be a child of MainFragment; the search page is
            // opened as a sibling there and given the argument 2.
            case R.id.iv_seach_fragment_tabtwo:
                ((MainFragment)getParentFragment()).startBrotherFragment(SearchFragment.newInstance(2));
                break;
        }
    }

    //开启fragment事务
    private void startFragmentAdd(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // On the first call the fragment is added and becomes current, so the check below finds
        // fm_current equal to fragment and does not touch the already committed transaction.
        if (fm_current == null){
            //首次添加时直接将该页设为当前页显示
            transaction.add(R.id.fl_content_fragment_second, fragment).commit();
            fm_current = fragment;
        }
        // A switch hides the old child instead of replacing it, keeping its views and state; a
        // child is added only once and shown again on later clicks, and clicking the current tab
        // does nothing.
        if (fm_current != fragment) {
            if (!fragment.isAdded()) {
                transaction.hide(fm_current).add(R.id.fl_content_fragment_second,
                        fragment).commit();
            } else {
                transaction.hide(fm_current).show(fragment).commit();
            }
            fm_current = fragment;
        }

    }


    /**
     * 外部接口，展示CoinTypeFragment
     * @param tabName
     */
    public void showCoinFragment(String tabName){
        // fm_coninType is set in initView, so before onCreateView this call does nothing; the cast
        // assumes the field still holds the CoinTypeFragment made there.
        if(fm_coninType!=null){
            startFragmentAdd(fm_coninType);
            ((CoinTypeFragment)fm_coninType).selectTab(tabName);
        }
    }
    /**
     *
     * connect ws
     *
     */
    private void sendRequest(){
        // Each callback first calls the base listener and then logs; only onOpen and the text
        // onMessage do more, and binary frames are only logged.
        final WsStatusListener wsBaseStatusListener = new WsStatusListener(){
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(TAG, ">>>onOpen:"+response.body().toString());
                //连接打开时先发送一次ping
                wsBaseManager.sendMessage("{ \"event\":\"ping\",\"type\":\"ping\",\"time\":"+String.valueOf(System.currentTimeMillis())+"}");
                // SendMessage goes out only once per connection: the flag is cleared right after
                // sending, so a reopen on the same manager skips it until the flag is set again.
                if(sendFirstMessage){      //请求自选
                    wsBaseManager.sendMessage(SendMessage);
                    sendFirstMessage=false;
                }
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                Log.i(TAG, ">>>onMessage"+text);
                //回调给注册的接收方
                if(interfaceWsMessage!=null&&text!=null){
                    interfaceWsMessage.getWsMessage(text);
                }
            }
            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
                Log.i(TAG, ">>>onMessage"+bytes.toString());
            }
            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
                Log.i(TAG, ">>>onClosing:"+reason+">>code;"+code);
            }
            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
                Log.i(TAG, ">>>onClosed:"+reason+">>code:"+code);
            }
            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                Log.i(TAG, ">ws>>onFailure:"+t.toString());
            }
        };
        // The OkHttp client pings every 15 seconds and retries failed connections, and the manager
        // is built with reconnect enabled; the URL is fixed here.
        wsBaseManager=new WsManager.Builder(_mActivity)
                .client(new OkHttpClient().newBuilder().pingInterval(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build())
                .needReconnect(true)
                .wsUrl("ws://market.exchange.example:4600")
                .build();
        wsBaseManager.setWsStatusListener(wsBaseStatusListener);
        wsBaseManager.startConnect();

    }

    /**
     * 用于给当前的socket插入数据，在socket状态为连接时直接发送，状态为非连接则保存，待连接打开后发送
     * @param mess
     */
    public void sendMessageToWs(String mess){
        Log.i(TAG, ">>>>sendMessageToWs:"+mess+">>>"+(wsBaseManager!=null)+(wsBaseManager!=null&&wsBaseManager.isWsConnected()));
        // Connected: the message is sent now. Not connected: it replaces SendMessage and sets the
        // flag so onOpen sends it. With no manager yet, the message is not used at all.
        if(wsBaseManager!=null&&wsBaseManager.isWsConnected()){
            wsBaseManager.sendMessage(mess);
        }
        if(wsBaseManager!=null&&!wsBaseManager.isWsConnected()){
            SendMessage=mess;
            sendFirstMessage= true;
        }
    }
    /**
     * 发送取消订阅
     * @param mess
     */
    public void sendMessageRemoveToWs(String mess){
        Log.i(TAG, ">>>>sendMessageRemoveToWs:"+mess+">>>"+(wsBaseManager!=null)+(wsBaseManager!=null&&wsBaseManager.isWsConnected()));
        // Unlike sendMessageToWs this never queues; it is passed to the manager whatever the
        // connection state, and dropped only when no manager exists.
        if(wsBaseManager!=null){
            wsBaseManager.sendMessage(mess);
        }
    }
    /**
     * Package-private callback through which text frames reach one receiver; setting a new one
     * replaces the old.
     */
    interface InterfaceWsMessage{
        void getWsMessage(String mess);
    };
    public void setInterfaceWsMessage(InterfaceWsMessage interfaceWsMessage){
        this.interfaceWsMessage=interfaceWsMessage;
    }
}
