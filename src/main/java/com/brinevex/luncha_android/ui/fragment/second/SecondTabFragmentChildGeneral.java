/*
 * Shows an introduction page for one coin: a collapsible description, three two-slice percentage
 * rings with their text labels, several figure fields and a line of related links. The views start
 * out filled with fixed text and fixed ring values. A single request for coin info then replaces
 * them once it succeeds. The coin, exchanger and symbol come in through the argument bundle that
 * newInstance builds and onCreateView reads back, and onCreateView starts the request.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.second.dataBean.IntroduceBean;
import com.brinevex.luncha_android.ui.fragment.second.weight.CollapsibleTextView;
import com.brinevex.luncha_android.ui.fragment.second.weight.PercentageCircle;
import com.brinevex.luncha_android.ui.fragment.second.weight.URLSpanNoUnderline;

import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class SecondTabFragmentChildGeneral extends SupportFragment {

    /**
     * Keys for the argument bundle, written by newInstance and read back in onCreateView.
     */
    private static final String COIN = "coin";
    private static final String EXCHANGER = "EXCHANGER";
    private static final String SYMBOL = "symbol";

    /**
     * Path segment appended to the base address in getData.
     */
    private String DATA_URL="get_coininfo";

    private String TAG="SecondTabFragmentChildGeneral";

    private String coin;
    private String exchanger;
    private String symbol;

    private CollapsibleTextView kline_introduce_ct;
    private PercentageCircle market_per_pc;
    private PercentageCircle flow_rate_fc;
    private PercentageCircle turnover_rate_pc;
    private TextView per_market;
    private TextView per_flow;
    private TextView per_turnover;

    private TextView ph_data;
    private TextView sz_data;
    private TextView ltl_data;
    private TextView zfx_data;
    private TextView ico_data;
    private TextView time_data;
    private TextView related_url_ll;

    private IntroduceBean introduceBean;


    /**
     * The three strings are stored as fragment arguments rather than fields, so they are still
     * there when the framework recreates the fragment. A fragment made with the bare constructor
     * has no arguments, so getArguments() returns null and onCreateView throws.
     */
    public static SecondTabFragmentChildGeneral newInstance(String coin,String exchanger,String symbol) {
        Bundle args = new Bundle();
        args.putString(COIN, coin);
        args.putString(EXCHANGER, exchanger);
        args.putString(SYMBOL, symbol);
        SecondTabFragmentChildGeneral fragment = new SecondTabFragmentChildGeneral();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_tab_child_one, container, false);
        coin = getArguments().getString(COIN);
        exchanger = getArguments().getString(EXCHANGER);
        symbol = getArguments().getString(SYMBOL);
        // initView has to run before initData, because initData writes into the views that
        // initView looks up.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        kline_introduce_ct = (CollapsibleTextView) view.findViewById(R.id.kline_stock_introduce_ct);
        market_per_pc = (PercentageCircle) view.findViewById(R.id.kline_stock_market_per_pc);
        flow_rate_fc = (PercentageCircle) view.findViewById(R.id.kline_stock_flow_rate_pc);
        turnover_rate_pc = (PercentageCircle) view.findViewById(R.id.kline_stock_turnover_rate_pc);
        per_market = view.findViewById(R.id.kline_stock_market_per_tv);
        per_flow = view.findViewById(R.id.kline_stock_flow_rate_tv);
        per_turnover = view.findViewById(R.id.kline_stock_turnover_rate_tv);

        ph_data=view.findViewById(R.id.market_introduce_ph_tv);
        sz_data=view.findViewById(R.id.market_introduce_sz_tv);
        ltl_data=view.findViewById(R.id.market_introduce_ltl_tv);
        zfx_data=view.findViewById(R.id.market_introduce_fxl_tv);
        ico_data=view.findViewById(R.id.market_introduce_ico_tv);
        time_data=view.findViewById(R.id.market_introduce_time_tv);

        related_url_ll=view.findViewById(R.id.stock_related_url_ll);

    }

    private void initData(){

        // This fixed text stays on screen until onSuccess replaces it with the profile returned by
        // the server. If the request fails or returns no data, the text is never replaced.
        kline_introduce_ct.setDesc("比特币（Bitcoin：比特金）最早是一种网络虚拟货币，可以购买现实生活当中的物品。它的特点是分散化、匿名、只能在数字世界使用，不属于任何国家和金融机构，并且不受地域的限制，可以在世界上的任何地方兑换它，也因此被部分不法分子当做洗钱工具。2013年，美国政府承认比特币的合法地位，使得比特币价格大涨。而在中国，2013年11月19日，一个比特币就相当于6,989元人民币。\n" +
                "\n" +
                "2014年1月7日，淘宝发布公告，宣布1月14日起禁售比特币、莱特币等互联网虚拟币等商品。西维吉尼亚州民主党参议员乔·曼钦（Joe Manchin）2014年2月26日向美国联邦政府多个监管部门发出公开信，希望有关机构能够就比特币鼓励非法活动和扰乱金融秩序的现状予以重视，并要求能尽快采取行动，以全面封杀该电子货币。2017年1月11日），中国人民银行上海总部、上海市金融办等对比特币中国开展现场检查，重点检查该企业是否未经许可或无牌照开展信贷、支付、汇兑等相关业务；反洗钱制度落实情况；资金安全隐患等。2017年1月12日，央行营业管理部也在北京进驻“火币网”、“币行”等交易平台。\n" +
                "\n" +
                "2017年5月12日，全球突发比特币病毒疯狂袭击公共和商业系统事件！全球有接近74个国家受到严重攻击！\n" +
                "\n" +
                "2017年8月1日起全球比特币交易平台将暂停充值、提现服务。比特币中国数字资产交易平台9月14日起停止新用户注册，9月30日数字资产交易平台将停止所有交易业务。", TextView.BufferType.NORMAL);
        // Each ring gets two colours and two percentages that add up to 100. The first slice is
        // the value shown in the label and the second is the remainder, e.g. 30 and 70 for the
        // market ring, which matches the "30%" set below.
        List<Integer> colors_market=Arrays.asList(getResources().getColor(R.color.market_per_color_1),getResources().getColor(R.color.market_per_color_2));
        List<Float> pers_market= Arrays.asList(30f,70f);
        List<Integer> colors_flow=Arrays.asList(getResources().getColor(R.color.flow_rote_color_1),getResources().getColor(R.color.flow_rote_color_2));
        List<Float> pers_flow= Arrays.asList(20f,80f);
        List<Integer> colors_turnover=Arrays.asList(getResources().getColor(R.color.turnover_rote_color_1),getResources().getColor(R.color.turnover_rote_color_2));
        List<Float> pers_turnover= Arrays.asList(40f,60f);

        per_market.setText("30%");
        per_flow.setText("20%");
        per_turnover.setText("40%");
        market_per_pc.setData(colors_market,pers_market);
        flow_rate_fc.setData(colors_flow,pers_flow);
        turnover_rate_pc.setData(colors_turnover,pers_turnover);

        // The request is started last, so every view and initial value already exists when the
        // callback overwrites them.
        getData(coin,exchanger,symbol);

    }

    /**
     * Each array holds a display name at [0] and a link target at [1]. The names are joined into
     * one string, and each name is then covered with a link span. For names "Ab" and "Cde", all
     * becomes "Ab，Cde" and the spans cover [0,2) and [3,6). An empty list produces empty text with
     * no spans.
     */
    private void setRelatedUrl(List<String[]> url) {
        String all="";
        for(int i=0;i<url.size();i++){
            // The separator is left off after the last name, so the text never ends with a
            // trailing comma.
            if(i==url.size()-1){
                all=all+url.get(i)[0];
            }else{
                all=all+url.get(i)[0]+"，";
            }
        }
        // index is the start offset, in all, of the name handled by the current pass.
        int index=0;
        SpannableString spannableString = new SpannableString(all);
        for(int i=0;i<url.size();i++) {

            // length is the exclusive end offset of the current name, not its size.
            int length=index+url.get(i)[0].length();
            Log.i(TAG,">>>>>i:"+i+">>>>index:"+index+">>>length:"+length);
            URLSpanNoUnderline span = new URLSpanNoUnderline(url.get(i)[1]);
            // With SPAN_EXCLUSIVE_EXCLUSIVE the link does not stretch over characters inserted at
            // either edge of the name.
            spannableString.setSpan(span, index, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // skip the name and the one-character separator that follows it
            index=index+url.get(i)[0].length()+1;
        }
        related_url_ll.setText(spannableString);
        // Without LinkMovementMethod, the URL spans are drawn but do not respond to taps.
        related_url_ll.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Only the coin value is sent, under the "symbol" query parameter, along with the access
     * token. The response body is parsed as GankResponse holding an IntroduceBean.
     */
    private void getData(String coin, String exchange, String symbol) {
        Log.i(TAG,">get_coininfo>>coin:"+coin+">>>ex:"+exchange+">>symbol:"+symbol);
        OkGo.<GankResponse<IntroduceBean>>get("https://exchange.example/index/"+ DATA_URL)
                .params("symbol", coin)
                .params("access_token", HttpsUtils. ACCESS_TOKEN)

                .execute(new NewsCallbackForNoEncry<GankResponse<IntroduceBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<IntroduceBean>> response) {
                        // The result is kept in a field. When data is null, every view keeps the
                        // values set in initData.
                        introduceBean = response.body().data;
                        if(introduceBean!=null){
                            kline_introduce_ct.setDesc(introduceBean.getProfile(), TextView.BufferType.NORMAL);
                            ltl_data.setText(String.valueOf(introduceBean.getTradable_quantity()));
                            zfx_data.setText(String.valueOf(introduceBean.getTotal_quantity()));
                            sz_data.setText("$"+String.valueOf(introduceBean.getMarket_value()));
                            time_data.setText(introduceBean.getTtm_time());
                            ph_data.setText(String.valueOf(introduceBean.getSort()));
                            // Tradable quantity as a percentage of total quantity, computed in
                            // float, e.g. 15 tradable of 20 total gives 75.0. A total of zero does
                            // not throw but yields NaN or Infinity.
                            float per=100*(introduceBean.getTradable_quantity()*1.0f/(introduceBean.getTotal_quantity()*1.0f));
                            Log.i(TAG,">>>>>>per:"+per+">>url:"+introduceBean.getUrl()+">>>global:"+introduceBean.getGlobal_percent()+">>>>turnover:"+introduceBean.getTurnover_rate());
                            // Each ring again receives the value and its remainder to 100, e.g. 75
                            // and 25. Only the percentages change here, so the colours from
                            // initData are kept.
                            List<Float> pers_flow_rate= Arrays.asList(per,100-per);
                            List<Float> pers_market= Arrays.asList(introduceBean.getGlobal_percent(),100-introduceBean.getGlobal_percent());
                            List<Float> pers_turnover= Arrays.asList(introduceBean.getTurnover_rate(),100-introduceBean.getTurnover_rate());
                            flow_rate_fc.setPers(pers_flow_rate);
                            market_per_pc.setPers(pers_market);
                            turnover_rate_pc.setPers(pers_turnover);

                            // The label shows the raw float, so 75 appears as "75.0%".
                            per_flow.setText(String.valueOf(per)+"%");
                            per_market.setText(String.valueOf(introduceBean.getGlobal_percent())+"%");
                            per_turnover.setText(String.valueOf(introduceBean.getTurnover_rate())+"%");

                            // The related-links line is only rebuilt when the server sends a list.
                            // Otherwise it keeps whatever it showed before.
                            if (introduceBean.getUrl()!=null) {
                                setRelatedUrl(introduceBean.getUrl());
                            }
                        }

                    }
                });
    }
}
