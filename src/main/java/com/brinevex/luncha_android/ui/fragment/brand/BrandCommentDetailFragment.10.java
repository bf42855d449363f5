package com.brinevex.luncha_android.ui.fragment.brand;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallbackForNoEncry;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.GoldBean;
import com.brinevex.luncha_android.ui.fragment.msg.SeeBigPicFragment;
import com.brinevex.luncha_android.ui.view.SpringScrollView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class BrandCommentDetailFragment extends BaseBackFragment implements NestedScrollView.OnScrollChangeListener, View.OnClickListener {


    ViewGroup bannerContainer;
    private FrameLayout loading_share_fl;
    private SpringScrollView shoot_content;


    private Bitmap share_bitmap_style2;
    private String share_title;
    String posId;
    BannerView bv;



    /**
     * 分享成功回调
     */
    private static void shareCallBack(String moodel, int id, String platform) {

        // The share result is posted with no cache, so every share sends a request. The response
        // is ignored on success.
        OkGo.<GankResponse<GoldBean>>post("https://api.app.example/Share/callback")
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("user_id", MainActivity.USER_ID)
                .params("model", moodel)
                .params("record_id", id)
                .params("platform", platform)
                .execute(new NewsCallbackForNoEncry<GankResponse<GoldBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<GoldBean>> response) {
                    }

                    @Override
                    public void onError(Response<GankResponse<GoldBean>> response) {
                        super.onError(response);
                    }
                });

    }

    // 复用已有的广告条，广告位变化时重新创建
    private BannerView getBanner() {
        String posId = "YOUR_BANNER_POS_ID";
        BannerView banner;
        if (this.bv != null && this.posId.equals(posId)) {
            banner = this.bv;
        } else {
            // The old banner is taken out of the container before it is destroyed, so the
            // container never holds more than one banner.
            if (this.bv != null) {
                bannerContainer.removeView(this.bv);
                this.bv.destroy();
            }
            this.posId = posId;
            this.bv = new BannerView(_mActivity, ADSize.BANNER, "YOUR_GDT_APP_ID", posId);
            this.bv.setRefresh(30);
            this.bv.setADListener(new AbstractBannerADListener() {
                @Override
                public void onNoAD(AdError error) {
                    Log.i("AD_DEMO", String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                            error.getErrorCode(), error.getErrorMsg()));
                }

                @Override
                public void onADReceiv() {
                    Log.i("AD_DEMO", "ONBannerReceive");
                }
            });
            bannerContainer.addView(this.bv);
            banner = this.bv;
        }
        return banner;
    }

    /**
     * This removes every child of bannerContainer, not only the banner. Clearing bv makes the next
     * getBanner() build a new one.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    class ShareToWeChatTask extends AsyncTask<SpringScrollView, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(SpringScrollView... params) {
            // Runs off the UI thread: the view is drawn to a bitmap, saved to a file, and the file
            // is compressed into the bitmap that gets shared.
            return sendCompressPicture(new File(getBitmapUrl(getBitmapByView(params[0]))));

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the UI thread, so the share and the hiding of the loading
            // overlay happen there. The bitmap is kept in share_bitmap_style2.
            share_bitmap_style2 = bitmap;
            sharePhotoToWX(bitmap, share_title, false);
            loading_share_fl.setVisibility(View.GONE);
        }
    }

    class SaveShootTask extends AsyncTask<SpringScrollView, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(SpringScrollView... params) {
            // Captures the shoot_content field rather than params. The "ok" result only signals
            // that saving finished.
            saveToPhone(getBitmapByView(shoot_content));
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading_share_fl.setVisibility(View.GONE);
            Toast.makeText(_mActivity, "图片保存成功", Toast.LENGTH_SHORT).show();
        }
    }


    // 页码选择列表
    class PageAdapter extends BaseAdapter {

        private Context context;
        private List<String> data;
        private LayoutInflater layoutInflater;
        /**
         * Starts at 0, so the first page is shown as selected before any click.
         */
        private int choice_index;

        public PageAdapter(Context context) {
            this.data = new ArrayList<>();
            this.context = context;
            layoutInflater = LayoutInflater.from(this.context);

        }

        /**
         * The list is kept as given, not copied. A null list would fail in getCount().
         */
        public void setData(List<String> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        public void setChoice_index(int choice_index) {
            this.choice_index = choice_index;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so listeners never carry over from another
            // position.
            View view = layoutInflater.inflate(R.layout.popup_page_item, null, false);
            final TextView index = (TextView) view.findViewById(R.id.popup_page_item_index_tv);
            DensityUtil.setPingFangRegular(index, context);
            index.setText(data.get(position));
            index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position counts from 0, so position 0 shows "选择1页".
                    Toast.makeText(context, "选择" + (position + 1) + "页", Toast.LENGTH_SHORT).show();
                    index.setBackgroundResource(R.color.orange);
                    setChoice_index(position);
                }
            });

            if (choice_index == position) {
                index.setBackgroundResource(R.color.orange);
                index.setTextColor(Color.WHITE);
            } else {
                // 未选中：橙字白底
                index.setBackgroundColor(Color.WHITE);
                index.setTextColor(context.getResources().getColor(R.color.orange));
            }

            return view;
        }
    }

    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }


        //与js交互时用到的方法，在js里直接调用的
        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            // 打开大图页面
            Log.i("LOG", "image=" + img);
            start(SeeBigPicFragment.newInstance(img));
        }
    }


}
