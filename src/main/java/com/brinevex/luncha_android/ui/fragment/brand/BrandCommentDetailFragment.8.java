package com.brinevex.luncha_android.ui.fragment.brand;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.view.PfrTextView;
import com.brinevex.luncha_android.ui.view.SpringScrollView;

import id.zelory.compressor.Compressor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Marks the class as targeting API 23, where storage permissions are granted at runtime.
 */
@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener,View.OnClickListener{
    private static  String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    private boolean isRead_story;
    private boolean isChange_reade_story;
    private boolean save_image_toLocal;
    private PopupWindow shoot_style2_popup;
    private SpringScrollView shoot_content;
    private TextView shoot_date;
    private TextView share_cancel;
    private LinearLayout share_to_wechat;
    private LinearLayout share_to_fridens;
    private LinearLayout share_to_qq;
    private LinearLayout share_to_sina;
    private LinearLayout share_save;
    private Bitmap share_bitmap_style2;
    private String share_title;
    private TextView shoot_title;
    private ExpressionTextView shoot_post_content;
    private ImageView shoot_code_iv;
    private FrameLayout loading_fl,loading_share_fl;
    private TextView loading_share_tv;
    private long start_time;

    public String getBitmapUrl(Bitmap bitmap){
        // Writes into the app's own external files directory under "shoot". Returns the path, or
        // null when the write fails.
        String img_url = _mActivity.getExternalFilesDir("shoot").getPath()+"/"+System.currentTimeMillis()+"kline_preview.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(img_url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i("BrandCommentDetail","生成预览图片成功："+img_url);
            Log.i("BrandCommentDetail",">>截屏生成耗时2"+(System.currentTimeMillis()-start_time));
            return img_url;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        }
        return null;
    }
    public Bitmap createViewBitmap(View v) {
        // Uses the view's current laid-out size, so the view must already be measured; width or
        // height 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap height is the sum of the children's heights, so the image covers the whole
     * scrollable content and not just the visible part. With no children the height is 0, and
     * Bitmap.createBitmap throws for a zero height. RGB_565 takes 2 bytes per pixel: 1080 x 3000
     * is 6,480,000 bytes, against 12,960,000 for ARGB_8888.
     */
    public Bitmap getBitmapByView(SpringScrollView scrollView) {
        long start_time = System.currentTimeMillis();
        int h = 0;
        // 获取scrollView实际高度
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        Log.i("BrandCommentDetail",">>>截屏高度："+h);
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        Log.i("BrandCommentDetail",">>>截屏生成耗时："+(System.currentTimeMillis()-start_time));
        return bitmap;
    }
    class ShareToWeChatTask extends AsyncTask<SpringScrollView,Integer,Bitmap>{
        @Override
        protected Bitmap doInBackground(SpringScrollView... springScrollViews) {
            //实时截屏
            Bitmap bitmap = getBitmapByView(springScrollViews[0]);
            // Capture, PNG write and compression all run off the UI thread here. getBitmapUrl
            // returns null when the write fails.
            Bitmap bitmap_1 = sendCompressPicture(new File(getBitmapUrl(bitmap)));
            return bitmap_1;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The compressed image is cached so later WeChat, Moments, QQ and Weibo shares skip
            // capture and compression.
            share_bitmap_style2 = bitmap;
            sharePhotoToWX(share_bitmap_style2,share_title,false);
            loading_share_fl.setVisibility(View.GONE);
        }
    }
    class SaveShootTask extends AsyncTask<SpringScrollView,Integer,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(SpringScrollView... voids) {
            // Captures the shoot_content field and ignores the view passed to execute.
            Bitmap bitmap =getBitmapByView(shoot_content);
            saveToPhone(bitmap);
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading_share_fl.setVisibility(View.GONE);
            Toast.makeText(_mActivity,"图片保存成功",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 压缩图片大小
     *
     * @param file
     */
    private Bitmap sendCompressPicture(File file) {
        Bitmap bitmap = null;
        try {
            String directory_path = new File(_mActivity.getExternalFilesDir("compress").getPath()).getPath();
            // Output is bounded by 640 x 480 at JPEG quality 50. Returns null on IOException.
            bitmap = new Compressor(_mActivity)
                    .setMaxWidth(640)
                    .setMaxHeight(480)
                    .setQuality(50)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(directory_path)
                    .compressToBitmap(file);
            Log.i("BrandCommentDetail",">>>path:"+Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"\n"+directory_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    private Bitmap decodeSampledBitmapFromBitmap(Bitmap bmp,
                                                 int reqWidth, int reqHeight)throws IOException {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 首先不加载图片，仅获取图片尺寸
        options.inJustDecodeBounds = true;
        // 计算inSampleSize的值
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        // 生成新的图片
        options.inJustDecodeBounds = false;
        Bitmap newImage = bmp;
        Bitmap bitmap=null;
        Matrix m = new Matrix();
        // An identity matrix makes this a same-size copy of bmp; the sample size computed above
        // does not affect it.
        bitmap =  Bitmap.createBitmap(newImage, 0, 0, newImage.getWidth(),
                newImage.getHeight(), m, true);
        return bitmap;
    }
    /**
     *
     * @Decription计算inSampleSize
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within the requested size keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // 实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 选择宽和高中最小的比率作为inSampleSize的值，因为这样保证最终图片的宽和高一定都会大于等于目标的宽和高。
            while (heightRatio / (inSampleSize) >= reqHeight&& widthRatio / (inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    /**
     * 质量压缩方法
     *
     * @param image
     * @return
     */
    public Bitmap compressImage(Bitmap image) {
        long start_time = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means the loop keeps going until the data is at most 1,025,023 bytes.
        // Quality drops in steps of 10 from 100.
        while ( baos.toByteArray().length / 1024 >1000) { // 循环判断如果压缩后图片是否大于1000kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        Log.i("BrandCommentDetail",">>>压缩耗时："+(System.currentTimeMillis()-start_time));
        return bitmap;
    }
    /**
     * 保存到手机
     *
     * @param bitmap
     */
    public String saveToPhone(Bitmap bitmap) {
        // This folder is in shared external storage, which needs WRITE_EXTERNAL_STORAGE.
        File file = new File(Environment.getExternalStorageDirectory(),
                "ShootImage");
        if (!file.exists()) {
            file.mkdir();
        }
        // The millisecond timestamp in the file name keeps one save from overwriting another.
        String img_url = file.getPath()+"/"+System.currentTimeMillis()+"shoot.png";
        long start_time = System.currentTimeMillis();
        try {
            FileOutputStream fos = new FileOutputStream(img_url);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Log.i("BrandCommentDetail","生成预览图片成功："+img_url);
            Log.i("BrandCommentDetail",">>截屏保存生成耗时2："+(System.currentTimeMillis()-start_time));
            // The bitmap is recycled once written, so callers must not draw or share it after this
            // call.
            bitmap.recycle();
            // The media scan broadcast makes the new file show up in the gallery.
            updatePhotoMedia(new File(img_url), _mActivity);
            return img_url;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("BrandCommentDetail","生成预览图片失败："+e);
        }
        return null;
    }

    // 通知图库更新
    private void updatePhotoMedia(File currentFile, Context mContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);// 启动媒体扫描器
        intent.setData(Uri.fromFile(currentFile));
        mContext.sendBroadcast(intent);
    }
    /**
     * 获取存储权限
     */
    public  void verifyStoragePermissionsResult(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission == PackageManager.PERMISSION_GRANTED) {
                isRead_story = true;
            } else {
                isRead_story = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public  void verifyStoragePermissions(Activity activity) {
        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            // requestPermissions only shows the dialog and returns at once. isRead_story keeps the
            // state from before the request, so a first tap without permission saves nothing and
            // the user has to tap again after granting.
            isRead_story = (permission == PackageManager.PERMISSION_GRANTED);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,1);
                // Marks that a permission request was made in this session; request code 1
                // identifies it in the result callback.
                isChange_reade_story = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initShootStyle2(){
        View view = _mActivity.getLayoutInflater().inflate(R.layout.pop_shoot_style2,null,false);
        shoot_style2_popup = new PopupWindow(view);
        shoot_style2_popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        shoot_style2_popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        shoot_style2_popup.setFocusable(true);
        shoot_style2_popup.setTouchable(true);
        shoot_style2_popup.setOutsideTouchable(false);
        // A background drawable lets the popup handle back presses and dismissal on older platform
        // versions.
        shoot_style2_popup.setBackgroundDrawable(new BitmapDrawable());

        shoot_style2_popup.setContentView(view);
        // With clipping off, the popup may extend past the screen edges.
        shoot_style2_popup.setClippingEnabled(false);

        shoot_style2_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts window opacity back to 1 when the popup closes.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        shoot_date = (TextView)view.findViewById(R.id.shoot_date_pf);
        shoot_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
        shoot_title = (TextView)view.findViewById(R.id.shoot_title_pf);
        shoot_post_content = (ExpressionTextView)view.findViewById(R.id.shoot_content_pf);
        // The 800dp cap on the post text also limits the height getBitmapByView has to render.
        shoot_post_content.setMaxHeight(DensityUtil.dip2px(_mActivity,800));
        shoot_content = (SpringScrollView) view.findViewById(R.id.shoot_content_sp);
        shoot_code_iv = (ImageView)view.findViewById(R.id.shoot_code_img);
        loading_share_fl = (FrameLayout)view.findViewById(R.id.loading_fl);
        loading_share_tv = view.findViewById(R.id.loading_tv);
        share_to_wechat =(LinearLayout )view.findViewById(R.id.ll_weixin_pop_share);
        share_to_fridens =(LinearLayout )view.findViewById(R.id.ll_weixin_friends_pop_share);
        share_to_qq =(LinearLayout )view.findViewById(R.id.ll_qq_pop_share);
        share_to_sina =(LinearLayout )view.findViewById(R.id.ll_weibo_pop_share);
        share_save =(LinearLayout )view.findViewById(R.id.ll_save_pop_share);
        share_cancel = (PfrTextView) view.findViewById(R.id.tv_cancle_pop_share);
        DensityUtil.setPingFangRegular(shoot_post_content,_mActivity);
        share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shoot_style2_popup.dismiss();
            }
        });
        share_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyStoragePermissions(_mActivity);
                if (isRead_story){
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在保存");
                    SaveShootTask saveShootTask = new SaveShootTask();
                    // Save and WeChat tasks share SERIAL_EXECUTOR, so a save waits for any share
                    // capture already running.
                    saveShootTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,shoot_content);
                    save_image_toLocal = false;
                }
            }
        });
        share_to_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform weiChat = ShareSDK.getPlatform(Wechat.NAME);
                if (weiChat.isClientValid()){
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    // share_bitmap_style2 is shared by all four share buttons. Once any path has
                    // filled it, later shares reuse the same image, and nothing shown here clears
                    // it.
                    if (share_bitmap_style2 == null){
                        ShareToWeChatTask shareToWeChatTask = new ShareToWeChatTask();
                        // SERIAL_EXECUTOR runs these tasks one at a time, so repeated taps queue
                        // up instead of capturing in parallel.
                        shareToWeChatTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,shoot_content);
                    }else{
                        sharePhotoToWX(share_bitmap_style2,share_title,false);
                    }

                }else {
                    Toast.makeText(_mActivity,"未安装微信",Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_to_fridens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform weiChart = ShareSDK.getPlatform(Wechat.NAME);
                if (weiChart.isClientValid()) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    if (share_bitmap_style2 == null){
                        // Unlike the WeChat button, this capture, PNG write and compression run on
                        // the UI thread before sharing.
                        share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                    }
                    sharePhotoToWX(share_bitmap_style2,share_title,true);
                } else {
                    Toast.makeText(_mActivity,"你未安装微信",Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_to_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform qzone = ShareSDK.getPlatform(QQ.NAME);
                if (qzone.isClientValid()) {
                    loading_share_fl.setVisibility(View.VISIBLE);
                    loading_share_tv.setText("正在分享");
                    if (share_bitmap_style2 == null){
                        share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                    }
                    shareToQQ(share_bitmap_style2,share_title);
                } else {
                    Toast.makeText(_mActivity,"你未安装该应用",Toast.LENGTH_SHORT).show();
                }
            }
        });
        share_to_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long start_time = System.currentTimeMillis();
                loading_share_fl.setVisibility(View.VISIBLE);
                loading_share_tv.setText("正在分享");
                if (share_bitmap_style2 == null){
                    share_bitmap_style2 = sendCompressPicture(new File(getBitmapUrl(getBitmapByView(shoot_content))));
                }
                shareToWeibo(share_bitmap_style2,share_title);
                Log.i("BrandCommentDetail",">sina>>分享耗时:"+(System.currentTimeMillis()-start_time));
            }
        });
    }
}
