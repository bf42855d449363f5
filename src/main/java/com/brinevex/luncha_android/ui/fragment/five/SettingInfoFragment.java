/*
 * Edits the user's avatar and nickname. The avatar changes in two steps: picking a photo through
 * EasyPhotos uploads it at once and keeps the returned URL in avatar, and only pressing save sends
 * that URL with the nickname to the profile endpoint. Both start from FiveTabFragment's static
 * userHeadImgPath and userName. A successful save writes the nickname back there and sets both
 * static change flags for other screens.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.photoUtil.GlideEngine;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.UserInfBean;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentImgBean;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人资料：修改头像与昵称
 */
public class SettingInfoFragment extends BaseBackFragment implements View.OnClickListener {
    /**
     * 保存成功后置为true：FiveTabFragment据此重新加载头像，首页列表据此刷新，各自用后清除
     */
    public static boolean isChangeUserInf = false;
    /**
     * Also set by SettingFragment.logout, which leaves isChangeUserInf untouched.
     */
    public static boolean isChangeUserInfForRefresh = false;
    private final String UPLOAD_URL = "uploads/picture";
    private final String EDIT_URL = "users/edit_profile";
    private ImageView iv_head;
    private EditText et_nickname;
    /**
     * Avatar URL shown and later sent: it starts as the cached path and is replaced after each
     * successful upload, and an upload reaches the profile only when save is pressed.
     */
    private String avatar;

    public static SettingInfoFragment newInstance() {
        return new SettingInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_info, container, false);
        iv_head = view.findViewById(R.id.iv_head_fragment_setting_info);
        et_nickname = view.findViewById(R.id.et_nickname_fragment_setting_info);
        view.findViewById(R.id.ib_back_fragment_setting_info).setOnClickListener(this);
        view.findViewById(R.id.rl_head_fragment_setting_info).setOnClickListener(this);
        view.findViewById(R.id.tv_save_fragment_setting_info).setOnClickListener(this);
        avatar = FiveTabFragment.userHeadImgPath;
        loadHead();
        et_nickname.setText(FiveTabFragment.userName);
        return attachToSwipeBack(view);
    }

    private void loadHead() {
        // Glide crops the image to a circle and shows head_default while loading and when the load
        // fails.
        Glide.with(_mActivity).load(avatar)
                .apply(RequestOptions.circleCropTransform().error(R.drawable.head_default).placeholder(R.drawable.head_default))
                .into(iv_head);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_fragment_setting_info:
                hideSoftInput();
                pop();
                break;
            case R.id.rl_head_fragment_setting_info:
                // A single-photo album whose request code 101 is matched in onActivityResult; the
                // authority must match the FileProvider declared for the app.
                EasyPhotos.createAlbum(this, false, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.brinevex.easyphoto.fileprovider")
                        .setCount(1)
                        .start(101);
                break;
            case R.id.tv_save_fragment_setting_info:
                String nickname = et_nickname.getText().toString().trim();
                // A nickname that is empty after trimming is rejected here; any other limits are
                // left to the server.
                if (nickname.length() == 0) {
                    Toast.makeText(_mActivity, "请输入昵称", Toast.LENGTH_SHORT).show();
                } else {
                    saveInfo(MainActivity.USER_ID, nickname);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK
        if (-1 == resultCode && requestCode == 101 && data != null) {
            // Only the first photo is used, in line with setCount(1).
            ArrayList<Photo> photos = data.getParcelableArrayListExtra(EasyPhotos.RESULT_PHOTOS);
            if (photos != null && photos.size() > 0) {
                uploadHead(MainActivity.USER_ID, new File(photos.get(0).path));
            }
        }
    }

    private void uploadHead(int user_id, File picture) {
        // Passing a File as a param makes OkGo send a multipart upload.
        OkGo.<GankResponse<PostContentImgBean>>post("https://api.app.example/" + UPLOAD_URL)
                .params("user_id", user_id)
                .params("picture", picture)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<PostContentImgBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<PostContentImgBean>> response) {
                        // avatar keeps its old value when the reply has no data or no URL, so save
                        // would send the previous avatar.
                        if (response.body().data != null && response.body().data.getUrl() != null) {
                            avatar = response.body().data.getUrl();
                            loadHead();
                        }
                    }

                    @Override
                    public void onError(Response<GankResponse<PostContentImgBean>> response) {
                        super.onError(response);
                        // On failure both avatar and the shown image stay as they were.
                        Toast.makeText(_mActivity, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void saveInfo(int user_id, final String nickname) {
        OkGo.<GankResponse<UserInfBean>>post("https://api.app.example/" + EDIT_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("nickname", nickname)
                .params("avatar", avatar)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<UserInfBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<UserInfBean>> response) {
                        // Both flags are set only after the server accepts the save.
                        isChangeUserInf = true;
                        isChangeUserInfForRefresh = true;
                        FiveTabFragment.userName = nickname;
                        Toast.makeText(_mActivity, "修改成功", Toast.LENGTH_SHORT).show();
                        hideSoftInput();
                        pop();
                    }

                    @Override
                    public void onError(Response<GankResponse<UserInfBean>> response) {
                        super.onError(response);
                        // The server's msg is shown when the body has one; otherwise the generic
                        // failure text.
                        String msg = response.body() != null && response.body().msg != null ? response.body().msg : "修改失败";
                        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
