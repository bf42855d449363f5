// Stand-in for jianxiexpression's ExpressionTextView: a TextView that shows emoji codes as emoji.
package com.mabeijianxi.jianxiexpression.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mabeijianxi.jianxiexpression.core.ExpressionTransformEngine;

public class ExpressionTextView extends TextView {

    public ExpressionTextView(Context context) {
        super(context);
    }

    public ExpressionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null || text.toString().indexOf('[') < 0) {
            super.setText(text, type);
            return;
        }
        SpannableString s = new SpannableString(text);
        ExpressionTransformEngine.transformExoression(getContext(), s, 0, 0, 0);
        super.setText(s, type == BufferType.NORMAL ? BufferType.SPANNABLE : type);
    }
}
