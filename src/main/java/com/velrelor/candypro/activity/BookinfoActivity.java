/*
 * Shows one book's detail screen. It reads the book's fields from the launching Intent's extras,
 * fills a header with title, author, cover, blurred backdrop, rating and listen count, and builds
 * a two-page ViewPager2 holding a track-list fragment and a detail fragment. Header buttons post
 * form maps through OkHttpUtils to check, add or remove a collection entry, which keeps isCollect
 * and the button text in step, and to submit a score. The download button checks login, payment
 * and network, then runs LoadAlbumlistInfo in the background to fetch the tracks and hand them to
 * DownAllActivity. onCreate must find the header, fav and toolbar views before setUpEverything,
 * because every setup step reads those fields.
 */
package com.velrelor.candypro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Common;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.fragment.BookDetailFragment;
import com.velrelor.candypro.fragment.BookInfoListFragment;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.json.BookTagInfo;
import com.velrelor.candypro.net.HttpUtil;
import com.velrelor.candypro.net.RequestThreadPool;
import com.velrelor.candypro.uitl.CommonUtils;
import com.velrelor.candypro.uitl.ImageLoaderUtils;
import com.velrelor.candypro.uitl.JsonUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目详情
 */
public class BookinfoActivity extends BaseActivity  {
    private String TAG = BookinfoActivity.class.getSimpleName();
    /**
     * 评分
     */
    private View mVScore;
    /**
     * 收藏
     */
    private View mBtnCollect;
    /**
     * 收藏文字
     */
    private TextView mBookCollect;
    /**
     * 下载
     */
    private View mBtnDown;
    /**
     * 分享
     */
    private View mVShare;
    /**
     * Book id from the "bookid" extra; it is sent as "gid" in every request and parsed as an
     * integer in setHeaderView.
     */
    private String mBookid;
    private String mStrBookName;
    private String mStrBookDescription;
    private String mStrBookAuther;
    private String mStrBookImg;
    /**
     * Category id, sent as "cid"; it is 0 when the extra is absent.
     */
    private int mBookCateId;
    /**
     * A price above 0 makes the download button show the pay dialog to users who have not paid.
     */
    private int mBookPrice;
    /**
     * Holds the same extra as playlistCount: this copy is shown as raw text, the other is
     * formatted with an icon and a ten-thousand unit.
     */
    private String StrBookOpenCount;
    private ArrayList<BookTagInfo> mBookTagList = new ArrayList<>();
    private SharedPreManager mPreManager;
    /**
     * Stored user id, 0 when none is saved; later login checks read MainApplication's mUserId, not
     * this field.
     */
    private int mUserId = 0;
    /**
     * A new task is created for each download, since an AsyncTask instance can be executed only
     * once.
     */
    private LoadAlbumlistInfo mLoadAlbumList;
    /**
     * Filled on the task's background thread, then passed whole to DownAllActivity.
     */
    private ArrayList<MusicInfo> AlbumList = new ArrayList<MusicInfo>();
    private TextView playlistCountView;
    private String playlistCount;
    /**
     * Grade as a numeric string; it is halved for the rating bar, so "8" shows a rating of 4.0.
     */
    private String mStrBookGrade;
    private FrameLayout favLayout;
    private Context mContext;
    private ImageView albumArt;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private ViewPager2 mViewPager;
    private TextView mTvBookTitle, mTvBookAuther, mTvBookOpenCount, mTvBookDes;
    /**
     * True only when the activity was started with extras; false adds the description as toolbar
     * subtitle and hides the header.
     */
    private boolean isLocalPlaylist;
    private RelativeLayout headerDetail;
    private SimpleDraweeView mSDBookImg;
    private RatingBar mRbBookScore;
    /**
     * Page fragments in tab order; the adapter hands out these same instances by position.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Index 0 titles the track-list page and index 1 the detail page, matching the order of list.
     */
    private String[] mTabTitle;
    private TabLayout tabLayout;
    /**
     * Mirrors the collection state from the last check, add or delete response, and decides
     * whether a collect tap adds or removes.
     */
    private Boolean isCollect = false;

