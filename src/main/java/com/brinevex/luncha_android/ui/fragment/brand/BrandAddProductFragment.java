/*
 * Shows a form for suggesting a new product and posts it for review. onCreateView binds three
 * fields and two buttons. onClick either closes the page or, for a logged-in user who has filled
 * in brand and product, calls addProduct. addProduct posts the trimmed values together with the
 * user id and access token. On success the page closes; on failure it stays open and toasts the
 * server's msg.
 */
package com.brinevex.luncha_android.ui.fragment.brand;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.brinevex.luncha_android.MainActivity;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.WholeUtils.WholeUtils;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.httpsUtils.HttpsUtils;
import com.brinevex.luncha_android.superCache.GankResponse;
import com.brinevex.luncha_android.superCache.NewsCallback;

/**
 * 添加新产品：提交品牌名、产品名与介绍，由后台审核后收录
 */
public class BrandAddProductFragment extends BaseBackFragment implements View.OnClickListener {
    /**
     * Path that addProduct appends to the API base.
     */
    private final String ADD_PRODUCT_URL = "products/add_product";
    private EditText et_brand, et_product, et_desc;

    public static BrandAddProductFragment newInstance() {
        return new BrandAddProductFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_add_product, container, false);
        et_brand = view.findViewById(R.id.et_brand_fragment_add_product);
        et_product = view.findViewById(R.id.et_product_fragment_add_product);
        et_desc = view.findViewById(R.id.et_desc_fragment_add_product);
        view.findViewById(R.id.ib_back_fragment_add_product).setOnClickListener(this);
        view.findViewById(R.id.tv_submit_fragment_add_product).setOnClickListener(this);
        return attachToSwipeBack(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back_fragment_add_product:
                // Hides the keyboard before leaving so it does not remain over the previous page.
                hideSoftInput();
                pop();
                break;
            case R.id.tv_submit_fragment_add_product:
                // Stops here when NoLogin returns true, so no field is checked and nothing is
                // sent.
                if (WholeUtils.NoLogin(this)) {
                    return;
                }
                String brand = et_brand.getText().toString().trim();
                String product = et_product.getText().toString().trim();
                // The checks run after trim, so a field of only spaces counts as empty. Brand is
                // checked first, so with both fields empty only the brand message shows. The
                // description may be empty.
                if (brand.length() == 0) {
                    Toast.makeText(_mActivity, "请输入品牌名称", Toast.LENGTH_SHORT).show();
                } else if (product.length() == 0) {
                    Toast.makeText(_mActivity, "请输入产品名称", Toast.LENGTH_SHORT).show();
                } else {
                    addProduct(MainActivity.USER_ID, brand, product, et_desc.getText().toString().trim());
                }
                break;
        }
    }

    private void addProduct(int user_id, String brand_name, String title, String description) {
        // NO_CACHE makes every submission reach the server, and no stored reply is ever returned.
        OkGo.<GankResponse<Object>>post("https://api.brandapp.example/" + ADD_PRODUCT_URL)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_id", user_id)
                .params("brand_name", brand_name)
                .params("title", title)
                .params("description", description)
                .params("access_token", HttpsUtils.ACCESS_TOKEN)
                .execute(new NewsCallback<GankResponse<Object>>() {
                    @Override
                    public void onSuccess(Response<GankResponse<Object>> response) {
                        // Reached only for code 0, since NewsCallback turns any other code into
                        // onError.
                        Toast.makeText(_mActivity, "提交成功，审核后收录", Toast.LENGTH_SHORT).show();
                        hideSoftInput();
                        pop();
                    }

                    @Override
                    public void onError(Response<GankResponse<Object>> response) {
                        // Must run first, because NewsCallback's onError restores the parsed error
                        // reply into the response.
                        super.onError(response);
                        // For a reply with code 1 and a msg, that msg is shown. A network or parse
                        // failure leaves no body, and a null msg does the same, so the fixed text
                        // appears.
                        String msg = response.body() != null && response.body().msg != null ? response.body().msg : "提交失败";
                        Toast.makeText(_mActivity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
