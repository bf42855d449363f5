/*
 * Records one exchange's volume entry: the exchanger name, an int rank, the CNY volume as a
 * double, count_time as a long and update_time as text.
 */
package com.brinevex.luncha_android.ui.fragment.second.dataBean;

import java.io.Serializable;

public class MarketVolumeBean implements Serializable {

String exchanger;

int rank;

double vol_cny;
/**
 * The numeric time and the text time are kept separately, and nothing here converts one into the
 * other.
 */
long count_time;
String update_time;

public String getUpdate_time() {
return update_time;
}

public void setUpdate_time(String update_time) {
this.update_time = update_time;
}

public String getExchanger() {
return exchanger;
}

public void setExchanger(String exchanger) {
this.exchanger = exchanger;
}

public int getRank() {
return rank;
}

public void setRank(int rank) {
this.rank = rank;
}

public double getVol_cny() {
return vol_cny;
}

public void setVol_cny(double vol_cny) {
this.vol_cny = vol_cny;
}

public long getCount_time() {
return count_time;
}

public void setCount_time(long count_time) {
this.count_time = count_time;
}

}
