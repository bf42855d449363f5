/*
 * Builds its two children in code: the text view, limited to COLLAPSED_LINES, and a toggle view
 * hidden at first. setDesc resets to the collapsed state and later decides whether the toggle
 * shows. A click flips expanded and swaps both the line limit and the label.
 */
package com.brinevex.luncha_android.ui.fragment.second.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text shown in at most four lines, with a "展开"/"收起" toggle when it is longer.
 */
public class CollapsibleTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 4;
    private final TextView descView;
    private final TextView toggleView;
    /**
     * False means collapsed; setDesc and the click both keep maxLines and the label in step with
     * it.
     */
    private boolean expanded;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setTextColor(0xFF666666);
        descView.setLineSpacing(0, 1.2f);
        descView.setMaxLines(COLLAPSED_LINES);
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        toggleView.setTextColor(0xFF3B8FE8);
        toggleView.setGravity(Gravity.END);
        toggleView.setText("展开");
        // Stays hidden until setDesc's check finds more than four lines.
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                descView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                toggleView.setText(expanded ? "收起" : "展开");
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDesc(CharSequence desc, TextView.BufferType bufferType) {
        expanded = false;
        descView.setMaxLines(COLLAPSED_LINES);
        descView.setText(desc, bufferType);
        toggleView.setText("展开");
        // getLineCount needs a finished layout, so the check is posted to the view's queue instead
        // of running right after setText.
        descView.post(new Runnable() {
            @Override
            public void run() {
                toggleView.setVisibility(descView.getLineCount() > COLLAPSED_LINES ? VISIBLE : GONE);
            }
        });
    }
}
