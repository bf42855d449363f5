/*
 * Full-screen image viewer: a ViewPager over a list of SeeBigPicBean entries, with a position
 * counter, a back button and a download button. The arguments bundle carries the list under
 * "bigPicPath" and the start index under "currentPos". initView reads them, and page changes keep
 * bigPicPath and currentPosition on the image being shown. Download goes through
 * verifyStoragePermissions, which either saves at once or asks for storage permissions and resumes
 * in onRequestPermissionsResult. The file is written to the app's external "pic" directory and
 * then added to the system media store.
 */
package com.brinevex.luncha_android.ui.fragment.msg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.MyImageAdapter;
import com.brinevex.luncha_android.ui.fragment.five.adapter.SeeBigPicBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * des:大图界面
 */

public class SeeBigPicFragment extends BaseBackFragment implements View.OnClickListener{
    private ImageView ib_back;
    private ImageButton ib_downLoad;
    private ViewPager viewPager;
    private TextView tv_num;
    private MyImageAdapter imageAdapter;
    private ProgressBar progressBar;
    /**
     * URL of the image on screen, which the download button fetches; while it is null, a download
     * does nothing.
     */
    private String bigPicPath;
    private ArrayList<SeeBigPicBean> imageUrlList;
    private int currentPosition = 0;


