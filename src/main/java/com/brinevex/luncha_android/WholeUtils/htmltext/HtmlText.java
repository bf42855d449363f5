/*
 * Renders an HTML string into a TextView with Html.fromHtml. Images come through a pluggable
 * loader, and images and links can be made clickable. Call from first, then optionally
 * setImageLoader and setOnTagClickListener, and last into. Each <img> gets an ImageDrawable
 * placeholder sized from the loader's default drawable. When the loader answers, that drawable
 * swaps its content and bounds and the TextView's text is reset. With a listener set, each image
 * range gets a clickable span, and each URLSpan is replaced by one that reports its URL.
 */
package com.brinevex.luncha_android.WholeUtils.htmltext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 把HTML正文显示到TextView：图片通过HtmlImageLoader加载，图片和链接的点击交给OnTagClickListener
 * （TextView需设置LinkMovementMethod才能响应点击）
 */
public class HtmlText {

    private final String source;
    private HtmlImageLoader imageLoader;
    private OnTagClickListener onTagClickListener;

    private HtmlText(String source) {
        this.source = source;
    }

    public static HtmlText from(String source) {
        return new HtmlText(source);
    }

    public HtmlText setImageLoader(HtmlImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public HtmlText setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
        return this;
    }

    /**
     * @param width 图片最大宽度，<=0时用加载器的getMaxWidth
     */
    public void into(final TextView textView, int width) {
        // Width priority: the argument if it is positive, else the loader's maximum width. With no
        // loader it is 0, which ImageDrawable.show treats as no limit.
        int maxWidth = width > 0 ? width : (imageLoader != null ? imageLoader.getMaxWidth() : 0);
        // Without a loader no ImageGetter is passed, so Html.fromHtml handles images on its own.
        Html.ImageGetter imageGetter = imageLoader == null ? null : new LoaderImageGetter(textView, maxWidth);
        Spanned spanned = Html.fromHtml(source == null ? "" : source, imageGetter, null);
        // The result is copied into a mutable builder because spans are added and removed below.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        if (onTagClickListener != null) {
            ImageSpan[] imageSpans = text.getSpans(0, text.length(), ImageSpan.class);
            // All image sources are collected first, so each click receives the whole list along
            // with its own position in it.
            final List<String> imageUrls = new ArrayList<>();
            for (ImageSpan imageSpan : imageSpans) {
                imageUrls.add(imageSpan.getSource());
            }
            for (int i = 0; i < imageSpans.length; i++) {
                final int position = i;
                // The ImageSpan stays in place. The clickable span covers the same range so that
                // LinkMovementMethod can deliver taps.
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onTagClickListener.onImageClick(widget.getContext(), imageUrls, position);
                    }
                }, text.getSpanStart(imageSpans[i]), text.getSpanEnd(imageSpans[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(urlSpan);
                int end = text.getSpanEnd(urlSpan);
                // The original URLSpan is removed, so only the listener's span handles taps on
                // this range. Its start and end are read before the removal.
                text.removeSpan(urlSpan);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        onTagClickListener.onLinkClick(widget.getContext(), urlSpan.getURL());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }

    /**
     * ImageGetter bound to one TextView. It returns a placeholder at once, as fromHtml needs, and
     * fills it in when the loader answers.
     */
    private class LoaderImageGetter implements Html.ImageGetter {
        private final TextView textView;
        private final int maxWidth;

        LoaderImageGetter(TextView textView, int maxWidth) {
            this.textView = textView;
            this.maxWidth = maxWidth;
        }

        @Override
        public Drawable getDrawable(String url) {
            final ImageDrawable drawable = new ImageDrawable();
            // The placeholder is never scaled up, since fitWidth is false here. It is only shrunk
            // to maxWidth.
            drawable.show(imageLoader.getDefaultDrawable(), maxWidth, false);
            imageLoader.loadImage(url, new HtmlImageLoader.Callback() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    // The same drawable object sits in the ImageSpan, so changing its content
                    // updates the text even after into has returned.
                    drawable.show(new BitmapDrawable(textView.getResources(), bitmap), maxWidth, imageLoader.fitWidth());
                    refresh();
                }

                @Override
                public void onLoadFailed() {
                    drawable.show(imageLoader.getErrorDrawable(), maxWidth, false);
                    refresh();
                }
            });
            return drawable;
        }

        // 图片尺寸变化后重新设置文本，让TextView重新排版
        private void refresh() {
            // Must run on the main thread, because it calls setText. The loader therefore has to
            // deliver its callbacks there.
            textView.setText(textView.getText());
        }
    }

    /**
     * ImageSpan持有的占位Drawable，图片加载完成后替换内容和尺寸
     */
    private static class ImageDrawable extends Drawable {
        /**
         * The drawable painted in place of this one. When it is null, nothing is drawn.
         */
        private Drawable inner;

        void show(Drawable drawable, int maxWidth, boolean fitWidth) {
            inner = drawable;
            if (drawable == null) {
                // A null drawable collapses the span to zero size.
                setBounds(0, 0, 0, 0);
                return;
            }
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // A drawable with no intrinsic size, such as a ColorDrawable, falls back to maxWidth,
            // or to 100 px, at a 2:1 ratio. Example: with no maxWidth the size is 100 x 50.
            if (w <= 0 || h <= 0) {
                w = maxWidth > 0 ? maxWidth : 100;
                h = w / 2;
            }
            // Example with maxWidth 600: a 1200 x 800 bitmap becomes 600 x 400. A 300 x 200 bitmap
            // stays as it is unless fitWidth is set, which scales it up to 600 x 400. The long
            // cast keeps h * maxWidth from overflowing int.
            if (maxWidth > 0 && (fitWidth || w > maxWidth)) {
                h = (int) ((long) h * maxWidth / w);
                w = maxWidth;
            }
            drawable.setBounds(0, 0, w, h);
            // ImageSpan measures the bounds of this wrapper, so the wrapper and the inner drawable
            // get the same size.
            setBounds(0, 0, w, h);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (inner != null) {
                inner.draw(canvas);
            }
        }

        /**
         * Alpha and color filters are ignored. The inner drawable is drawn as it is.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
