/*
 * Glide transformation that center-crops a bitmap to the target size, then paints it into a
 * rounded rectangle with a fixed pixel radius. transform builds the image. updateDiskCacheKey,
 * equals and hashCode all depend only on the class ID and the radius. As a result, Glide treats
 * instances with equal radii as the same transformation and caches their output under one key.
 */
package com.brinevex.luncha_android.ui.fragment.msg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide图片变换：居中裁剪后切圆角（radius为像素）
 */
public class GlideRoundTransform extends BitmapTransformation {

    private static final String ID = "com.brinevex.luncha_android.ui.fragment.msg.GlideRoundTransform";
    /**
     * Encoded once as UTF-8, so every cache-key update feeds the same bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;

    /**
     * The Context is not stored. Only radius affects the output and the cache identity.
     */
    public GlideRoundTransform(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // A pool bitmap sized to the cropped source lets Glide reuse memory. ARGB_8888 with
        // setHasAlpha keeps the cut corners transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP would stretch edge pixels, but the rectangle matches the bitmap exactly, so
        // nothing outside it is sampled.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius goes in as four big-endian bytes (8 becomes 00 00 00 08), so different radii
        // give different disk cache keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // Uses the same inputs as equals, so equal instances hash alike.
        return ID.hashCode() * 31 + radius;
    }
}