    /**
     * Request code matched in onRequestPermissionsResult to recognize the storage permission
     * request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;//授权回调判断请使用的常量
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };//需要请求的权限

    /**
     * Single-image variant; it stores no "currentPos", so Bundle.getInt returns 0 and the viewer
     * opens on its only image.
     */
    public static SeeBigPicFragment newInstance(String imgUrl){
        SeeBigPicFragment seeBigPicFragment = new SeeBigPicFragment();
        Bundle bundle  =new Bundle();
        ArrayList<SeeBigPicBean> imageUrlList = new ArrayList<>();
        imageUrlList.add(new SeeBigPicBean(imgUrl, 0));
        bundle.putSerializable("bigPicPath",imageUrlList);
        seeBigPicFragment.setArguments(bundle);
        return seeBigPicFragment;
    }
    /**
     * The list is stored as a Serializable under "bigPicPath" together with the start index.
     */
    public static SeeBigPicFragment newInstance(ArrayList<SeeBigPicBean> imageUrlList,int currentPosition){
        SeeBigPicFragment seeBigPicFragment = new SeeBigPicFragment();
        Bundle bundle  =new Bundle();
        bundle.putInt("currentPos",currentPosition);
        bundle.putSerializable("bigPicPath",imageUrlList);
        seeBigPicFragment.setArguments(bundle);
        return seeBigPicFragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bigpic, container, false);
        initView(view);
        return attachToSwipeBack(view);
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        hideSoftInput();
    }
    private void initView(View view) {
        Bundle bundle = getArguments();
        imageUrlList = (ArrayList<SeeBigPicBean>) bundle.getSerializable("bigPicPath");
        currentPosition = bundle.getInt("currentPos");
        ib_back = (ImageView)view.findViewById(R.id.ib_back_fragment_bigpic);
        tv_num = (TextView)view.findViewById(R.id.tv_position_fragment_bigpic);
        ib_downLoad = (ImageButton)view.findViewById(R.id.ib_download_fragment_bigpic);
        progressBar = (ProgressBar)view.findViewById(R.id.pb_down_fragment_bigpic);
        viewPager = (ViewPager)view.findViewById(R.id.vp_seepic_fragment_bigpic);
        imageAdapter = new MyImageAdapter(imageUrlList,_mActivity);
        // Shows the progress bar while an image loads and hides it on success or failure; a
        // successful load also makes the download button clickable.
        imageAdapter.setPicLoadStateListener(new MyImageAdapter.PicLoadStateListener() {
            @Override
            public void onStartLoad() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadPicFail() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSucceed() {
                ib_downLoad.setClickable(true);
                progressBar.setVisibility(View.GONE);
            }
        });
        // The guard prevents an out-of-range index when the start position is not within the list;
        // bigPicPath then stays null until a page is selected.
        if(imageUrlList != null && currentPosition < imageUrlList.size()){
            bigPicPath = imageUrlList.get(currentPosition).getImgUrl();
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Example: selecting the third of five images sets bigPicPath to its URL and
                // currentPosition to 2; because Java evaluates left to right, 2 + 1 is added
                // before concatenation, giving "3/5".
                bigPicPath =  imageUrlList.get(position).getImgUrl();
                currentPosition = position;
                tv_num.setText(currentPosition + 1 + "/" + imageUrlList.size());
            }


        });

        viewPager.setAdapter(imageAdapter);
        ib_back.setOnClickListener(this);
        ib_downLoad.setOnClickListener(this);
        Log.i("LOG","currentPosition=" + currentPosition + ";adapterCount=" + imageAdapter.getCount());
        // The pager jumps to the start image, and the counter is filled in here only when that
        // index is within the adapter's count.
        if(currentPosition < imageAdapter.getCount()) {
            viewPager.setCurrentItem(currentPosition);
            tv_num.setText(currentPosition + 1 + "/" + imageUrlList.size());

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_back_fragment_bigpic:
                pop();
                break;
            case R.id.ib_download_fragment_bigpic:
                // Downloading always passes through the permission check first.
                verifyStoragePermissions(_mActivity);


                break;
        }
    }

    /**
     * Downloads the current image, then registers it with the gallery; nothing happens when no
     * image URL has been selected.
     */
    private void savePhotoToFileAndAlbum() {
        Log.i("TAG","see pic,执行保存图片方法");
        if(bigPicPath != null){
            progressBar.setVisibility(View.VISIBLE);
            OkGo.<File>get(bigPicPath)
                    .execute(new FileCallback(_mActivity.getExternalFilesDir("pic").getPath(),System.currentTimeMillis() + ".jpg") {  //文件下载时，可以指定下载的文件目录和文件名
                        @Override
                        public void onSuccess(Response<File> response) {
                            Toast.makeText(_mActivity, "成功下载到：" + _mActivity.getExternalFilesDir("pic").getPath(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                            //将图片加入系统相册
                            try {
                                // Inserts the downloaded file into MediaStore with the directory
                                // path as its title and no description; a FileNotFoundException is
                                // only logged, and the scan broadcast below still runs.
                                MediaStore.Images.Media.insertImage(_mActivity.getContentResolver(), response.body().getAbsolutePath(), _mActivity.getExternalFilesDir("pic").getPath(), null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();

                            }
                            // Asks the media scanner to scan the "pic" directory as a file URI.
                            _mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + _mActivity.getExternalFilesDir("pic").getPath())));
                        }

                        @Override
                        public void onError(Response<File> response) {
                            Toast.makeText(_mActivity, "下载失败，请检查你的网络或重新下载", Toast.LENGTH_LONG).show();

                            progressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void downloadProgress(Progress progress) {
                            //这里回调下载进度
                        }



                    });

        }



    }
    /**
     * On SDK versions above 21, write permission is checked at runtime. The request uses the
     * fragment's requestPermissions, so the result arrives in this fragment's
     * onRequestPermissionsResult. Older versions save directly, and any exception is printed and
     * swallowed.
     */
    public void verifyStoragePermissions(Activity activity) {

        try {
            //检测是否有写的权限
            if (Build.VERSION.SDK_INT > 21) {
                int permission = ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // 没有写的权限，去申请写的权限，会弹出对话框
                    requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    savePhotoToFileAndAlbum();
                }
            } else {
                //版本不大于21，直接保存图片
                savePhotoToFileAndAlbum();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, does nothing. A single denied
        // permission shows a failure toast; otherwise the save runs once.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            //所有权限都已授权时只保存一次
            if (allGranted) {
                savePhotoToFileAndAlbum();
            } else {
                Toast.makeText(_mActivity, "权限申请失败", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
