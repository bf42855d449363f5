/*
 * Lists saved post drafts with a title, a creation time and a delete icon, using one row layout
 * for every item. Taps are passed to an OnClickInterface: OnItem for the row, and delete for the
 * icon. After the delete callback, the adapter also removes the draft from its own list, so the
 * caller only has to handle storage.
 */
package com.brinevex.luncha_android.ui.fragment.five.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.five.dataBean.SavePostBean;

import java.util.ArrayList;
import java.util.List;

public class DraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    private List< SavePostBean> data = new ArrayList<>();
    private    OnClickInterface onClickInterface;

    public void setOnClickInterface(OnClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }
    public interface OnClickInterface {
        void OnItem(int position);
        void delete(int position);
    }

    /**
     * Stores the given list itself; a null list yields zero rows through getItemCount.
     */
    public void setData(List<  SavePostBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    /**
     * Out-of-range positions are ignored. The full refresh after notifyItemRemoved rebinds the
     * remaining rows, so each listener's captured position matches the shifted list.
     */
    public void setDeleteItem(int  position) {
        if(position<data.size()){
            data.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }
    public DraftListAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row is a noImgViewHolder and the cast in
        // onBindViewHolder holds.
        View view = layoutInflater.inflate(R.layout.item_draft_list, parent, false);
        return new noImgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        onBind((noImgViewHolder) holder, position);
    }

    private void onBind(noImgViewHolder holder, final int position) {
        // A null or empty title shows a fixed placeholder text instead.
        if(data.get(position).getTitle()!=null&&!data.get(position).getTitle().equals("")){
            holder.title.setText(data.get(position).getTitle());
        }else {
            holder.title.setText("无标题");
        }

        // The time text is written only when create_time is non-null.
        if(data.get(position).getCreate_time()!=null){
            holder.time.setText(data.get(position).getCreate_time());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClickInterface is not checked for null, so it has to be set before rows are
                // tapped.
                onClickInterface.OnItem(position);

            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback runs while the draft is still in the list at this position, and
                // only then does the adapter remove it.
                onClickInterface.delete(position);
                setDeleteItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    class noImgViewHolder extends RecyclerView.ViewHolder {
        private TextView title,time;
        private ImageView delete;

        public noImgViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_tv);
            time = itemView.findViewById(R.id.time_tv);
            delete = itemView.findViewById(R.id.delete_iv);
        }
    }
}
