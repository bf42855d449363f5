/*
 * ViewPager adapter for full-screen picture browsing: each page is a new ImageView that Glide
 * fills from the URL of the matching SeeBigPicBean. The optional PicLoadStateListener gets a start
 * call as each page is created and a success or failure call when that page's load ends. Because
 * ViewPager also builds neighbouring pages, these calls can come from pages that are not on
 * screen. destroyItem removes the view, so a page is built again when it returns.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * 大图浏览的ViewPager适配器，每页一张图片，加载状态通过PicLoadStateListener回调
 */
public class MyImageAdapter extends PagerAdapter {

    /**
     * The caller's list is held as given; count and URLs are read from it on each call.
     */
    private final ArrayList<SeeBigPicBean> imageUrls;
    private final Activity activity;
    private PicLoadStateListener picLoadStateListener;

    public interface PicLoadStateListener {
        void onStartLoad();

        void onLoadPicFail();

        void onLoadSucceed();
    }

    public MyImageAdapter(ArrayList<SeeBigPicBean> imageUrls, Activity activity) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }

    public void setPicLoadStateListener(PicLoadStateListener picLoadStateListener) {
        this.picLoadStateListener = picLoadStateListener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the ImageView itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (picLoadStateListener != null) {
            // Fires before the request starts, once for each page created.
            picLoadStateListener.onStartLoad();
        }
        Glide.with(activity).load(imageUrls.get(position).getImgUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (picLoadStateListener != null) {
                    picLoadStateListener.onLoadPicFail();
                }
                // Returning false lets Glide continue with its normal handling of the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (picLoadStateListener != null) {
                    picLoadStateListener.onLoadSucceed();
                }
                return false;
            }
        }).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
