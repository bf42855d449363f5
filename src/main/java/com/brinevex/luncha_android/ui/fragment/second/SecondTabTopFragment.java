/*
 * Inflates a header layout holding two rows of five text views each and gives every one of the ten
 * views a PingFang Regular typeface through DensityUtil. No text is set on them here; intView runs
 * from onCreateView, and the field references are kept after that.
 */
package com.brinevex.luncha_android.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;

import me.yokeyword.fragmentation.SupportFragment;

public class SecondTabTopFragment extends SupportFragment {

    /**
     * Two rows hold the same five fields, matched by the 1 and 2 suffixes to the hot_1 and hot_2
     * ids in the layout.
     */
    private TextView tv_bit1;
    private TextView tv_change1;
    private TextView tv_priace1;
    private TextView tv_roundom1;
    private TextView tv_turnover1;
    private TextView tv_bit2;
    private TextView tv_change2;
    private TextView tv_priace2;
    private TextView tv_roundom2;
    private TextView tv_turnover2;


    /**
     * The argument Bundle is empty, since this fragment takes no parameters.
     */
    public static SecondTabTopFragment newInstance() {
        Bundle args = new Bundle();
        SecondTabTopFragment secondTabTopFragment = new SecondTabTopFragment();
        secondTabTopFragment.setArguments(args);
        return secondTabTopFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_tab_top, container, false);
        intView(view);


        return view;
    }

    /**
     * Each view must first be found by its id in the inflated layout; then the typeface is applied
     * to all ten, so a missing id would give null to DensityUtil.
     */
    private void intView(View view) {
         tv_bit1 = (TextView) view.findViewById(R.id.tab_one_hot_1_name_tv_secondtab);
         tv_change1 = (TextView) view.findViewById(R.id.tab_one_hot_1_change_tv_secondtab);
         tv_priace1 = (TextView) view.findViewById(R.id.tab_one_hot_1_price_tv_secondtab);
         tv_roundom1 = (TextView) view.findViewById(R.id.tab_one_hot_1_and_tv_secondtab);
         tv_turnover1 = (TextView) view.findViewById(R.id.tab_one_hot_1_count_tv_secondtab);
         tv_bit2 = (TextView) view.findViewById(R.id.tab_one_hot_2_name_tv_secondtab);
         tv_change2 = (TextView) view.findViewById(R.id.tab_one_hot_2_change_tv_secondtab);
         tv_priace2 = (TextView) view.findViewById(R.id.tab_one_hot_2_price_tv_secondtab);
         tv_roundom2 = (TextView) view.findViewById(R.id.tab_one_hot_2_and_tv_secondtab);
         tv_turnover2 = (TextView) view.findViewById(R.id.tab_one_hot_2_count_tv_secondtab);
        // Each call gets the fragment's context, as used by DensityUtil to set the PingFang
        // Regular font.
        DensityUtil.setPingFangRegular(tv_bit1,getContext());
        DensityUtil.setPingFangRegular(tv_change1,getContext());
        DensityUtil.setPingFangRegular(tv_priace1,getContext());
        DensityUtil.setPingFangRegular(tv_roundom1,getContext());
        DensityUtil.setPingFangRegular(tv_turnover1,getContext());
        DensityUtil.setPingFangRegular(tv_bit2,getContext());
        DensityUtil.setPingFangRegular(tv_change2,getContext());
        DensityUtil.setPingFangRegular(tv_priace2,getContext());
        DensityUtil.setPingFangRegular(tv_roundom2,getContext());
        DensityUtil.setPingFangRegular(tv_turnover2,getContext());
    }
}
