package com.brinevex.luncha_android.ui.fragment.second.datautil;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.brinevex.luncha_android.ui.fragment.second.SecondTabFragmentChild;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart's candles, oldest first. setDatas keeps the caller's list itself (not a copy), so the
 * page's list sees the candles added here. Every change recomputes the indicators, records the
 * oldest candle's time in SecondTabFragmentChild.start_time (the "since" of the history request)
 * and tells the chart.
 */
public class KChartAdapter {

    private List<KLineEntity> datas = new ArrayList<>();
    private final DataSetObservable observable = new DataSetObservable();

    public int getCount() {
        return datas.size();
    }

    public KLineEntity getItem(int position) {
        return datas.get(position);
    }

    public void setDatas(List<KLineEntity> data) {
        datas = data;
        notifyDataSetChanged();
    }

    /**
     * Adds a candle newer than all others.
     */
    public void addHeaderData(KLineEntity entity) {
        datas.add(entity);
        notifyDataSetChanged();
    }

    /**
     * Puts older candles (oldest first) before the loaded ones, skipping any not older than them.
     */
    public void addFooterData(List<KLineEntity> list) {
        List<KLineEntity> older = new ArrayList<>();
        for (KLineEntity entity : list) {
            if (datas.isEmpty() || entity.getLongDate() < datas.get(0).getLongDate()) {
                older.add(entity);
            }
        }
        datas.addAll(0, older);
        notifyDataSetChanged();
    }

    /**
     * Replaces the newest candle with a fresher state of it.
     */
    public void setLastItem(KLineEntity entity) {
        if (datas.isEmpty()) {
            datas.add(entity);
        } else {
            datas.set(datas.size() - 1, entity);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        DataRequest.calculate(datas);
        if (!datas.isEmpty()) {
            SecondTabFragmentChild.start_time = datas.get(0).getLongDate();
        }
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
