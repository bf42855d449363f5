package com.brinevex.luncha_android.kchartlib.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The chart with its loading state, the history/refresh hooks and the sub chart's label
 * (socket_model_tv), which the page makes the switch of the sub indicator.
 */
public class KChartView extends BaseKChartView {

    public interface KChartRefreshListener {
        void onLoadMoreBegin(KChartView chart);

        void onLoadingHistory(KChartView chart);

        void onLoadingNew(KChartView chart);
    }

    public TextView socket_model_tv;
    private final ProgressBar progressBar;
    private KChartRefreshListener refreshListener;
    private boolean loadingHistory;

    public KChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        socket_model_tv = new TextView(context);
        socket_model_tv.setText("成交量");
        socket_model_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        socket_model_tv.setTextColor(0xFF3B8FE8);
        socket_model_tv.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        addView(socket_model_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = socket_model_tv.getMeasuredHeight();
        int y = (int) (mSubLegendTop + (mLegendHeight - height) / 2);
        socket_model_tv.layout(0, y, socket_model_tv.getMeasuredWidth(), y + height);
    }

    @Override
    protected float subLegendStart() {
        return socket_model_tv.getRight() + 4 * density;
    }

    public void setRefreshListener(KChartRefreshListener listener) {
        refreshListener = listener;
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    /** New data is in: hide the loading state and show the newest candles. */
    public void refreshEnd() {
        progressBar.setVisibility(GONE);
        scrollToNewest();
    }

    public void startLoadingHistory() {
        loadingHistory = true;
    }

    public void completeLoadingHistory() {
        loadingHistory = false;
        rearmLeftSide();
        invalidate();
    }

    public void failLoadingHistory() {
        loadingHistory = false;
        rearmLeftSide();
    }

    /** The USD to CNY rate for the crosshair's price. */
    public void setKline_pair(float usdCny) {
        kline_pair = usdCny;
        invalidate();
    }

    /** 0: minute candles (time labels), 1: day candles (date labels). */
    public void setDate_type(int type) {
        date_type = type;
    }

    /** Redraws the axis labels after a change of date type. */
    public void addOtherDraw() {
        invalidate();
    }

    @Override
    protected void onLeftSide() {
        if (!loadingHistory && refreshListener != null) {
            refreshListener.onLoadMoreBegin(this);
            refreshListener.onLoadingHistory(this);
        }
    }

    @Override
    protected void onRightSide() {
        if (refreshListener != null) {
            refreshListener.onLoadingNew(this);
        }
    }
}
