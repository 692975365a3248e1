/*
 * Loads the albums for the id passed in the arguments, lists them, and on a row tap queues the
 * tracks of every listed album for playback. onCreateView reads "bodanid", builds the adapter over
 * mBookList and, when online, starts LoadNetPlaylistInfo, whose onPostExecute appends the results
 * and refreshes the rows. A tap by a logged-in user resets the player and the chain state, then
 * starts a WorkThread that fetches one album; its callback adds the tracks to AlbumList and posts
 * COMPLETED to the adapter's handler, which starts the next WorkThread until every album is done
 * and then plays everything collected. mNextAlbumIndex, AlbumList and the mStrBook fields are
 * shared across these threads, and the chain relies on the fetches running one at a time.
 */
package com.velrelor.candypro.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.handler.HandlerUtil;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.json.BookInfo;
import com.velrelor.candypro.json.BookTagInfo;
import com.velrelor.candypro.net.HttpUtil;
import com.velrelor.candypro.net.NetworkUtils;
import com.velrelor.candypro.net.RequestThreadPool;
import com.velrelor.candypro.provider.MusicPlaybackState;
import com.velrelor.candypro.service.MusicPlayer;
import com.velrelor.candypro.uitl.ImageLoaderUtils;
import com.velrelor.candypro.uitl.JsonUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;
import com.velrelor.candypro.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoDanInfoListFragment extends Fragment {
    private String TAG = "BoDanInfoListFragment";
    /**
     * Progress dialog for the track loading; created on a row tap and dismissed by the handler
     * once the last album is done.
     */
    private ProgressDialog dialog;
    /**
     * User id read from preferences; only values above zero are copied to the application.
     */
    private int mUserId;
    private Handler mHandler;
    private RecyclerView recyclerView;
    private BookListAdapter mAdapter;
    private ArrayList<BookInfo> mBookList = new ArrayList<>();
    private boolean isLocalPlaylist = false;//是否是本地文件夹,如果是就不需要进行网络请求
    /**
     * Running list task, kept so onDestroy can cancel it and onResume can tell that a load was
     * started.
     */
    private LoadNetPlaylistInfo mLoadNetList;
    /**
     * When true, getItemCount reports one slot more than the list holds.
     */
    private boolean mShowFooter = false;
    private SharedPreManager mPreManager;

    /**
     * Set while parsing when the user is not paid and some album has a price above zero; a tap
     * then shows the VIP prompt instead of playing.
     */
    private boolean mIsContainNoPurchased = false;
    /**
     * Id from the arguments, sent as "cid" in the list request.
     */
    private String strBodanId;
    private boolean DoPlay;
    /**
     * Tracks from all albums in fetch order; cleared on each tap and handed to the player at the
     * end.
     */
    private ArrayList<MusicInfo> AlbumList = new ArrayList<>();
    /**
     * Index of the next album to fetch; each WorkThread reads and advances it.
     */
    private int mNextAlbumIndex =  0;
    /**
     * Name, cover and author of the album being fetched, copied onto each of its parsed tracks;
     * they are overwritten per album, so they match only while one fetch runs at a time.
     */
    private String mStrBookName;
    private String mStrBookImg;
    private String mStrBookAuther;

    /**
     * Stores the id under "bodanid", the key onCreateView reads back.
     */
    public static BoDanInfoListFragment newInstance(String strBodanId){
        Bundle bundle = new Bundle();
        BoDanInfoListFragment playListFragment = new BoDanInfoListFragment();
        bundle.putString("bodanid", strBodanId);
        playListFragment.setArguments(bundle);
        return playListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booklist, null);
        strBodanId = getArguments().getString("bodanid");
        mHandler = HandlerUtil.getInstance(getActivity());
        recyclerView = view.findViewById(R.id.rv_booklist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The adapter holds the same mBookList instance that the list task appends to.
        mAdapter = new BookListAdapter(mBookList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The list load doesn't depend on the user id; only row taps read it.
        loadAllLists();
        initUserId();

        return  view;
    }

    /**
     * A stored id of zero or below leaves the application's mUserId as it was.
     */
    private void initUserId() {
        mPreManager = new SharedPreManager(getActivity());
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        if (mUserId > 0) {
            MainApplication.getInstance().mUserId = mUserId;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling means AsyncTask skips onPostExecute, so no rows or toasts are touched after
        // the fragment is gone.
        super.onDestroy();
        if (mLoadNetList != null) {
            mLoadNetList.cancleTask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows only if a list load was started, such as when returning to this screen.
        if (mLoadNetList != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing for a local playlist or without a connection; otherwise starts a new list task.
     */
    private void loadAllLists() {
        if (isLocalPlaylist) {
            return;
        }
        if (NetworkUtils.isConnectInternet(getActivity())) {

            mLoadNetList = new LoadNetPlaylistInfo();
            mLoadNetList.execute();

        }
    }

    /**
     * Fetches the album list in the background; the entries join mBookList, which the adapter
     * already holds, on the main thread.
     */
    class LoadNetPlaylistInfo extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the worker thread and merged into mBookList only in onPostExecute, so the
         * adapter's list changes on the main thread.
         */
        private final ArrayList<BookInfo> loaded = new ArrayList<>();

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Sends the language and the id as "cid"; a null reply counts as failure.
                Map<String, Object> paramsMap = new HashMap<String, Object>();
                paramsMap.put("language", Const.LANGUAGE);
                paramsMap.put("cid", strBodanId);
                JsonObject json = HttpUtil.postResposeJsonObject( Urls.BODAN_INFO_LIST, paramsMap, getActivity(), false);
                if (json == null) {
                    return false;
                }
                // A missing "Albumdetail" key or a value of the wrong type throws and ends in the
                // catch, returning false.
                JsonArray data = json.get("Albumdetail").getAsJsonArray();
                if (data == null) {
                    return false;
                }

                for (int i = 0; i < data.size(); i++) {
                    JsonObject item = data.get(i).getAsJsonObject();
                    BookInfo albumInfo = JsonUtils.deserialize(item, BookInfo.class);
                    // Paid users reset the flag on each item; for others any priced album sets it
                    // and later free albums don't clear it, so prices 0, 5, 0 leave it true.
                    if (MainApplication.getInstance().isPaid) {
                        mIsContainNoPurchased = false;
                    } else {
                        int price = albumInfo.getPrice();
                        if (price > 0) {
                            mIsContainNoPurchased = true;
                        }
                    }
                    loaded.add(albumInfo);
                }

                return true;
            } catch (Exception e) {
                // Any exception, JSON shape errors included, is reported as failure.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSucceed) {
            // On failure the list stays as it was and a no-data toast is shown.
            if (!isSucceed) {
                ShowManager.showToast(getActivity(), R.string.load_nodata);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                // Appends to the list the adapter already holds; updateDataSet then redraws every
                // row.
                mBookList.addAll(loaded);
                mAdapter.updateDataSet(mBookList);
            }
        }

        public void cancleTask() {
            // Interrupts the running task, then tells RequestThreadPool to finish.
            cancel(true);
            RequestThreadPool.finish();
        }
    }

    class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts as the same object as mBookList, so index i here is album i in the play chain.
         */
        private ArrayList<BookInfo> mList;
        private ArrayList<BookTagInfo> mArrayBookTag;

        /**
         * Sent after each album fetch, whether it succeeded or not, and when no albums remain.
         */
        private static final int COMPLETED = 0x00;
        /**
         * A Handler built with no Looper binds to the creating thread, the main thread here, so
         * WorkThread and the network callbacks hand control back to the UI through it.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each COMPLETED either starts the next fetch or, once mNextAlbumIndex reaches the
                // list size, finishes. For example, 3 albums give fetches 0, 1 and 2, then a fourth
                // WorkThread sends COMPLETED directly.
                if (msg.what == COMPLETED) {
                    if (mNextAlbumIndex < mList.size()) {
                        new WorkThread().start();
                    } else {
                        if (dialog == null) throw new IllegalArgumentException("argument error");
                        dialog.dismiss();
                        for (int i = 0; i < AlbumList.size(); i++) {

                        }
                        // Playback is posted to mHandler with a 70 ms delay rather than started in
                        // place.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The id array keeps fetch order and the map links each id to its
                                // track; two tracks with one id both stay in the array, but the
                                // map keeps the later one.
                                HashMap<Long, MusicInfo> map = new HashMap<Long, MusicInfo>();
                                int size = AlbumList.size();
                                long[] playlist = new long[size];
                                for (int i = 0; i < size; i++) {
                                    MusicInfo song = AlbumList.get(i);
                                    playlist[i] = song.id;
                                    map.put(playlist[i], song);
                                }
                                // Plays the whole collected list starting at index 0.
                                MusicPlayer.playAll(map, playlist, 0, false);

                            }
                        }, 70);

                    }
                }
            }
        };
        public BookListAdapter(ArrayList<BookInfo> list) {
            this.mList = list;
        }

        /**
         * The list task passes mBookList itself, so the reference stays the same and only the
         * redraw matters.
         */
        public void updateDataSet(ArrayList<BookInfo> list) {
            this.mList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.item_booklistfragment, parent, false);
            return new ItemView(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row gets the same behaviour: a tap loads all albums in mList, not just the
            // tapped one.
            final BookInfo listInfo = mList.get(position);
            ImageLoaderUtils.display(getActivity(), ((ItemView)holder).cover, listInfo.getImg());
            ((ItemView) holder).title.setText(listInfo.getName());
            ((ItemView) holder).description.setText(listInfo.getDescription());
            ((ItemView) holder).spetcher.setText(listInfo.getSpetcher());
            ( (ItemView) holder).score.setText(listInfo.getGrade());
            ((ItemView) holder).playCount.setText( listInfo.getOpen_count() + getString(R.string.play_count_end));

            ((ItemView)holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only users with a positive application user id may play; others get the
                    // login dialog.
                    if (MainApplication.getInstance().mUserId > 0) {
                        //先判断是否含有未购买的内容
                        if (mIsContainNoPurchased) {
                            //提示需要购买VIP
                            ShowManager.showToast(getActivity(), getString(R.string.bodan_need_buy_vip));
                        } else {
                            // Empties the player queue, stops playback and clears the saved queue
                            // state before new tracks are gathered.
                            MusicPlayer.clearQueue();
                            MusicPlayer.stop();
                            MusicPlaybackState.getInstance(getActivity()).clearQueue();
                            // Resetting the index and the track list lets a second tap start again
                            // from album 0.
                            mNextAlbumIndex = 0;
                            AlbumList.clear();
                            // With an empty list no dialog is shown and nothing is fetched or
                            // played.
                            if (mNextAlbumIndex < mList.size()) {
                                dialog = new ProgressDialog(getActivity());
                                dialog.setMessage(getActivity().getString(R.string.load_loading));
                                dialog.show();
                                // This thread fetches album 0; the handler starts one for each
                                // album after it.
                                new WorkThread().start();
                            }

                        }
                    } else {
                        ShowManager.showNeedLoginDialog(getActivity());
                    }

                }
            });
        }

        /**
         * Caches one row's views; the menu icon is hidden on every row.
         */
        class ItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView cover;
            private TextView title;
            private TextView spetcher;
            private TextView description;
            private TextView score;
            private ImageView menu;
            private TextView playCount;

            public ItemView(View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.cover_listfragment);
                title = itemView.findViewById(R.id.title_listfragment);
                spetcher = itemView.findViewById(R.id.spetcher_listfragment);
                description = itemView.findViewById(R.id.descreption_listfragment);
                score = itemView.findViewById(R.id.score_listfragment);
                menu = itemView.findViewById(R.id.menu_listfragment);
                playCount = itemView.findViewById(R.id.playlist_listen_count);
                menu.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
            }
        }

        // Loads the albums one after another; each finished request triggers the next
        private class WorkThread extends Thread {

            @Override
            public void run() {
                // The index is taken and advanced before the request goes out, so the next thread
                // asks for the following album.
                if (mNextAlbumIndex < mList.size()) {
                    getAlbumsInfo(mNextAlbumIndex++);
                } else {
                    //发送消息修改UI线程中的组件
                    handler.sendEmptyMessage(COMPLETED);
                }

            }

        }

        /**
         * Before posting, copies album i's name, cover and author into the shared fields the
         * callback reads, then requests its tracks by goods id.
         */
        private void getAlbumsInfo(int i) {
            Map<String, Object> params = new HashMap<>();
            params.put("language", Const.LANGUAGE);
            params.put("gid", mList.get(i).getGoodsid());
            mStrBookName = mList.get(i).getName();
            mStrBookImg = mList.get(i).getImg();
            mStrBookAuther = mList.get(i).getSpetcher();
            OkHttpUtils.ResultCallback<String> loadAlbumsCallback = new OkHttpUtils.ResultCallback<String>() {
                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject response = new JSONObject(body);//通过获得json数据
                        JSONArray data = response.getJSONArray("list");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            // Each entry becomes one MusicInfo carrying the album's name, cover
                            // and author; "id" is read as a long for the song id and as an int for
                            // the id.
                            MusicInfo track = new MusicInfo();
                            track.setUrl(item.getString("url"));
                            track.setAlbumData(mStrBookImg);
                            track.setArtist(mStrBookAuther);
                            track.setAlbumId(item.getInt("goodsid"));
                            track.setMusicName(item.getString("name"));
                            track.setSongId(item.getLong("id"));
                            track.setAlbumName(mStrBookName);
                            track.setId(item.getInt("id"));

                            AlbumList.add(track);
                        }
                    } catch (JSONException e) {
                        // A JSON error keeps the tracks parsed before it and still falls through
                        // to COMPLETED, so the chain moves on.
                        e.printStackTrace();
                    }

                    //发送消息修改UI线程中的组件
                    handler.sendEmptyMessage(COMPLETED);
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed album is skipped, so the chain still moves on to the next one.
                    handler.sendEmptyMessage(COMPLETED);
                }
            };
            OkHttpUtils.post(Urls.ALBUM_INFO, loadAlbumsCallback, params);
        }

        @Override
        public int getItemCount() {
            // Zero for a null list, otherwise the list size plus the optional extra slot.
            int count = mShowFooter ? 1 : 0;
            return mList == null ? 0 : mList.size() + count;
        }
    }
}
