/*
 * Holds the rows of a book list from the server: load posts a request, rebuilds mList from the
 * reply's "list" array and redraws. Each bound row shows cover, name, spetcher, description, grade
 * and play count and opens the book on click. openBook is static so other screens, such as the
 * id-only lookup, open a BookInfo the same way a row tap does.
 */
package com.velrelor.candypro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velrelor.candypro.R;
import com.velrelor.candypro.activity.BookinfoActivity;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.json.BookInfo;
import com.velrelor.candypro.uitl.ImageLoaderUtils;
import com.velrelor.candypro.uitl.JsonUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of the server's books; a row opens the book's detail.
 */
public class NetBookAdapter extends RecyclerView.Adapter<NetBookAdapter.BookHolder> {
    private final Context mContext;
    /**
     * Written only in load's success callback, so rows change only when a reply arrives.
     */
    private final ArrayList<BookInfo> mList = new ArrayList<>();

    public NetBookAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the rows with the books the server lists under "list" for this request.
     */
    public void load(String url, Map<String, Object> params) {
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Cleared before parsing: a reply that breaks part-way keeps the books read before
                // the break, and one without a usable "list" leaves no rows.
                mList.clear();
                try {
                    JsonArray books = JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("list");
                    for (int i = 0; i < books.size(); i++) {
                        mList.add(JsonUtils.deserialize(books.get(i).getAsJsonObject(), BookInfo.class));
                    }
                } catch (RuntimeException e) {
                    // A RuntimeException here covers malformed JSON, a missing "list" and entries
                    // that are not objects, all reported as no data.
                    ShowManager.showToast(mContext, R.string.load_nodata);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                // On a failed request the previous rows stay as they were.
                ShowManager.showToast(mContext, R.string.load_nodata);
            }
        }, params);
    }

    /**
     * Opens BookinfoActivity with every extra it reads.
     */
    public static void openBook(Context context, BookInfo book) {
        Intent intent = new Intent(context, BookinfoActivity.class);
        intent.putExtra("bookid", book.getGoodsid());
        intent.putExtra("bookimg", book.getImg());
        intent.putExtra("bookname", book.getName());
        intent.putExtra("bookdescription", book.getDescription());
        intent.putExtra("bookspetcher", book.getSpetcher());
        // cid arrives as a String but is put as an int extra, so "12" becomes 12.
        intent.putExtra("bookcategoryid", Integer.parseInt(book.getCid()));
        intent.putExtra("bookprice", book.getPrice());
        intent.putExtra("booktaginfo", book.getTags());
        intent.putExtra("bookgrade", book.getGrade());
        intent.putExtra("bookopencount", book.getOpen_count());
        context.startActivity(intent);
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(mContext).inflate(R.layout.item_booklistfragment, parent, false));
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        final BookInfo book = mList.get(position);
        ImageLoaderUtils.display(mContext, holder.cover, book.getImg());
        holder.title.setText(book.getName());
        holder.spetcher.setText(book.getSpetcher());
        holder.description.setText(book.getDescription());
        holder.score.setText(book.getGrade());
        // The count is followed by the play_count_end string, e.g. 350 then that text.
        holder.playCount.setText(book.getOpen_count() + mContext.getString(R.string.play_count_end));
        // The listener captures the book bound at this moment, so a recycled holder opens the book
        // it was last bound to.
        holder.itemView.setOnClickListener(v -> openBook(mContext, book));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title, spetcher, description, score, playCount;

        BookHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover_listfragment);
            title = itemView.findViewById(R.id.title_listfragment);
            spetcher = itemView.findViewById(R.id.spetcher_listfragment);
            description = itemView.findViewById(R.id.descreption_listfragment);
            score = itemView.findViewById(R.id.score_listfragment);
            playCount = itemView.findViewById(R.id.playlist_listen_count);
            // The row menu in the shared layout is hidden for server books.
            itemView.findViewById(R.id.menu_listfragment).setVisibility(View.GONE);
        }
    }
}