    /**
     * Built while the activity is constructed on the main thread, so it runs on the main looper
     * and can touch views. It receives the cover bitmap fetched in setAlbumart.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A null bitmap leaves the backdrop as it is.
                if (msg.obj != null) {
                    albumArt.setImageBitmap(Common.blurBitmap((Bitmap) msg.obj, mContext));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        // The fields stay null or zero without extras. isLocalPlaylist is then false, so the
        // toolbar shows a subtitle and the header is hidden.
        if (getIntent().getExtras() != null) {
            mBookid = getIntent().getStringExtra("bookid");
            mStrBookImg = getIntent().getStringExtra("bookimg");
            mStrBookName = getIntent().getStringExtra("bookname");
            mStrBookDescription = getIntent().getStringExtra("bookdescription");
            mStrBookAuther = getIntent().getStringExtra("bookspetcher");
            mBookCateId = getIntent().getIntExtra("bookcategoryid", 0);
            mBookPrice = getIntent().getIntExtra("bookprice", 0);
            // May be null when the extra is missing; setupViewPager guards for that, and the
            // detail fragment receives it as is.
            mBookTagList = (ArrayList<BookTagInfo>) getIntent().getSerializableExtra("booktaginfo");
            mStrBookGrade = getIntent().getStringExtra("bookgrade");
            StrBookOpenCount = getIntent().getStringExtra("bookopencount");
            playlistCount = getIntent().getStringExtra("bookopencount");
            isLocalPlaylist = true;
        }
        mContext = this;
        // The layout must be set and these views found before setUpEverything, which reads them.
        setContentView(R.layout.activity_book);
        headerDetail = (RelativeLayout) findViewById(R.id.headerdetail);
        favLayout = (FrameLayout) findViewById(R.id.playlist_fav);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setUpEverything();
    }

    private void setUpEverything() {
        // initUserId runs first so that setHeaderView sees the stored user id when deciding
        // whether to call CheckCollect. setHeaderView must run before setAlbumart, because it
        // finds the text views that setAlbumart fills.
        initUserId();
        setupToolbar();
        setHeaderView();
        setAlbumart();
        setContentView();
    }

    private void initUserId() {
        mPreManager = new SharedPreManager(this);
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
         // Only a positive stored id is copied, so a stored 0 leaves the application's current id
         // unchanged.
         if(mUserId > 0){
            MainApplication.getInstance().mUserId = mUserId;
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar = this.getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.actionbar_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Pads the toolbar by the status-bar height so its content starts below the status bar.
        toolbar.setPadding(0, CommonUtils.getStatusHeight(this), 0, 0);
        toolbar.setTitle(mStrBookName);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (!isLocalPlaylist) {
            toolbar.setSubtitle(mStrBookDescription);
        }
    }

    private void setContentView() {
        // Order must match list in setupViewPager: the album title is at position 0 and the detail
        // title at 1.
        mTabTitle = new String[]{getString(R.string.book_album), getString(R.string.book_detil)};
        mViewPager = (ViewPager2) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // TabLayoutMediator.attach removes every existing tab and rebuilds them from the adapter,
        // so these two tabs are replaced by the mediator's.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.book_detil)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.book_album)));
        if (mViewPager != null) {
            // A limit of 2 keeps both pages alive when the user swipes between them.
            mViewPager.setOffscreenPageLimit(2);
            setupViewPager(mViewPager);
        }

    }

    private void setupViewPager(ViewPager2 mViewPager) {
        if (mBookTagList != null) {
            for (int i = 0; i < mBookTagList.size(); i++) {
            }
        }
        // Position 0 is the track list and position 1 the description and tags page.
        list.add(BookInfoListFragment.newInstance(mStrBookName, mBookid, mStrBookImg, mStrBookAuther, mBookCateId, mBookPrice));
        list.add(BookDetailFragment.newInstance(mStrBookDescription, mBookTagList));
        mViewPager.setAdapter(new TabPagerAdapter(BookinfoActivity.this));
        new TabLayoutMediator(tabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Called for each page when the mediator attaches, so position indexes mTabTitle.
                tab.setText(mTabTitle[position]);
                if (mViewPager != null) {
                    // With two pages, attach sets the current item to 0 and then to 1, so the line
                    // after attach moves the pager back to the first page.
                    mViewPager.setCurrentItem(position);
                }
            }
        }).attach();
        mViewPager.setCurrentItem(0);
    }


    /**
     * 检测是否已收藏
     */
    private void CheckCollect() {
        // Sends uid, cid and gid. A result of 1 marks the book collected; 0 and 2 both mark it
        // uncollected. Any other value leaves the state alone, and a body that is not JSON is only
        // logged.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", MainApplication.getInstance().mUserId);
        map.put("cid", mBookCateId);
        map.put("gid", mBookid);
        OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("result") == 1) {
                        mBookCollect.setText(getString(R.string.book_collected));
                        isCollect = true;
                    } else if (object.getInt("result") == 0) {
                        mBookCollect.setText(getString(R.string.book_collect));
                        isCollect = false;
                    }else if(object.getInt("result") == 2){
                        mBookCollect.setText(getString(R.string.book_collect));
                        isCollect = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.COLLECT_CHECK, callback, map);
    }

    /**
     * 添加下载按钮和收听数量按钮
     */
    @SuppressWarnings("deprecation")
    private void setHeaderView() {
        albumArt = (ImageView) this.findViewById(R.id.book_art);
        mTvBookTitle = this.findViewById(R.id.book_title);
        mTvBookAuther = this.findViewById(R.id.book_auth);
        mTvBookOpenCount = this.findViewById(R.id.album_play_count);
        mTvBookDes = this.findViewById(R.id.book_details);
        mSDBookImg = this.findViewById(R.id.book_img);
        mRbBookScore = this.findViewById(R.id.book_score);
        mBtnCollect = this.findViewById(R.id.book_collect_button);
        mBtnDown = this.findViewById(R.id.download_book_button);
        mVScore = this.findViewById(R.id.view_score);
        mVShare = this.findViewById(R.id.share_book_button);
        mBookCollect = this.findViewById(R.id.book_collect_txt);
        // For the listen count
        @SuppressLint("UseCompatLoadingDrawables") Bitmap listenIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.index_icn_earphone);
        ImageSpan imageSpan = new ImageSpan(this, listenIcon, ImageSpan.ALIGN_BASELINE);
        SpannableString spanString = new SpannableString("icon");
        spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playlistCountView = (TextView) findViewById(R.id.playlist_listen_count);
        playlistCountView.setText(spanString);

        // A missing count becomes "0" before parseInt. The extra must otherwise be an integer
        // string.
        if (playlistCount == null) {
            playlistCount = "0";
        }
        if (mStrBookGrade != null) {
            mRbBookScore.setRating(Float.parseFloat(mStrBookGrade) / 2.0f);
        } else {
            mRbBookScore.setRating(0.0f);
        }
        int listenCount = Integer.parseInt(playlistCount);
        //收听数大于1W，就以1W为单位
        if (listenCount > 10000) {
            int temp = listenCount / 10000;
            playlistCountView.append(" " + temp + getString(R.string.wan_str));
        } else {
            playlistCountView.append(" " + playlistCount);
        }


        // Not logged in shows the login dialog. A user who has paid, or any user of a book with
        // price 0 or less, starts the load at once on Wi-Fi; off Wi-Fi, the net_limit flag first
        // asks for confirmation. An unpaid user of a priced book gets the pay dialog.
        mBtnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.getInstance().mUserId > 0) {
                    if (MainApplication.getInstance().isPaid) {
                        if (Common.isWifiActive(mContext)) {
                            mLoadAlbumList = new LoadAlbumlistInfo();
                            mLoadAlbumList.execute();
                        } else {
                            if (MainApplication.getInstance().net_limit) {
                                showNetNoticeDialog();
                            } else {
                                mLoadAlbumList = new LoadAlbumlistInfo();
                                mLoadAlbumList.execute();
                            }
                        }
                    } else {
                        if (mBookPrice > 0) {
                            ShowManager.showNeedPayDialog(mContext);
                        } else {

                            if (Common.isWifiActive(mContext)) {
                                mLoadAlbumList = new LoadAlbumlistInfo();
                                mLoadAlbumList.execute();
                            } else {
                                if (MainApplication.getInstance().net_limit) {
                                    showNetNoticeDialog();
                                } else {
                                    mLoadAlbumList = new LoadAlbumlistInfo();
                                    mLoadAlbumList.execute();
                                }
                            }

                        }
                    }
                } else {
                    ShowManager.showNeedLoginDialog(mContext);
                }

            }
        });
        // The header is hidden only when there were no extras.
        if (!isLocalPlaylist) {
            headerDetail.setVisibility(View.GONE);
        }
        // Only id 10 shows the fav layout; without extras there is no id.
        if (mBookid != null && Integer.parseInt(mBookid) == 10) {
            favLayout.setVisibility(View.VISIBLE);
        }

        //分享
        mVShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the share to the server with the book id and the current user id, then
                // opens sharing with the book's category, name, description and cover.
                Common.doShareReport("" + mBookid, 3, 1, MainApplication.getInstance().mUserId);
                Common.doShareUrl(mContext, "" + mBookCateId, mBookid, mStrBookName, mStrBookDescription, mStrBookImg);

            }
        });
        //评分
        mVScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDoScoreDialog();
            }
        });
        mBtnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainApplication.getInstance().mUserId > 0) {
                    // The local isCollect chooses the request; each response updates it again.
                    if (isCollect) {
                        delCollect("" + MainApplication.getInstance().mUserId, mBookid, "" + mBookCateId);
                    } else {
                        doCollect("" + MainApplication.getInstance().mUserId, mBookid, "" + mBookCateId);
                    }
                } else {
                    ShowManager.showNeedLoginDialog(mContext);
                }
            }
        });
        // Only a logged-in user has a collection state to fetch.
        if (MainApplication.getInstance().mUserId > 0) {
            CheckCollect();
        }
    }


    /**
     * Shown when off Wi-Fi with net_limit set: OK starts a fresh load, and Cancel only closes the
     * dialog.
     */
    private void showNetNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.net_limit_notice_title));
        builder.setMessage(getString(R.string.net_limit_notice_msg));
        builder.setPositiveButton(getString(R.string.str_ok), (dialog, which) -> {
            mLoadAlbumList = new LoadAlbumlistInfo();
            mLoadAlbumList.execute();
        });
        builder.setNegativeButton(getString(R.string.str_cancal), (dialog, which) -> {
        });
        builder.show();
    }


    /**
     * 收藏
     */
    public void doCollect(String uid, String setId, String bookcategoryid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("gid", setId);
        map.put("cid", bookcategoryid);
        OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("result") == 1) {
                        ShowManager.showToast(mContext, R.string.collection_success);
                        mBookCollect.setText(getString(R.string.book_collected));
                        isCollect = true;
                    } else if (object.getInt("result") == 0) {
                        ShowManager.showToast(mContext, R.string.collection_fail);
                        mBookCollect.setText(getString(R.string.book_collect));
                        isCollect = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.COLLECT_ADD, callback, map);
    }

    /**
     * 去掉收藏
     */
    public void delCollect(String uid, String setId, String bookcategoryid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);
        map.put("gid", setId);
        map.put("cid", bookcategoryid);
        OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("result") == 1) {
                        ShowManager.showToast(mContext, R.string.collection_cancel_success);
                        mBookCollect.setText(getString(R.string.book_collect));
                        isCollect = false;
                    } else if (object.getInt("result") == 0) {
                        ShowManager.showToast(mContext, R.string.collection_cancel_fail);
                        mBookCollect.setText(getString(R.string.book_collected));
                        isCollect = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.COLLECT_DEL_BOOK, callback, map);
    }

    /**
     * 评分
     */
    @SuppressWarnings("deprecation")
    public void ShowDoScoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 评分
        View getView = LayoutInflater.from(this).inflate(R.layout.dialog_score, null);
        RatingBar rbScore = (RatingBar) getView.findViewById(R.id.book_do_score);
        rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            }
        });
        builder.setTitle("评分");
        // Places the score view with 20 pixels of spacing on each side.
        builder.setView(getView, 20, 20, 20, 20);
        builder.setNegativeButton(R.string.str_cancal, null);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the bar's integer progress, not its float rating.
                doScore(rbScore.getProgress());
            }
        });
        builder.show();
    }

    /**
     * 确定评分
     */
    public void doScore(int grade) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("grade", grade);
        map.put("gid", mBookid);
        OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("result") == 1) {
                        ShowManager.showToast(mContext, "评分成功");
                        JSONObject uidinfo = object.getJSONObject("uid_info");
                    } else if (object.getInt("result") == 0) {
                        ShowManager.showToast(mContext, "评分失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.DO_SCORE, callback, map);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the placeholder when there is no cover URL, and then no backdrop is loaded. Otherwise
     * the drawee loads the cover, and a worker thread fetches a bitmap that the handler blurs into
     * albumArt on the main thread.
     */
    private void setAlbumart() {
        mTvBookTitle.setText(mStrBookName);
        mTvBookAuther.setText(mStrBookAuther);
        mTvBookOpenCount.setText(StrBookOpenCount);
        if (mStrBookImg == null) {
            mSDBookImg.setImageResource(R.drawable.placeholder_disk_210);
        } else {
            ImageLoaderUtils.display(this, mSDBookImg, mStrBookImg);
            new Thread(new Runnable() {
                public void run() {
                    Bitmap bitMBitmap = Common.getBitMBitmap(mStrBookImg);
                    Message msg = Message.obtain();
                    // The handler only acts on what == 0.
                    msg.what = 0;
                    msg.obj = bitMBitmap;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * tabapage适配器
     */
    class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return list.get(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


    /**
     * 加载专辑曲目列表，成功后打开批量下载页
     */
    class LoadAlbumlistInfo extends AsyncTask<Void, Void, Boolean> {

        /**
         * Sends uid only for a logged-in user. It returns false on a null response, on a missing
         * "list" member (getting the array then throws and is caught), or on any other exception.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Map<String, Object> map = new HashMap<String, Object>();
                if (MainApplication.getInstance().mUserId > 0) {
                    map.put("uid", MainApplication.getInstance().mUserId);
                }
                map.put("language", Const.LANGUAGE);
                map.put("gid", mBookid);
                // Clearing before each fetch keeps a repeated download from appending the same
                // tracks twice.
                AlbumList.clear();
                JsonObject json = HttpUtil.postResposeJsonObject(Urls.ALBUM_INFO, map, mContext, false);
                if (json == null) {
                    return false;
                }
                JsonArray tracks = json.get("list").getAsJsonArray();
                if (tracks == null) {
                    return false;
                }
                for (int i = 0; i < tracks.size(); i++) {
                    // Each track copies the book-level fields (cover, author, album name,
                    // category) and maps goodsid to album id, name to music name, and id to song
                    // id.
                    MusicInfo sInfo = JsonUtils.deserialize(tracks.get(i).getAsJsonObject(), MusicInfo.class);
                    sInfo.setAlbumData(mStrBookImg);
                    sInfo.setArtist(mStrBookAuther);
                    sInfo.setAlbumId(sInfo.getGoodsid());
                    sInfo.setMusicName(sInfo.getName());
                    sInfo.setSongId(sInfo.getId());
                    sInfo.setAlbumName(mStrBookName);
                    sInfo.setCateid(mBookCateId);
                    AlbumList.add(sInfo);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean data) {
            // Runs on the main thread: false shows the no-data toast, and true opens
            // DownAllActivity with the whole track list as a parcelable extra.
            if (!data) {
                ShowManager.showToast(mContext, R.string.load_nodata);
            } else {
                Intent intent = new Intent(mContext, DownAllActivity.class);
                intent.putParcelableArrayListExtra("ids", AlbumList);
                mContext.startActivity(intent);
                MainApplication.getInstance().addActivity(BookinfoActivity.this);
            }
        }

        /**
         * 取消请求
         */
        public void cancleTask() {
            // Cancels with interruption of the background thread, then calls
            // RequestThreadPool.finish.
            cancel(true);
            RequestThreadPool.finish();
        }
    }

}
