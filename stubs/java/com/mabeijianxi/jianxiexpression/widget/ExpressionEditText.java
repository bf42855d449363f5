// Stand-in for jianxiexpression's ExpressionEditText: an EditText that shows the emoji codes it holds as emoji.
package com.mabeijianxi.jianxiexpression.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mabeijianxi.jianxiexpression.core.ExpressionTransformEngine;

public class ExpressionEditText extends EditText {

    public ExpressionEditText(Context context) {
        this(context, null);
    }

    public ExpressionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ExpressionTransformEngine.transformExoression(getContext(), s, 0, 0, 0);
            }
        });
        ExpressionTransformEngine.transformExoression(context, getText(), 0, 0, 0);
    }
}
