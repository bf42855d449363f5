/*
 * Shows a post's content as a reorderable list of text and local-image blocks backed by mData,
 * with the same bind logic as the other adapter plus a read-only preview. In arrangement mode,
 * text is shown in preview_item instead of the edit field, and pressing an image's zoom handle
 * calls OnStartDragListener.onStartDrag at once. The touch-helper callback then calls onItemMove
 * and onItemDismiss to swap or remove list entries. In normal mode, text fields report touches to
 * inputInterface and a per-holder TextWatcher writes edits back into mData. getData returns the
 * live list, so reorders and edits are visible to whoever reads it.
 */
package com.brinevex.luncha_android.ui.fragment.third.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.view.MotionEventCompat;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mabeijianxi.jianxiexpression.widget.ExpressionEditText;
import com.mabeijianxi.jianxiexpression.widget.ExpressionTextView;
import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.Listener.OnItemOnclickListener;
import com.brinevex.luncha_android.ui.fragment.third.dataBean.PostContentBean;
import com.brinevex.luncha_android.ui.fragment.third.touchhelp.ItemTouchHelperAdapter;
import com.brinevex.luncha_android.ui.fragment.third.touchhelp.OnStartDragListener;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PostContentRvAdapter extends RecyclerView.Adapter<PostContentRvAdapter.MyViewHolder> implements ItemTouchHelperAdapter {
    private LayoutInflater mInflater;
    private List<PostContentBean> mData;
    private Context context;
    /**
     * Supplied at construction and called only when the zoom handle is pressed in arrangement
     * mode.
     */
    private final OnStartDragListener mDragStartListener;
    private String TAG = "PostContentRecycleAdapter";
    public PostContentRvAdapter.MyViewHolder viewHolder;
    public Typeface typeface_regular;

    public PostContentRvAdapter(List<PostContentBean> mData, Context context, OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
        this.mData = mData;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        typeface_regular = Typeface.createFromAsset(context.getAssets(), "font/PingFang_Regular.ttf");
    }

    public void setmData(List<PostContentBean> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter edits, not a copy.
     */
    public List<PostContentBean> getData() {
        return mData;
    }

    public void setInputInterface(inputInterface inputInterface) {
        this.inputInterface = inputInterface;
    }

    private inputInterface inputInterface;
    public OnItemOnclickListener mOnClickListener;

    public void SetOnClickListener(OnItemOnclickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    boolean isLongClick = false;

    /**
     * Rebinds all rows so each one switches between the editing and arrangement layouts.
     */
    public void setLongClick(boolean longClick) {
        isLongClick = longClick;
        notifyDataSetChanged();
    }

    /**
     * Animates only the removed row; rows below keep their holders and shift up.
     */
    public void setDeleteItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public PostContentRvAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves text and image rows because getItemViewType is not overridden. Each
        // bind therefore sets the visibility of every child view.
        View view = mInflater.inflate(R.layout.bbs_content_item_view, parent, false);
        viewHolder = new PostContentRvAdapter.MyViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final PostContentRvAdapter.MyViewHolder holder, final int position) {
        if (!mData.get(position).is_picture()) {
            holder.img_delete_item.setVisibility(View.GONE);
            holder.img_zoom_item.setVisibility(View.GONE);
            holder.edit_item.setVisibility(View.VISIBLE);
            holder.edit_item.setText(mData.get(position).getContent());
            // Sets an opaque white background on the text field.
            holder.edit_item.setBackgroundColor(0xffffffff);
            holder.img_item.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 20);
            holder.itemView.setLayoutParams(params);
        } else {
            holder.img_delete_item.setVisibility(View.VISIBLE);
            holder.img_zoom_item.setVisibility(View.VISIBLE);
            holder.edit_item.setVisibility(View.GONE);
            holder.img_item.setVisibility(View.VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            // Skips Glide's disk cache for these local files, and fitCenter scales the whole image
            // to fit inside the 1000 px row.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.fitCenter();
            Glide.with(context)
                    .load(Uri.fromFile(new File(mData.get(position).getContent()))).apply(requestOptions).into(holder.img_item);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1000);
            params.setMargins(0, 20, 0, 20);
            holder.itemView.setLayoutParams(params);
        }
        // The placeholder hint shows only when a single block exists; otherwise it is cleared so a
        // recycled field never keeps it.
        if (position == 0 && mData.size() == 1) {
            holder.edit_item.setHint("这是帖子正文");
        } else {
            holder.edit_item.setHint("");
        }

        // Attached with no null check, so SetOnClickListener must be called before the user clicks
        // or long-presses a row or taps delete.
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
                // Acts only on ACTION_DOWN, so dragging begins as soon as the handle is pressed
                // rather than after a long press. getActionMasked strips the pointer index bits.
                // Outside arrangement mode the touch only logs, and returning false leaves it
                // unconsumed.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    if (isLongClick) {
                        mDragStartListener.onStartDrag(holder);
                    }
                }
                Log.i(TAG, ">>>>img_onTouch2:");
                return false;
            }
        });
        holder.img_delete_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.OnItemClick(v, holder.getAdapterPosition());
            }
        });
        // Arrangement mode shows the delete and zoom icons on every row, text rows included,
        // overriding the visibility set above. Rows become a fixed 300 px with 15 px padding.
        if (isLongClick) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
            relativeParams.setMargins(0, 20, 0, 20);
            holder.relativeLayout.setPadding(15, 15, 15, 15);
            holder.itemView.setLayoutParams(relativeParams);
            holder.relativeLayout.setBackgroundResource(R.mipmap.dotted_bg);
            // Stops the hidden field from taking focus; the normal-mode touch listener makes it
            // focusable again.
            holder.edit_item.setFocusable(false);
            // Only text blocks get a preview; image blocks keep showing their picture.
            holder.preview_item.setVisibility(mData.get(position).is_picture() ? View.GONE : View.VISIBLE);
            holder.preview_item.setText(mData.get(position).getContent());
            holder.edit_item.setVisibility(View.GONE);
            holder.img_delete_item.setVisibility(View.VISIBLE);
            holder.img_zoom_item.setVisibility(View.VISIBLE);
        } else {
            // Restores visibility because this holder may last have been bound in arrangement
            // mode, where edit_item was hidden.
            holder.preview_item.setVisibility(View.GONE);
            holder.edit_item.setVisibility(mData.get(position).is_picture() ? View.GONE : View.VISIBLE);
            holder.relativeLayout.setBackgroundColor(Color.WHITE);
            holder.edit_item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!holder.edit_item.isFocused()) {
                        //focus is turned off in long-click mode, restore it for editing
                        holder.edit_item.setFocusable(true);
                        holder.edit_item.setFocusableInTouchMode(true);
                    }
                    // inputInterface must be set before a text field is touched. Returning false
                    // lets the EditText still handle the touch, taking focus and placing the
                    // cursor.
                    inputInterface.inputEt(holder.getAdapterPosition(), holder.edit_item);
                    return false;
                }
            });
            // Without this, a recycled field would keep the watcher from an earlier bind and also
            // write typed text into that binding's entry.
            if (holder.edit_item.getTag() instanceof TextWatcher) {
                //need to removeTextChangedListener
                holder.edit_item.removeTextChangedListener((TextWatcher) holder.edit_item.getTag());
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
                    // Skips writing while the holder has no position (NO_POSITION, -1), such as
                    // during removal. The third bean argument is the position captured at bind
                    // time.
                    if (holder.getAdapterPosition() != -1) {
                        mData.set(holder.getAdapterPosition(), new PostContentBean(false, editable.toString(), position));
                    }
                }
            };
            holder.edit_item.addTextChangedListener(textWatcher);
            // Kept in the tag so the next bind of this holder can remove it.
            holder.edit_item.setTag(textWatcher);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Swaps the two entries and returns true to report the move as applied. For example, [A,B,C]
     * with from 0 and to 1 becomes [B,A,C].
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public void onItemDismiss(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A non-static inner class, so the constructor can apply the adapter's typeface_regular to
     * both text views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        ImageView img_item, img_delete_item, img_zoom_item;
        ExpressionEditText edit_item;
        ExpressionTextView preview_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            preview_item = itemView.findViewById(R.id.preview_tv);
            edit_item = itemView.findViewById(R.id.edit_content);
            img_delete_item = itemView.findViewById(R.id.img_toprecycle_delete);
            img_item = itemView.findViewById(R.id.image_content);
            img_zoom_item = itemView.findViewById(R.id.image_zoom);
            relativeLayout = itemView.findViewById(R.id.root_rl);
            edit_item.setTypeface(typeface_regular);
            preview_item.setTypeface(typeface_regular);
        }
    }

    public interface inputInterface {
        void inputEt(int pos, ExpressionEditText et);
    }
}
