/*
 * Serializable holder for the gold, score, login_series, sign_today and gold-receive values plus a
 * server timestamp, as in the sample above the fields, each with a getter and setter.
 */
package com.brinevex.luncha_android.ui.fragment.first.dataBean;

import java.io.Serializable;

public class GoldBean implements Serializable {

    /**
     * gold : 10
     * score : 0
     * login_series : 1
     * sign_today : 0
     * gold_receive_num:5
     * gold_receive_status:1
     * gold_receive_time:1528320000
     * server_timestamp : 1528185685
     */

    float gold;
    int score;
    int login_series;
    int sign_today;
    /**
     * A float although the sample value is whole; two setters write to it.
     */
    float gold_receive_num;
    int gold_receive_status;
    /**
     * Both time fields are long and are returned unchanged; nothing here converts or compares
     * them.
     */
    long server_timestamp;
    long gold_receive_time;

    /**
     * Float overload. The int overload below stores into the same field after widening, so 5
     * becomes 5.0f. A call with an int literal such as 5 picks the int overload.
     */
    public void setGold_receive_num(float gold_receive_num) {
        this.gold_receive_num = gold_receive_num;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

    public float getGold_receive_num() {
        return gold_receive_num;
    }

    public void setGold_receive_num(int gold_receive_num) {
        this.gold_receive_num = gold_receive_num;
    }

    public int getSign_today() {
        return sign_today;
    }

    public void setSign_today(int sign_today) {
        this.sign_today = sign_today;
    }

    public int getLogin_series() {
        return login_series;
    }

    public void setLogin_series(int login_series) {
        this.login_series = login_series;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getGold() {
        return gold;
    }

    public void setGold(float gold) {
        this.gold = gold;
    }

    public int getGold_receive_status() {
        return gold_receive_status;
    }

    public void setGold_receive_status(int gold_receive_status) {
        this.gold_receive_status = gold_receive_status;
    }

    public long getGold_receive_time() {
        return gold_receive_time;
    }

    public void setGold_receive_time(long gold_receive_time) {
        this.gold_receive_time = gold_receive_time;
    }
}
