/*
 * Shows the tracks of one book in a list and starts playback from a tapped track. newInstance
 * packs the book's name, id, cover, author, category and price into the arguments. onCreateView
 * builds the list and calls loadTracks, which posts the book id to the album endpoint and turns
 * each returned track into a MusicInfo carrying the book's details. A tap goes through play, which
 * checks the price against the user's paid state, hands the whole list to MusicPlayer and records
 * the book in PlayHistory.
 */
package com.velrelor.candypro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.provider.PlayHistory;
import com.velrelor.candypro.service.MusicPlayer;
import com.velrelor.candypro.uitl.JsonUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;
import com.velrelor.candypro.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A book's tracks; a tap plays the book from that track.
 */
public class BookInfoListFragment extends Fragment {
    /**
     * Filled only by loadTracks and read by both the adapter and play, so row positions and player
     * positions match.
     */
    private final ArrayList<MusicInfo> mTracks = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public static BookInfoListFragment newInstance(String name, String bookid, String img, String author, int cateid, int price) {
        BookInfoListFragment fragment = new BookInfoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("bookid", bookid);
        bundle.putString("img", img);
        bundle.putString("author", author);
        bundle.putInt("cateid", cateid);
        bundle.putInt("price", price);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_booklist, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(mTracks.get(position).getMusicName());
                // The position is read at click time rather than at bind time, so it stays right
                // if rows shift after binding.
                holder.itemView.setOnClickListener(v -> play(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return mTracks.size();
            }
        };
        list.setAdapter(mAdapter);
        loadTracks();
        return list;
    }

    private void loadTracks() {
        final Bundle args = getArguments();
        Map<String, Object> params = new HashMap<>();
        params.put("gid", args.getString("bookid"));
        params.put("language", Const.LANGUAGE);
        // uid is sent only for a logged-in user; a user id of 0 or less means no user.
        if (MainApplication.getInstance().mUserId > 0) {
            params.put("uid", MainApplication.getInstance().mUserId);
        }
        OkHttpUtils.post(Urls.ALBUM_INFO, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Cleared first so a repeated load replaces the tracks instead of appending to
                // them.
                mTracks.clear();
                JsonArray tracks = JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("list");
                // A response without a "list" array yields an empty list rather than an error.
                for (int i = 0; tracks != null && i < tracks.size(); i++) {
                    MusicInfo info = JsonUtils.deserialize(tracks.get(i).getAsJsonObject(), MusicInfo.class);
                    // The server's name, id and goodsid become the music name, song id and album
                    // id. The book's name, cover, author and category come from the arguments, so
                    // every track carries the same book details.
                    info.setMusicName(info.getName());
                    info.setSongId(info.getId());
                    info.setAlbumId(info.getGoodsid());
                    info.setAlbumName(args.getString("name"));
                    info.setAlbumData(args.getString("img"));
                    info.setArtist(args.getString("author"));
                    info.setCateid(args.getInt("cateid"));
                    mTracks.add(info);
                }
                mAdapter.notifyDataSetChanged();
            }

            // On failure the list keeps whatever it showed before.
            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    /**
     * A priced book plays only for a paid user; the others get the pay dialog.
     */
    private void play(int position) {
        Bundle args = getArguments();
        // Example: price 5 with isPaid false opens the pay dialog and nothing plays, while price 0
        // always plays.
        if (args.getInt("price") > 0 && !MainApplication.getInstance().isPaid) {
            ShowManager.showNeedPayDialog(getActivity());
            return;
        }
        HashMap<Long, MusicInfo> map = new HashMap<>();
        // Track ids in list order plus an id-to-track map; position indexes into the same order as
        // the rows.
        long[] list = new long[mTracks.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = mTracks.get(i).id;
            map.put(list[i], mTracks.get(i));
        }
        MusicPlayer.playAll(map, list, position, false);
        // The book, not the track, goes into the play history, with the category passed as a
        // string.
        PlayHistory.getInstance(getActivity()).addPlayString(args.getString("name"), args.getString("bookid"), String.valueOf(args.getInt("cateid")));
    }
}
