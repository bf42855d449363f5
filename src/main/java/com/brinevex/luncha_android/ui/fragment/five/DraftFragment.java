/*
 * Lists post drafts stored as JSON files in the SavePost folder under the app's external files
 * directory, newest first, and reopens a chosen draft in the editor that matches it. Three
 * parallel lists (drafts, draftFiles, isGrade) share one index per row, so every add and remove
 * has to keep them in step. loadDrafts rebuilds all three each time the fragment becomes visible,
 * and the adapter's item and delete callbacks index into them by row position.
 */
package com.brinevex.luncha_android.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.base.BaseBackFragment;
import com.brinevex.luncha_android.ui.fragment.brand.BrandPostingFragment;
import com.brinevex.luncha_android.ui.fragment.five.adapter.DraftListAdapter;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.SavePostBean;
import com.brinevex.luncha_android.ui.fragment.third.PostingFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 草稿箱：PostingFragment / BrandPostingFragment 保存在 SavePost 目录下的草稿，点击继续编辑
 */
public class DraftFragment extends BaseBackFragment {
    private DraftListAdapter draftListAdapter;
    private TextView tv_noDraft;
    /**
     * Parsed beans given to the adapter; the entry at index i belongs to the file at draftFiles i
     * and the flag at isGrade i.
     */
    private List<SavePostBean> drafts = new ArrayList<>();
    private List<File> draftFiles = new ArrayList<>();
    /**
     * Taken from the JSON key is_gard; a draft without that key counts as false.
     */
    private List<Boolean> isGrade = new ArrayList<>();//BrandPostingFragment（打分点评）保存的草稿

    public static DraftFragment newInstance() {
        return new DraftFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draft, container, false);
        tv_noDraft = view.findViewById(R.id.tv_nodraft_fragment_draft);
        view.findViewById(R.id.ib_back_fragment_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        RecyclerView rv_draft = view.findViewById(R.id.rv_fragment_draft);
        rv_draft.setLayoutManager(new LinearLayoutManager(_mActivity));
        draftListAdapter = new DraftListAdapter(_mActivity);
        draftListAdapter.setOnClickInterface(new DraftListAdapter.OnClickInterface() {
            @Override
            public void OnItem(int position) {
                // The row position indexes the parallel lists directly, so they must be in the
                // same order as the adapter's rows.
                String path = draftFiles.get(position).getPath();
                // Graded drafts open in BrandPostingFragment with only the path; others open in
                // PostingFragment with the path and the draft's is_brand value.
                if (isGrade.get(position)) {
                    start(BrandPostingFragment.newInstance(path));
                } else {
                    start(PostingFragment.newInstance(path, drafts.get(position).getIs_brand()));
                }
            }

            @Override
            public void delete(int position) {
                // the adapter removes the row from drafts itself after this call
                draftFiles.remove(position).delete();
                // isGrade shrinks together with draftFiles so both stay aligned with drafts once
                // the adapter drops its row.
                isGrade.remove(position);
                // The empty-state check uses draftFiles because drafts has not lost its row yet
                // when this callback runs.
                tv_noDraft.setVisibility(draftFiles.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        rv_draft.setAdapter(draftListAdapter);
        return attachToSwipeBack(view);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        //编辑页返回后草稿可能已改写或已发出
        loadDrafts();
    }

    private void loadDrafts() {
        drafts.clear();
        draftFiles.clear();
        isGrade.clear();
        // listFiles returns null when the folder is missing or cannot be read; in that case the
        // empty state is shown.
        File[] files = new File(_mActivity.getExternalFilesDir(null), "SavePost").listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b to a sorts by descending modification time, newest first;
                    // Long.compare avoids overflow from subtracting two longs.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            // One formatter at minute precision is reused for every file in this pass.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (File file : files) {
                if (file.isDirectory()) {
                    continue;
                }
                // try-with-resources closes the UTF-8 reader even when parsing throws.
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8")) {
                    JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                    // create_time is filled from the file's modification time before binding,
                    // replacing any create_time already stored in the JSON.
                    json.addProperty("create_time", df.format(file.lastModified()));
                    drafts.add(new Gson().fromJson(json, SavePostBean.class));
                    draftFiles.add(file);
                    isGrade.add(json.has("is_gard") && json.get("is_gard").getAsBoolean());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even when the folder is missing, so rows from an earlier load are cleared.
        draftListAdapter.setData(drafts);
        tv_noDraft.setVisibility(drafts.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
