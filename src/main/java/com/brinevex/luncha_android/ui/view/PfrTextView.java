/*
 * TextView that applies the application's shared regular typeface in each of its three
 * constructors, so text shows in that face whether the view is built in code or inflated from XML.
 */
package com.brinevex.luncha_android.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinevex.luncha_android.MyApplication;

public class PfrTextView extends TextView {

    private Context mContext = null;
    Typeface texttypeface = null;

    public PfrTextView(Context context) {
        super(context);
        if (mContext == null)
            mContext = context;
        if (texttypeface == null)
            texttypeface = MyApplication.Typeface_Ping_fang_regular;
        // The typeface is read only once, when the view is constructed, so the application field
        // must be set before these views are created; later changes to it don't reach views that
        // already exist.
        setTypeface(texttypeface);
    }

    public PfrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (mContext == null)
            mContext = context;
        if (texttypeface == null)
            texttypeface = MyApplication.Typeface_Ping_fang_regular;
        setTypeface(texttypeface);
    }

    public PfrTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (mContext == null)
            mContext = context;
        if (texttypeface == null)
            texttypeface = MyApplication.Typeface_Ping_fang_regular;
        setTypeface(texttypeface);
    }

}
