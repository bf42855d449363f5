/*
 * A swipe-back screen where the user types feedback and submits it to the server. onCreateView
 * inflates the layout and calls initView. initView makes the back button pop the screen and makes
 * the commit button call sendAdvance when the text box is not empty. sendAdvance posts the text
 * together with the shared static access token and user id, bypassing the cache. On success it
 * shows a toast and closes the screen; on error it shows a failure toast; both handlers skip the
 * UI once the fragment has no context.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.DensityUtil;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;
import com.brinevex.luncha_android.ui.fragment.first.dataBean.ReportBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

public class AdvanceFragment extends BaseBackFragment implements View.OnClickListener {
    private ImageView iv_back;
    private EditText et_content;
    private PfrTextView tv_commit;
    /**
     * Path appended to the API base address in sendAdvance.
     */
    private static final String URL_REPORT="feedback/feedback";
    public static AdvanceFragment newInstance() {
        AdvanceFragment fragment = new AdvanceFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advance,container,false);
        initView(view);
        // The fragment's view is the wrapper returned by attachToSwipeBack, not the raw inflated
        // layout.
        return attachToSwipeBack(view);
    }

    private void initView(View view){
        iv_back= (ImageView) view.findViewById(R.id.ib_back_fragment_advance);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        et_content= (EditText) view.findViewById(R.id.et_content_fragment_advance);
        // Applies the app's font helper to the input box, using the hosting activity as context.
        DensityUtil.setPingFangRegular(et_content,_mActivity);
        tv_commit= (PfrTextView) view.findViewById(R.id.tv_commit_fragment_advance);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked, so text made only of spaces still counts and is
                // sent; an empty box shows a prompt toast instead of making a request.
                if(et_content.getText().toString().length()>0){
                    sendAdvance(et_content.getText().toString());
                }else{
                    Toast.makeText(_mActivity,"请输入建议内容",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
    private void sendAdvance(String content){
        // The form fields are the static access token, the typed text and the static user id;
        // NO_CACHE makes every submit a real network call.
        OkGo.<GankResponse<ReportBean>>post("https://api.app.example/"+URL_REPORT)
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("content",content)
                .params("user_id", MainActivity.USER_ID)
                .execute(new NewsCallback<GankResponse<ReportBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<ReportBean>> response) {
                        // A screen the user has already left shows nothing and closes nothing.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(),"建议成功", Toast.LENGTH_SHORT).show();
                        // Closes this screen after a successful submit, returning the user to the
                        // previous one.
                        pop();
                    }

                    @Override
                    public void onError(Response<GankResponse<ReportBean>> response) {
                        // The base callback handles the error first; the failure toast follows
                        // only while the fragment still has a context.
                        super.onError(response);
                        if (getContext() != null) {
                            Toast.makeText(getContext(),"建议失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
