/*
 * Shows a post's content as a vertical list of blocks, where each PostContentBean in mData is
 * either editable text or a local image file. ItemDragHelperCallback drives onItemMove,
 * onItemDismiss and onItemFinish, which reorder or remove entries in mData and tell the
 * RecyclerView. setLongClick switches every row between two modes. In arrangement mode rows are
 * 300 px, dotted and read-only. In normal mode each text field reports touches to inputInterface
 * and writes typed text back into mData through a TextWatcher. Row clicks, long clicks, delete
 * taps and arrangement-mode zoom-handle touches go to OnItemOnclickListener with the holder's
 * current adapter position.
 */
package com.brinevex.luncha_android.ui.fragment.third.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.Listener.OnItemOnclickListener;
import com.brinevex.luncha_android.ui.callback.ItemDragHelperCallback;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PostContentRecycleAdapter extends RecyclerView.Adapter<PostContentRecycleAdapter.MyViewHolder>implements ItemDragHelperCallback.ItemTouchHelperAdapter{
    private LayoutInflater mInflater;
    /**
     * Only the reference is kept, so swaps, removals and text edits here change the caller's list
     * directly.
     */
    private ArrayList<PostContentBean> mData;
    private Context context;
    private Boolean flag;
    private String TAG="PostContentRecycleAdapter";
    /**
     * Holds only the holder created most recently; each onCreateViewHolder call overwrites it.
     */
    public PostContentRecycleAdapter.MyViewHolder viewHolder;
    public Typeface typeface_regular;
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps rather than moves. For example, [A,B,C,D] with from 1 and to 3 becomes [A,D,C,B],
        // and C stays where it was.
        Collections.swap(mData, fromPosition, toPosition);
        Log.i(TAG,"onItemMove>>>"+fromPosition+">>>to:"+toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemFinish() {

        // Rebinds every row once a drag ends, because bound rows capture their bind-time position
        // and the hint depends on position and list size.
        notifyDataSetChanged();
    }

    public PostContentRecycleAdapter(ArrayList<PostContentBean> mData, Context context){
        this.mData=mData;
        this.context=context;
        mInflater=LayoutInflater.from(context);
        flag=true;
        // Loaded once per adapter; each MyViewHolder constructor reads this field, so it must be
        // set before the first holder is created.
        typeface_regular = Typeface.createFromAsset(context.getAssets(), "font/PingFang_Regular.ttf");
    }
    public void setmData(ArrayList<PostContentBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }
    public void setInputInterface(inputInterface inputInterface) {
        this.inputInterface = inputInterface;
    }

    private inputInterface inputInterface;

    /**
     * Changes only the list; refreshing the RecyclerView is left to the caller.
     */
    public void deletesmData(int pos) {
        mData.remove(pos);
    }
    public OnItemOnclickListener mOnClickListener;
    public void SetOnClickListener(OnItemOnclickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }
    /**
     * Arrangement-mode flag. onBindViewHolder reads it to choose the layout, and the zoom-handle
     * listener reads it at touch time.
     */
    boolean isLongClick=false;
    public void setLongClick(boolean longClick){
        isLongClick=longClick;
        notifyDataSetChanged();
    }
    /**
     * Removes the entry and animates only that row, so rows below shift up without a full rebind.
     */
    public void setDeleteItem(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public PostContentRecycleAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout because getItemViewType is not overridden. A recycled holder
        // may have shown either kind of block, so each bind resets the visibility of all four
        // views.
        View view=mInflater.inflate(R.layout.bbs_content_item_view,parent,false);
        viewHolder=new PostContentRecycleAdapter.MyViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final PostContentRecycleAdapter.MyViewHolder holder, final int position) {
        // Text rows wrap their content height with 20 px top and bottom margins.
        if (mData.get(position).is_picture() == false) {
            holder.img_delete_item.setVisibility(View.GONE);
            holder.img_zoom_item.setVisibility(View.GONE);
            holder.tv_item.setVisibility(View.VISIBLE);
            holder.tv_item.setText(mData.get(position).getContent());
            holder.img_item.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0,20,0,20);
            holder.itemView.setLayoutParams(params);
        } else {
            holder.img_delete_item.setVisibility(View.VISIBLE);
            holder.img_zoom_item.setVisibility(View.VISIBLE);
            holder.tv_item.setVisibility(View.GONE);
            holder.img_item.setVisibility(View.VISIBLE);
            // For image rows, content is read as a file path on the device, not as a URL.
            Glide.with(context)
                    .load(Uri.fromFile(new File(mData.get(position).getContent()))).into(holder.img_item);
            // Image rows get a fixed 1000 px height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,1000);
            params.setMargins(0,20,0,20);
            holder.itemView.setLayoutParams(params);
        }
        // The placeholder hint appears only when the post has a single block at position 0.
        // Otherwise it is cleared, so a recycled field never keeps an old hint.
        if (position == 0 && mData.size() == 1) {
            holder.tv_item.setHint("这是帖子正文");
        } else {
            holder.tv_item.setHint("");
        }

        // Listeners are attached only when a click listener is set. They read getAdapterPosition
        // at event time so they stay correct after moves and removals.
        if (mOnClickListener != null) {
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mOnClickListener.OnItemClick(view, holder.getAdapterPosition());
                }
            });
            holder.relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnClickListener.OnItemLongClick(view, holder.getAdapterPosition());
                    return true;
                }
            });
            holder.img_zoom_item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Reports the touch only in arrangement mode. Returning false leaves the event
                    // unconsumed, so the view's normal touch handling still runs.
                    if (isLongClick==true){
                        mOnClickListener.onTouchMove(holder,holder.getAdapterPosition());
                        Log.i(TAG,">>>>img_onTouch:"+holder.getAdapterPosition());
                    }
                    Log.i(TAG,">>>>img_onTouch2:");
                    return false;
                }
            });
            // The delete icon uses the same OnItemClick callback as the row; the listener tells
            // them apart by the view passed in.
            holder.img_delete_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.OnItemClick(v, holder.getAdapterPosition());
                }
            });
        }
        // Arrangement mode: every row, text or image, is forced to 300 px with 15 px padding.
        if (isLongClick==true){
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
            relativeParams.setMargins(0,20,0,20);
            holder.relativeLayout.setPadding(15,15,15,15);
            holder.itemView.setLayoutParams(relativeParams);
            holder.relativeLayout.setBackgroundResource(R.mipmap.dotted_bg);
            // Text cannot be edited in long-click mode. The touch listener bound in normal mode,
            // which makes it focusable again, is removed.
            holder.tv_item.setFocusable(false);
            holder.tv_item.setOnTouchListener(null);
        }else{
        holder.relativeLayout.setBackgroundColor(Color.WHITE);
        holder.tv_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!holder.tv_item.isFocused()) {
					//focus is turned off in long-click mode, restore it for editing
                    holder.tv_item.setFocusable(true);
                    holder.tv_item.setFocusableInTouchMode(true);
                }
                // inputInterface must be set before a text field is touched in normal mode. It
                // receives the current position and the field, and returning false lets the
                // EditText still take focus and place the cursor.
                inputInterface.inputEt(holder.getAdapterPosition(), holder.tv_item);
                return false;
            }
        });
		//need to removeTextChangedListener 
        if (holder.tv_item.getTag() instanceof TextWatcher){
            // The tagged watcher belongs to an earlier bind, possibly of another position. Leaving
            // it attached would make one field write into several entries.
            holder.tv_item.removeTextChangedListener((TextWatcher) holder.tv_item.getTag());
        }
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // -1 is RecyclerView.NO_POSITION, returned while the holder is detached or being
                // removed; no write happens then. The new bean's third argument is the position
                // captured when this watcher was bound.
                if (holder.getAdapterPosition() != -1) {
                    mData.set(holder.getAdapterPosition(), new PostContentBean(false, editable.toString(), position));
                }
            }
        };
        holder.tv_item.addTextChangedListener(textWatcher);
        // Stored in the tag so the next bind of this holder can find and remove this watcher.
        holder.tv_item.setTag(textWatcher);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's typeface_regular.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout relativeLayout;
        ImageView img_item,img_delete_item,img_zoom_item;
        ExpressionEditText tv_item;
        TextView preview_item;
        public MyViewHolder(View itemView) {
            super(itemView);
            preview_item = itemView.findViewById(R.id.preview_tv);
            tv_item=itemView.findViewById(R.id.edit_content);
            img_delete_item=itemView.findViewById(R.id.img_toprecycle_delete);
            img_item=itemView.findViewById(R.id.image_content);
            img_zoom_item=itemView.findViewById(R.id.image_zoom);
            relativeLayout=itemView.findViewById(R.id.root_rl);
            tv_item.setTypeface(typeface_regular);
        }
    }
    /**
     * Implemented by the host to learn which text field the user is editing.
     */
    public interface inputInterface {
        void inputEt(int pos, ExpressionEditText et);
    }

    public void changeAllImg(Boolean flag) {
        this.flag = flag;
    }

}
