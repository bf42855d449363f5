// Stand-in for jianxiexpression's ExpressionGridFragment: one page of the emoji panel (recent codes, then all), built in code.
package com.mabeijianxi.jianxiexpression;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mabeijianxi.jianxiexpression.core.ExpressionCache;
import com.mabeijianxi.jianxiexpression.core.ExpressionTransformEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExpressionGridFragment extends Fragment {
    private static final String DELETE = "⌫";

    public interface ExpressionClickListener {
        void expressionClick(String str);
    }

    public interface ExpressionDeleteClickListener {
        void expressionDeleteClick(View v);
    }

    private final List<String> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setBackgroundColor(Color.rgb(245, 245, 245));
        fillItems();
        adapter = new ArrayAdapter<String>(getContext(), 0, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView tv = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(24);
                tv.setMinHeight((int) (44 * parent.getResources().getDisplayMetrics().density));
                String code = getItem(position);
                // Each cell shows the code's Unicode emoji as plain text in this stub, whereas the
                // jianxiexpression library shows its own expression images.
                tv.setText(DELETE.equals(code) ? code : ExpressionTransformEngine.emojiOf(code));
                tv.setContentDescription(code);
                return tv;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = items.get(position);
                if (code.isEmpty()) {
                    return;
                }
                if (DELETE.equals(code)) {
                    if (getActivity() instanceof ExpressionDeleteClickListener) {
                        ((ExpressionDeleteClickListener) getActivity()).expressionDeleteClick(view);
                    }
                    return;
                }
                ExpressionCache.addRecent(code);
                if (getActivity() instanceof ExpressionClickListener) {
                    ((ExpressionClickListener) getActivity()).expressionClick(code);
                }
                fillItems();
                adapter.notifyDataSetChanged();
            }
        });
        return grid;
    }

    /** The recent codes fill the first row (up to 7, blanks after them), then every code, then the delete key. */
    private void fillItems() {
        items.clear();
        String[] recent = ExpressionCache.getRecentExpression();
        for (int i = 0; recent != null && i < recent.length && items.size() < 7; i++) {
            if (recent[i] != null && ExpressionTransformEngine.emojiOf(recent[i]) != null) {
                items.add(recent[i]);
            }
        }
        while (items.size() % 7 != 0) {
            items.add("");
        }
        items.addAll(Arrays.asList(ExpressionTransformEngine.CODES));
        items.add(DELETE);
    }
}
