/*
 * Shows a report form for one record: the user picks one of four reasons and types a text, and
 * submitting posts the record's model and id, the user id, the text and the reason code to the
 * server. newInstance stores the model and record id in the fragment arguments, and onCreateView
 * reads them back before initView wires the click and text listeners. reportType stays -1 until a
 * reason row is tapped, and onClick only calls sendReport once both a reason and a non-empty text
 * are present. A successful post shows a toast and pops the screen; a failed one only shows a
 * toast.
 */
package com.brinevex.luncha_android.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ReportFragment extends BaseBackFragment implements View.OnClickListener {
    private static final String KEY_MODEL = "KEY_MODEL";
    private static final String KEY_ID = "KEY_ID";
    private static final String URL_REPORT = "feedback/report";
    private ImageView iv_back;
    private LinearLayout ll_eroticism, ll_advertising, ll_infringement, ll_other;
    private CheckBox cb_eroticism, cb_advertising, cb_infringement, cb_other;
    private EditText et_content;
    private PfrTextView tv_num, tv_commit;
    /**
     * Reason code sent as "type": -1 means nothing chosen yet, and the rows set 1 (eroticism), 2
     * (advertising), 3 (infringement) or 4 (other).
     */
    private int reportType = -1;
    /**
     * Filled only at submit time from the edit text, not while typing.
     */
    private String content = "";
    private String model;
    private int record_id;

    /**
     * Model and record id go into the arguments Bundle rather than fields, so onCreateView can
     * read them back when the fragment is recreated.
     */
    public static ReportFragment newInstance(String model, int record_id) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MODEL, model);
        bundle.putInt(KEY_ID, record_id);
        ReportFragment reportFragment = new ReportFragment();
        reportFragment.setArguments(bundle);
        return reportFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        Bundle bundle = getArguments();
        // Assumes the fragment was built by newInstance; if KEY_ID were absent, Bundle.getInt
        // would give 0.
        model = bundle.getString(KEY_MODEL);
        record_id = bundle.getInt(KEY_ID);
        initView(view);
        return attachToSwipeBack(view);
    }

    private void initView(View view) {
        iv_back = view.findViewById(R.id.ib_back_fragment_report);
        ll_eroticism = view.findViewById(R.id.ll_eroticism_fragment_report);
        ll_advertising = view.findViewById(R.id.ll_advertising_fragment_report);
        ll_infringement = view.findViewById(R.id.ll_infringement_fragment_report);
        ll_other = view.findViewById(R.id.ll_other_fragment_report);
        cb_eroticism = view.findViewById(R.id.cb_eroticism_fragment_report);
        cb_advertising = view.findViewById(R.id.cb_advertising_fragment_report);
        cb_infringement = view.findViewById(R.id.cb_Infringement_fragment_report);
        cb_other = view.findViewById(R.id.cb_other_fragment_report);
        et_content = view.findViewById(R.id.et_content_fragment_report);
        DensityUtil.setPingFangRegular(et_content, _mActivity);
        tv_num = view.findViewById(R.id.tv_num_fragment_report);
        tv_commit = view.findViewById(R.id.tv_commit_fragment_report);

        ll_eroticism.setOnClickListener(this);
        ll_advertising.setOnClickListener(this);
        ll_infringement.setOnClickListener(this);
        ll_other.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is rebuilt from the whole text on every change, so pasting or
                // deleting is counted too; for example 37 characters show "37/100".
                tv_num.setText(s.toString().length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onClick(View v) {
        // The four reason rows behave like a radio group: each sets its code, checks its own box
        // and clears the other three, so after any row tap exactly one box is checked and
        // reportType matches it.
        switch (v.getId()) {

            case R.id.ib_back_fragment_report:
                pop();
                break;
            case R.id.ll_eroticism_fragment_report:
                hideSoftInput();
                reportType = 1;
                cb_eroticism.setChecked(true);
                cb_advertising.setChecked(false);
                cb_infringement.setChecked(false);
                cb_other.setChecked(false);
                break;
            case R.id.ll_advertising_fragment_report:
                hideSoftInput();
                reportType = 2;
                cb_advertising.setChecked(true);
                cb_eroticism.setChecked(false);
                cb_infringement.setChecked(false);
                cb_other.setChecked(false);
                break;
            case R.id.ll_infringement_fragment_report:
                hideSoftInput();
                reportType = 3;
                cb_infringement.setChecked(true);
                cb_eroticism.setChecked(false);
                cb_advertising.setChecked(false);
                cb_other.setChecked(false);
                break;
            case R.id.ll_other_fragment_report:
                hideSoftInput();
                reportType = 4;
                cb_other.setChecked(true);
                cb_eroticism.setChecked(false);
                cb_advertising.setChecked(false);
                cb_infringement.setChecked(false);
                break;
            case R.id.tv_commit_fragment_report:
                // Read here so the text sent is exactly what is in the field when commit is
                // tapped.
                content = et_content.getText().toString();
                // The reason is checked first, so with neither set only the reason toast appears;
                // with reportType 2 and an empty text the second toast appears instead.
                if (reportType == -1 || (content.length() <= 0)) {
                    if (reportType == -1) {
                        Toast.makeText(_mActivity, "请选择一条举报原因", Toast.LENGTH_SHORT).show();
                    } else {
                        // Same condition as the outer length <= 0, since a length is never
                        // negative.
                        if (content.length() == 0) {
                            Toast.makeText(_mActivity, "请输入举报原因", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Model and record id come from the arguments read in onCreateView, type from
                    // the last tapped row.
                    sendReport(model, record_id, content, reportType);
                }
                break;
        }
    }

    /**
     * Sends the report as a form post; NO_CACHE makes every submit go to the network instead of
     * being answered from OkGo's cache.
     */
    private void sendReport(String model, int record_id, String content, int type) {
        //提交到服务器
        OkGo.<GankResponse<ReportBean>>post("https://api.service.example/feedback/report")
                .cacheMode(CacheMode.NO_CACHE)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .params("model", model)
                .params("record_id", record_id)
                .params("user_id", MainActivity.USER_ID)
                .params("content", content)
                .params("type", type)
                .execute(new NewsCallback<GankResponse<ReportBean>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<ReportBean>> response) {
                        // A screen the user has already left shows nothing and closes nothing.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), "举报成功", Toast.LENGTH_SHORT).show();
                        // Closes the form only after a successful post, so on failure the chosen
                        // reason and text stay for another try.
                        pop();
                    }

                    @Override
                    public void onError(Response<GankResponse<ReportBean>> response) {
                        // Keeps the base NewsCallback error handling before showing this screen's
                        // own failure toast, which is skipped if the fragment is no longer
                        // attached.
                        super.onError(response);
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "举报失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
