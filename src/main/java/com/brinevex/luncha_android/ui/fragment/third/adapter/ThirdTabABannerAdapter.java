/*
 * Shows a list of AdvertListBean entries as ranked cards. Each card gets a "TOP n" label from its
 * position, a picture loaded by Glide with rounded corners, and a title. setData only stores the
 * list. onCreateViewHolder inflates one layout and VH sets fonts once, then onBindViewHolder fills
 * each card. Taps on the head icon and on the whole card go to the ItemClickListener with
 * HEAD_ICON or BBS_CONTENT. CenterCropRoundCornerTransform, passed to Glide through
 * RequestOptions, center-crops the bitmap to the target size and then redraws it inside a rounded
 * rectangle.
 */
package com.brinevex.luncha_android.ui.fragment.third.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.AdvertListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 轮播图-adapter
 */
public class ThirdTabABannerAdapter extends RecyclerView.Adapter<ThirdTabABannerAdapter.VH> {


    /**
     * Type codes sent as the second argument of onItemClickListener: HEAD_ICON for the head image,
     * BBS_CONTENT for the rest of the card.
     */
    public static final int HEAD_ICON=1;
    public static final int BBS_CONTENT=2;

    public static final int BBS_MODEL=3;
    public static final int SUP_ICON=4;
    public static final int COMMIT_ICON=5;

    private List<AdvertListBean> data=new ArrayList<>();

    private RvItemOnClickInterface rvItemOnClickInterface;

    public interface RvItemOnClickInterface{
        void RvItemOnClickListener(int type, int position);
    }

    /**
     * Stores the caller's list without notifying the RecyclerView, so the caller must set it
     * before attaching the adapter or call a notify method afterwards.
     */
    public void setData(List<AdvertListBean> data) {
            this.data = data;
    }

    private LayoutInflater layoutInflater;
    private Context context;


    /**
     * Keeps the context for Glide, for the corner-radius dimension and for the fonts that VH
     * applies.
     */
    public ThirdTabABannerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context=context;

    }


    public void setRvItemOnClickInterface(RvItemOnClickInterface rvItemOnClickInterface) {
        this.rvItemOnClickInterface = rvItemOnClickInterface;
    }

    @Override
    public ThirdTabABannerAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.fragment_third_tab_banner_item, parent, false);
        VH vh = new VH(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ThirdTabABannerAdapter.VH holder, final int position) {

        final int positions = holder.getAdapterPosition();
        AdvertListBean topHotBean=data.get(positions);


        // Ranks count from one: position 0 shows "TOP 1" and position 4 shows "TOP 5".
        holder.tv_number.setText("TOP "+(position+1));


        //图片圆角
        RequestOptions requestOptions  = new RequestOptions()
                .error(R.drawable.load_default_pic)
                .placeholder(R.drawable.load_default_pic);
        // The radius is the x10 dimension converted to whole pixels; Glide runs this
        // transformation on the decoded bitmap, so cropping and rounding happen before the image
        // reaches main_img.
        requestOptions.transform(new CenterCropRoundCornerTransform(context.getResources().getDimensionPixelOffset(R.dimen.x10)));

        // The same drawable serves as the placeholder while the image loads and as the image shown
        // if getPicture fails to load.
        Glide.with(context).load(topHotBean.getPicture()).apply(requestOptions).into(holder.main_img);

        holder.title.setText(topHotBean.getTitle());

        // Listeners capture the bind-time position and check itemClickListener for null, so taps
        // before setOnItemClickListener do nothing.
        holder.head_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)
                {
                    itemClickListener.onItemClickListener(position,HEAD_ICON);
                }
            }
        });
        // itemView is the whole card, so taps that the head icon does not handle report
        // BBS_CONTENT.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)
                {
                    itemClickListener.onItemClickListener(position,BBS_CONTENT);
                }
            }
        });

    }



    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Package-private listener, set through setOnItemClickListener and null until then.
     */
    ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener=itemClickListener;
    }

    public interface ItemClickListener{
        void onItemClickListener(int position,int type);
    }

    /**
     * Non-static inner class so it can read the adapter's context when applying fonts; fonts are
     * set once per holder, not on each bind.
     */
    public class VH extends RecyclerView.ViewHolder{
        public ImageView main_img;
        public ImageView head_icon;
        public TextView user_name;
        public TextView user_lv;
        public TextView title;
        private TextView tv_number;
        private TextView tv_identity;
        private ImageView iv_star;


        public VH(View itemView) {
            super(itemView);

            iv_star=itemView.findViewById(R.id.iv_star_third_tab_banner_item);

            main_img=(ImageView)itemView.findViewById(R.id.third_tab_banner_item_img_iv);
            head_icon=(ImageView)itemView.findViewById(R.id.third_tab_banner_item_head_iv);
            user_name=(TextView)itemView.findViewById(R.id.third_tab_banner_item_name_tv);
            user_lv=(TextView) itemView.findViewById(R.id.third_tab_banner_item_lv_tv);
            title=(TextView) itemView.findViewById(R.id.third_tab_banner_item_title_tv);

            tv_number=itemView.findViewById(R.id.tv_num_tab_banner);
            tv_identity=itemView.findViewById(R.id.tv_identity_item_third_tab_banner);

            DensityUtil.setPingFangMedium(user_name,context);
            DensityUtil.setPingFangRegular(user_lv,context);
            DensityUtil.setPingFangMedium(title,context);
            DensityUtil.setPingFangRegular(tv_identity,context);
            DensityUtil.setPingFangBold(tv_number,context);

        }
    }



    /**
     * 创建class 用于图片圆角 图片填充 使用
     */
    public class CenterCropRoundCornerTransform extends CenterCrop {
        /**
         * Corner radius in pixels, used as both the x and the y radius of every corner.
         */
        private int radius = 0;

        /**
         * 构造器
         *
         * @param radius 需要设置的半径
         */
        public CenterCropRoundCornerTransform(int radius) {
            this.radius = radius;
        }

        /**
         * Glide calls this with the target size; CenterCrop first scales and crops toTransform to
         * outWidth by outHeight, so roundCrop only has to cut the corners.
         */
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
            return roundCrop(pool, bitmap);
        }

        private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
            // A null result from the crop passes through unchanged as null.
            if (source == null) {
                return null;
            }

            // Reuses a pooled bitmap of the same size when Glide has one, otherwise allocates a
            // new one; ARGB_8888 keeps the alpha channel that the transparent corners need.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // CLAMP with a rectangle the same size as the source puts each source pixel in the
            // same place, so drawRoundRect copies the image and leaves pixels outside the rounded
            // shape undrawn; anti-aliasing smooths the curved edges.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());

            // Example: with a 300 by 200 bitmap and a radius of 20, the image fills the rectangle
            // from (0,0) to (300,200), with each corner cut by a 20-pixel arc.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }
    }


}
