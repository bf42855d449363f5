/*
 * A QR scan screen that embeds the zxing capture fragment and decodes codes either from the camera
 * or from an image picked in the gallery. The decoded text is routed by its content. Links on the
 * app's API host trigger a user lookup whose result opens that user's friend page. Camera-scanned
 * text containing login_token triggers a web login request for the signed-in user. Anything else
 * is shown as plain text in a result panel. Every result view switches the camera container off
 * and the panel views found in initView on, and the gallery and camera paths share isAppDomainUrl,
 * requestUserId and the endRequest suffix.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.FriendsFragment;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.CleanResultData;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * @Description: 扫码扫一扫
 */
public class ScanZxingFragment extends BaseBackFragment implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_album,tv_errorResult,tv_title;
    private LinearLayout ll_error;
    private CaptureFragment captureFragment;
    private FrameLayout fl_content;
    /**
     * Extra query parameter appended to own-host links before requestUserId fetches them, so a
     * scanned link X is requested as X followed by this suffix.
     */
    private final String endRequest = "&form=teasnsapp";
    private View contentView;
    private final String TAG=ScanZxingFragment.class.getSimpleName();
    /**
     * Path appended to the API host in webLogin to build the POST URL.
     */
    private String web_login_url="users/login_qrcode";
    public static ScanZxingFragment newInstance() {

        // The arguments bundle is empty because the fragment takes no parameters; the retry path
        // in webLogin also builds a fresh scanner through this method.
        Bundle args = new Bundle();
        ScanZxingFragment fragment = new ScanZxingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * 选择系统图片Request Code
     */
    public static final int REQUEST_IMAGE = 112;
    public static final int REQUEST_CODE=111;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.scanzxing_fragment, container, false);
        //解析的界面
        captureFragment = new CaptureFragment();
        //替换解析界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);//替换zxing库中的解析界面
        // The callback is attached before the capture fragment is committed into fl_my_container,
        // so camera results reach ScanAnalyzeCallback from the first decode.
        analyzeCallback = new ScanAnalyzeCallback();
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        initView(view);
        return attachToSwipeBack(view);
    }

    /**
     * 设置事件回调
     */
    CodeUtils.AnalyzeCallback analyzeCallback;

    /**
     * Looks up the back button, album link, result panel, result text, title and camera container.
     * Only back and album get click handlers here; the result text gets one only after a failed
     * web login.
     */
    private void initView(View view){
        iv_back = (ImageView)view.findViewById(R.id.ib_back_fragment_scanzxing);
        tv_album = (TextView)view.findViewById(R.id.tv_album_fragment_scanzxing);
        ll_error = (LinearLayout)view.findViewById(R.id.ll_error_fragment_scanzxing);
        tv_errorResult = (TextView)view.findViewById(R.id.tv_pageinf_fragment_scanzxing);
        tv_title=(TextView)view.findViewById(R.id.tv_title_fragment_scanzxing);
        fl_content=(FrameLayout)view.findViewById(R.id.fl_my_container);
        iv_back.setOnClickListener(this);
        tv_album.setOnClickListener(this);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInput();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back_fragment_scanzxing:
                pop();
                break;
            // Album pick asks for any image type, and the chosen image comes back in
            // onActivityResult under REQUEST_IMAGE.
            case R.id.tv_album_fragment_scanzxing:
                //选择系统图片并解析
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            default:
                break;
        }
    }

    /**
     * @param login_token
     * @param user_id
     * @param current_time 当前时间
     */
    private void webLogin(String login_token,int user_id,long current_time) {
        // Posts the user id, the scanned token, the client time in milliseconds and the app access
        // token to the web login path.
        PostRequest<GankResponse<String>> request = OkGo.<GankResponse<String>>post("https://api.scanapp.example/" + web_login_url)
                .params("user_id", user_id)
                .params("login_token", login_token)
                .params("time", current_time)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);

        request.execute(new NewsCallback<GankResponse<String>>() {
            @Override
            public void onSuccess(Response<GankResponse<String>> response) {
                // On success the result panel replaces the camera view, then pop() leaves this
                // screen and a toast confirms the login.
                fl_content.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                ll_error.setClickable(true);
                tv_album.setVisibility(View.GONE);
                tv_errorResult.setVisibility(View.VISIBLE);
                tv_errorResult.setText("网页登录成功");
                tv_title.setText("扫描结果");
                pop();
                Toast.makeText(_mActivity,"登录成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Response<GankResponse<String>> response) {
                super.onError(response);
                // On failure the panel stays up with a retry message, and tapping that text
                // replaces this fragment with a fresh scanner through startWithPop(newInstance()).
                fl_content.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                ll_error.setClickable(true);
                tv_album.setVisibility(View.GONE);
                tv_errorResult.setVisibility(View.VISIBLE);
                tv_errorResult.setText("网页登录失败,点击重试");
                tv_title.setText("扫描结果");
                tv_errorResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startWithPop(newInstance());
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the null test on data guards this branch, and with null
        // data nothing happens.
        if (requestCode == REQUEST_IMAGE) {
            if (data != null) {
                Uri uri = data.getData();
                try {
                    // ImageUtil turns the picked content URI into a file path, which is then
                    // decoded. An exception from either step falls to the catch below and shows
                    // the same failure toast as a failed decode.
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(_mActivity, uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            Log.i(TAG, "onSuccess2,mBitmap="+mBitmap+";result="+result+"isMyaApp="+result.contains("https://api.scanapp.example/"));
                            // Gallery results have only two cases: own-host links go to
                            // requestUserId, and everything else, including login links, is shown
                            // as text.
                            if(isAppDomainUrl(result)){//同一域名下的链接
                                requestUserId(result+endRequest);
                            }else {//普通url
                                fl_content.setVisibility(View.GONE);
                                ll_error.setVisibility(View.VISIBLE);
                                ll_error.setClickable(true);
                                tv_album.setVisibility(View.GONE);
                                tv_errorResult.setText(result);
                                tv_title.setText("扫描结果");
                            }
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Toast.makeText(_mActivity,"解析二维码失败",Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(_mActivity,"解析二维码失败",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Null-safe prefix test: it is true only when the text begins with the API host, so a URL that
     * merely contains the host further in returns false, even though the log line above prints the
     * contains() check.
     */
    private static boolean isAppDomainUrl(String result) {
        return result != null && result.startsWith("https://api.scanapp.example/");
    }

    /**
     * 请求用户信息
     */
    private void requestUserId(String url){
        // Cache is disabled so each scan fetches fresh data, and the access token is added as a
        // parameter to the scanned URL, which already carries the endRequest suffix.
        GetRequest<GankResponse<CleanResultData>> request = OkGo.<GankResponse<CleanResultData>>get(url)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN);
        request.execute(new NewsCallback<GankResponse<CleanResultData>>() {
            @Override
            public void onSuccess(Response<GankResponse<CleanResultData>> response) {
                // A response without data leaves the screen unchanged. user_id arrives as a string
                // and is parsed to int; for example "42" opens FriendsFragment for user 42,
                // replacing this scanner.
                if(response.body().data!=null){
                    int friendid = Integer.parseInt(response.body().data.getUser_id());
                    startWithPop(FriendsFragment.newInstance(friendid));
                }
            }

            @Override
            public void onError(Response<GankResponse<CleanResultData>> response) {
                super.onError(response);
            }
        });
    }
    /**
     * Camera decode handler set in onCreateView; it shares its routing with the gallery path but
     * adds the web login case.
     */
    class ScanAnalyzeCallback implements CodeUtils.AnalyzeCallback{
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Log.i(TAG, "onSuccess,mBitmap="+mBitmap+";result="+result);
            //判断result是否是url
            if(isAppDomainUrl(result)){//同一域名下的url
                requestUserId(result+endRequest);

            }else if(result.contains("login_token")){//网页登录链接
                // A USER_ID of 0 is treated as signed out. The token is the text after the first
                // '=', so "x?login_token=ab12" gives "ab12"; with no '=' present, indexOf returns
                // -1 and the whole text is passed.
                if(MainActivity.USER_ID==0){
                    Toast.makeText(_mActivity,"你还未登录",Toast.LENGTH_LONG).show();
                }else{
                    webLogin(result.substring(result.indexOf("=")+1),MainActivity.USER_ID,System.currentTimeMillis());
                }

            } else {//普通链接
                // Any other text is shown verbatim in the result panel in place of the camera
                // view.
                fl_content.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                ll_error.setClickable(true);
                tv_album.setVisibility(View.GONE);
                tv_errorResult.setText(result);
                tv_title.setText("扫描结果");
            }

        }

        @Override
        public void onAnalyzeFailed() {

        }
    }
}
