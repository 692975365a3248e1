/*
 * Renders a list of BookTagInfo as item_tag cells, each showing one tag's name.
 */
package com.velrelor.candypro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.candypro.R;
import com.velrelor.candypro.json.BookTagInfo;

import java.util.ArrayList;

/**
 * One cell per tag name.
 */
public class BookTagAdapter extends RecyclerView.Adapter<BookTagAdapter.TagHolder> {
    private final Context mContext;
    private ArrayList<BookTagInfo> mDate = new ArrayList<>();

    public BookTagAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself and does not notify; the caller has to call notifyDataSetChanged
     * or set the adapter afterwards for the cells to change.
     */
    public void setmDate(ArrayList<BookTagInfo> date) {
        mDate = date;
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder casts this inflated root to TextView, so the item_tag layout's root has
        // to be a TextView.
        return new TagHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        ((TextView) holder.itemView).setText(mDate.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mDate.size();
    }

    static class TagHolder extends RecyclerView.ViewHolder {
        TagHolder(View itemView) {
            super(itemView);
        }
    }
}
