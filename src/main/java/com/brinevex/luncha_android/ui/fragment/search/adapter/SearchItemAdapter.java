/*
 * Supplies rows for an adapter-backed list of search results and narrows them with a Filter. Each
 * row is one text view showing the item's name and exchanger joined by a hyphen. Two list
 * references are kept. searchItemBeanLocalList stays on the list given to the constructor and is
 * what every filter pass scans. searchItemBeanList is what getCount, getItem and getView read, and
 * it is swapped for each filter result. Row clicks go to an optional ItemClickListener along with
 * the list currently shown, so the position refers to the filtered rows.
 */
package com.brinevex.luncha_android.ui.fragment.search.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.brinevex.luncha_android.R;
import com.brinevex.luncha_android.ui.fragment.search.dataBean.SearchItemBean;
import com.brinevex.luncha_android.ui.view.PfrTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter extends BaseAdapter implements Filterable {
    private List<SearchItemBean> searchItemBeanList;
    /**
     * Starts as the same object as searchItemBeanList, but publishResults reassigns only
     * searchItemBeanList, so this keeps pointing at the full list and a shorter query can widen
     * the results again.
     */
    private List<SearchItemBean> searchItemBeanLocalList;
    private Context context;
    private SearchItemAdapter.ItemClickListener itemClickListener;
    class ViewHold {
        PfrTextView textView;
    }
    public SearchItemAdapter(List<SearchItemBean> searchItemBeanList, Context context) {

        this.searchItemBeanList = searchItemBeanList;
        this.searchItemBeanLocalList=this.searchItemBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return searchItemBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItemBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        SearchItemAdapter.ViewHold viewHold = null;

        // Row views are recycled: a new view gets a ViewHold stored as its tag, and a reused one
        // hands its holder back, so findViewById runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, null);
            viewHold = new ViewHold();
            viewHold.textView = (PfrTextView) convertView.findViewById(R.id.tv_content_item_search);
            convertView.setTag(viewHold);
        } else {
            viewHold = (SearchItemAdapter.ViewHold) convertView.getTag();
        }
        // The listener is reset on every bind because a recycled view may now show a different
        // row, and the captured position has to match it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes the displayed list, not the full one, so the receiver must index the
                    // filtered rows with this position.
                    itemClickListener.onItemClickListener(searchItemBeanList, position);
                }
            }
        });
        viewHold.textView.setText(searchItemBeanList.get(position).getName()+"-"+searchItemBeanList.get(position).getExchanger());
        return convertView;
    }

    public interface ItemClickListener {
        public void onItemClickListener(List<SearchItemBean> searchItemBeanList, int position);
    }

    public void setOnItemClickListener(SearchItemAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // We implement here the filter logic
                ArrayList<SearchItemBean> newData=new ArrayList<SearchItemBean>();
                // With a null constraint, newData stays empty, and publishing it leaves no rows
                // shown.
                if (constraint != null) {
                    // We perform filtering operation
                    for (int i = 0; i < searchItemBeanLocalList.size(); i++) {
                        Log.i("LOG","ready add a search item,input="+constraint.toString().trim()+";name="+searchItemBeanLocalList.get(i).getName());
                        // This is a case-insensitive substring match on "name-exchanger", with the
                        // query lowercased and then trimmed. For example, " AB " becomes "ab",
                        // which matches name "abc" with exchanger "ex" through "abc-ex".
                        if ((searchItemBeanLocalList.get(i).getName()+"-"+searchItemBeanLocalList.get(i).getExchanger()).toLowerCase().contains(constraint.toString().toLowerCase().trim())) {
                            Log.i("LOG","add a search item");
                            newData.add(searchItemBeanLocalList.get(i));
                        }
                    }
                }
                    results.values = newData;
                    results.count=newData.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //要求刷新数据
                if (searchItemBeanList != null) {

                    // The cast holds because performFiltering always stores an ArrayList here; if
                    // the adapter was built with a null list, this check keeps the rows unchanged.
                    searchItemBeanList = (ArrayList<SearchItemBean>) results.values;
                    notifyDataSetChanged();
                }
            }
        };

        return filter;
    }
}
