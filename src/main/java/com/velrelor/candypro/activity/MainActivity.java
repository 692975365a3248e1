package com.velrelor.candypro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allenliu.badgeview.BadgeFactory;
import com.allenliu.badgeview.BadgeView;
import com.bilibili.magicasakura.utils.ThemeUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Common;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.dialog.CardPickerDialog;
import com.velrelor.candypro.fragmentnet.TabNetPagerFragment;
import com.velrelor.candypro.handler.HandlerUtil;
import com.velrelor.candypro.info.MusicInfo;
import com.velrelor.candypro.json.MsgInfo;
import com.velrelor.candypro.json.NoticeInfo;
import com.velrelor.candypro.json.UserBean;
import com.velrelor.candypro.my.widget.MineActivity;
import com.velrelor.candypro.net.HttpUtil;
import com.velrelor.candypro.provider.DownHistory;
import com.velrelor.candypro.service.MediaService;
import com.velrelor.candypro.service.MusicPlayer;
import com.velrelor.candypro.uitl.JsonUtils;
import com.velrelor.candypro.uitl.MusicUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;
import com.velrelor.candypro.uitl.ThemeHelper;
import com.velrelor.candypro.widget.CircleBarView;
import com.velrelor.candypro.widget.SplashScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements CardPickerDialog.ClickListener {

    private RadioGroup mTabRadioGroup;
	private Button mBtnsearch;
	private View MenuHome,MenuDown,MenuBodan,MenuMine,MenuPlayer;
	private ImageView mIvAlbum,mAbMsg,mAbLogo;
	private CircleBarView mProgressbar;
	private String TAG = "MainActivity";
	private int mTotalProgress = 90;
	private int mCurrentProgress = 0;
	private int mUserId;
	private ArrayList<View> tabs = new ArrayList<>();
	private long time = 0;
	private SplashScreen splashScreen;
	private Animation mAnimationRotateIn = null;
	private BadgeView badgeView;
	private boolean isInApp = false;
	private FirebaseAnalytics mFirebaseAnalytics;
	private UserBean mUserBean;
	private SharedPreManager mPreManager;
	private boolean isCreate = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		if(getIntent().getExtras() != null){
			isInApp = getIntent().getBooleanExtra("inapp",false);
		}
		// Launches marked "inapp" skip the splash. Otherwise the splash is removed after 1000 ms,
		// but only when Common.isAction is true.
		if(!isInApp) {
			splashScreen = new SplashScreen(this);
			splashScreen.show(R.drawable.splash, 1);
			if(Common.isAction(this)){
				HandlerUtil.getInstance(this).postDelayed(new Runnable() {
					@Override
					public void run() {
						splashScreen.removeSplashScreen();
					}
				},1000);

			}
		}

		getWindow().setBackgroundDrawableResource(R.color.background_material_light_1);
        // Without storage permissions, initApp is deferred to onRequestPermissionsResult with
        // request code 0. Nothing is initialised until every permission is granted.
        if (lacksPermissions(this, permissionsREAD)) {
			ActivityCompat.requestPermissions(this, permissionsREAD, 0);
		}else {
        	initApp();
        }
	}
	public static String[] permissionsREAD = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};


	private void initApp(){
		// Set first so updateTrackInfo touches the player views only once initApp has run.
		isCreate = true;
		mTabRadioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
		MenuHome = findViewById(R.id.lay_menu_home);
		MenuBodan = findViewById(R.id.lay_menu_bodan);
		MenuDown = findViewById(R.id.lay_menu_down);
		MenuMine = findViewById(R.id.lay_menu_mine);
		MenuPlayer = findViewById(R.id.menu_player);

		mIvAlbum = (ImageView) findViewById(R.id.iv_album);
		mProgressbar = (CircleBarView) findViewById(R.id.progress_view);

		mBtnsearch = (Button) findViewById(R.id.btn_search);
		mAbMsg = (ImageView) findViewById(R.id.img_ab_msg);
		mAbLogo = (ImageView) findViewById(R.id.ab_logo);
		// The badge is built before initUserInfo, which hides it for logged-out users and whose
		// loadMsgCount later binds it to the message icon.
		badgeView = BadgeFactory.create(this).setTextColor(getResources().getColor(R.color.white))
				.setWidthAndHeight(15,15)
				.setBadgeBackground(getResources().getColor(R.color.red))
				.setTextSize(6)
				.setBadgeGravity(Gravity.RIGHT|Gravity.TOP)
				.setShape(BadgeView.SHAPE_CIRCLE);
		mAnimationRotateIn = AnimationUtils.loadAnimation(this,R.anim.rotate);
		mAnimationRotateIn.setDuration(10000);
		mAnimationRotateIn.setInterpolator(new LinearInterpolator());
		mPreManager = new SharedPreManager(this);
		// The shared unread counter must be zeroed before initUserInfo, because loadMsgCount only
		// adds to it; onResume zeroes it again before reloading for the same reason.
		MainApplication.getInstance().mMsgCount = 0;
		// initUserInfo sets the application-wide user id, so it runs before doLoginReport, which
		// adds "uid" only when that id is positive.
		initUserInfo();
		initNetSet();
		initFirebase();
		setViewPager();
		initDownRecent();
		CheckNotice();
		doLoginReport();
	}
	private void initFirebase() {
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Back from the settings page, where the storage permissions may have been granted.
		if(!isCreate && !lacksPermissions(this, permissionsREAD)){
			initApp();
		}
		if(MainApplication.getInstance().mUserId>0) {
			CheckNewMsg();
			if(MainApplication.getInstance().mIsReadMsg == true){
				MainApplication.getInstance().mMsgCount = 0;
				loadMsgCount();
			}
		}

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mTabRadioGroup!=null) {
			// On return to this activity, the tab group is reset to home.
			mTabRadioGroup.check(R.id.lay_menu_home);
		}

	}
	private void initUserInfo(){
		mUserBean = new UserBean();
		mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
		if(mUserId>0){
			MainApplication.getInstance().mUserId = mUserId;
			loadMsgCount();
			getUserInfo();
			getCheckSubStateIOS();
		}else {
			MainApplication.getInstance().mUserId = -1;
			badgeView.setVisibility(View.GONE);
		}

	}
	private void initNetSet(){
		int net_limit = mPreManager.getInt("NET_LIMIT");
		// A stored value of 0 turns net_limit on. Any other value turns it off.
		if(net_limit==0){
			MainApplication.getInstance().net_limit = true;
		}else {
			MainApplication.getInstance().net_limit = false;
		}
	}
	private void initDownRecent(){
		Log.d(TAG,"initDownRecent");
		ArrayList<MusicInfo> songList = (ArrayList<MusicInfo>) MusicUtils.queryMusic(this, MusicUtils.START_FROM_DOWNLOAD);
		// A null list leaves the download history untouched. Otherwise the history is cleared and
		// rebuilt from the query result.
		if(songList!=null){
			Log.d(TAG,"initDownRecent: songList="+songList.size());
			DownHistory.getInstance(this).deleteHistoryData();
			for(int i=0;i<songList.size();i++){
				DownHistory.getInstance(this).addAudioName(songList.get(i).getMusicName());
			}
		}
	}
	/**
	 *
	 * 目录 和 文件删除
	 */
	public static void deleteDirWihtFile(File dir) {
		// Non-directories and missing paths are ignored.
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		// Contents are removed depth-first before the directory itself, because File.delete fails
		// on a non-empty directory.
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteDirWihtFile(file); // 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身
	}

	private void setViewPager() {
		// Indexes 0 to 3 here are the positions switchTabs uses. MenuDown is not in the list.
		tabs.add(MenuHome);
		tabs.add(MenuBodan);
		tabs.add(MenuMine);
		tabs.add(MenuPlayer);

		final TabNetPagerFragment tabNetPagerFragment = new TabNetPagerFragment();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.main_content, tabNetPagerFragment)
				.commit();
		MenuBodan.setSelected(true);
		MenuHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The home tab and the logo both switch the pager to page 0.
				tabNetPagerFragment.changeTo(0);
			}
		});

		MenuBodan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, BodanActivity.class);
				startActivity(intent);
				MainApplication.getInstance().addActivity(MainActivity.this);
			}
		});

		MenuMine.setSelected(true);
		MenuMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MineActivity.class);
                intent.putExtra("toLogin",1);
                startActivity(intent);
				MainApplication.getInstance().addActivity(MainActivity.this);
            }
        });

		MenuPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty queue does nothing. A queue with no album name is cleared instead of
				// opening the player.
				if (MusicPlayer.getQueueSize() != 0) {
					if (MusicPlayer.getAlbumName() != null) {
						Intent intent = new Intent(MainActivity.this, PlayingActivity.class);
						startActivity(intent);
						MainActivity.this.overridePendingTransition(R.anim.push_bottom_in, 0);
						MainApplication.getInstance().addActivity(MainActivity.this);
					} else {
						MusicPlayer.clearQueue();
					}

				}
			}
		});

		mBtnsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, NetSearchWordsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				MainApplication.getInstance().addActivity(MainActivity.this);
			}
		});

		MenuDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, DownActivity.class);
				startActivity(intent);
				MainApplication.getInstance().addActivity(MainActivity.this);
			}
		});

		mAbMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (MainApplication.getInstance().mUserId > 0) {
					Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
					startActivity(intent);
					MainApplication.getInstance().addActivity(MainActivity.this);
				}else {
					ShowManager.showNeedLoginDialog(MainActivity.this);
				}

			}
		});
		mAbLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tabNetPagerFragment.changeTo(0);
			}
		});
		findViewById(R.id.img_ab_theme).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CardPickerDialog().show(getSupportFragmentManager(), "theme");
			}
		});
	}
	private void GoBookInfoPage(String categoryid,String bookid){
		final Intent intent = new Intent(this, BookinfoByIDActivity.class);
		intent.putExtra("bookid", bookid);
		intent.putExtra("bookcategoryid", categoryid);
		startActivity(intent);
		MainApplication.getInstance().addActivity(MainActivity.this);
	}


	protected void getCheckSubStateIOS(){
		Map<String,Object> map = new HashMap<>();
		map.put("uid",MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int result = jsonObject.getInt("result");
					// A result of 10 re-posts the same request, so this repeats until the server
					// answers anything else.
					if(result == 10){
						getCheckSubStateIOS();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.SUB_VERIFY_IOS,resultCallback,map);
	}

	private void CheckNotice(){
		Map<String,Object> map = new HashMap<>();
		map.put("type_id",Const.NOTICE_SYSTEM);
		OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject newInfo = jsonObject.getJSONObject("Info");
					String str = newInfo.getString("context");
					Long create_time = newInfo.getLong("create_time");
					// A notice is shown once. Its create_time is stored afterwards, so the same
					// notice is not shown again on the next launch.
					if(create_time!=null && create_time!=mPreManager.getLong("notice_show")){
						NoticeShow(str);
						mPreManager.saveLong("notice_show",create_time);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.NOTICE,resultCallback,map);

	}

	private void CheckNewMsg(){
		Map<String,Object> map = new HashMap<>();
		map.put("type_id",Const.NOTICE_OFFICIAL);
		// Captured in seconds when the request is sent, not when the reply arrives.
		final long time_now = System.currentTimeMillis()/1000;
		OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject newInfo = jsonObject.getJSONObject("Info");
					Long create_time = newInfo.getLong("create_time");
					// The new create_time is stored even when no prompt is shown, so an old
					// message never prompts later.
					if(create_time!=null && create_time!=mPreManager.getLong("new_msg_show")){
						// Prompts only when Common.isPassOneDay is false for create_time against
						// the request time, both in seconds.
						if(!Common.isPassOneDay(create_time, time_now)) {
							NewMsg();
						}
						mPreManager.saveLong("new_msg_show",create_time);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.NOTICE,resultCallback,map);

	}
	private void NewMsg(){
		new AlertDialog.Builder(this)
				.setMessage(R.string.notice_new)
				.setPositiveButton(getString(R.string.notice_go), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
						startActivity(intent);
						MainApplication.getInstance().addActivity(MainActivity.this);
						dialogInterface.dismiss();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).show();
	}
	protected void NoticeShow(String str) {
		View dialogLayout = LayoutInflater.from(this).inflate(R.layout.lay_dia_notice, null);
		ImageView notice_img = (ImageView)dialogLayout.findViewById(R.id.dia_notice_img);
		notice_img.setVisibility(View.GONE);
		WebView webView = (WebView)dialogLayout.findViewById(R.id.dia_notice_content);
		// The notice text is rendered as UTF-8 HTML in the dialog.
		webView.loadData(str, "text/html; charset=UTF-8", null);

		Context context = this;
		while (((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		// Any exception while building or showing the dialog is ignored.
		try {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.str_notice))
					.setView(dialogLayout)
					.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					})
					.show();
		} catch (Exception e) {
		}
	}
	private void doLoginReport(){
		Map<String,Object> map = new HashMap<>();
		// Logged-out users are reported without a uid.
		if(MainApplication.getInstance().mUserId>0 ) {
			map.put("uid",MainApplication.getInstance().mUserId);
		}
		OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int result = jsonObject.getInt("result");
					if(result == 1){

					}else {
						result = jsonObject.getInt("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.LOGIN_REPORT,resultCallback,map);
	}
	protected void getUserInfo(){
		//用户信息
		Map<String,Object> map = new HashMap<>();
		map.put("uid",MainApplication.getInstance().mUserId);
		OkHttpUtils.ResultCallback resultCallback = new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject mInfoObject = jsonObject.getJSONObject("info");
					mUserBean.setId(mInfoObject.getInt("id"));
					mUserBean.setImg(mInfoObject.getString("img"));
					mUserBean.setNickname(mInfoObject.getString("nickname"));
					mUserBean.setStatus(mInfoObject.getInt("status"));
					//会员信息
					JSONObject mInfoVipObject = jsonObject.getJSONObject("info_vip");
					mUserBean.setVip_end_time(mInfoVipObject.getLong("vip_end_time"));
					mUserBean.setVip_lift_time(mInfoVipObject.getInt("vip_lift_time"));
					// A positive vip_lift_time marks the user paid whatever the end time is.
					// Otherwise payment depends on vip_end_time being valid against system time.
					if(mUserBean.getVip_lift_time()>0){
						MainApplication.getInstance().isPaid = true;
					}else {
						boolean isValid = Common.getIsValidBySystemTime(mUserBean.getVip_end_time());
						if (isValid) {
							MainApplication.getInstance().isPaid = true;
						}else {
							MainApplication.getInstance().isPaid = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		};
		OkHttpUtils.post(Urls.ACCOUNT_USER_INFO,resultCallback,map);
	}
	private void switchTabs(int position) {
		// A position outside 0 to tabs.size()-1 deselects every tab.
		for (int i = 0; i < tabs.size(); i++) {
			if (position == i) {
				tabs.get(i).setSelected(true);
			} else {
				tabs.get(i).setSelected(false);
			}
		}
	}

	@Override
	public void onConfirm(int currentTheme) {
		// The UI is refreshed only when the chosen theme differs from the current one. changeTheme
		// runs either way.
		if (ThemeHelper.getTheme(MainActivity.this) != currentTheme) {
			ThemeHelper.setTheme(MainActivity.this, currentTheme);
			ThemeUtils.refreshUI(this, new ThemeUtils.ExtraRefreshable() {
				@Override
				public void refreshGlobal(Activity activity) {
					final MainActivity context = MainActivity.this;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						//for lollipop, all you need to do is to call #setTaskDescription() with a colorPrimary
						final ActivityManager.TaskDescription taskDescription
								= new ActivityManager.TaskDescription(null, null,
								ThemeUtils.getThemeAttrColor(context, android.R.attr.colorPrimary));
						setTaskDescription(taskDescription);
						getWindow().setStatusBarColor(ThemeUtils.getColorById(context, R.color.theme_color_primary));
					}
				}

				@Override
				public void refreshSpecificView(View view) {

				}
			});
		}
		changeTheme();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(mUpdateProgress);
		if(this instanceof Activity){
			// The playback service is stopped only when the activity is destroyed without
			// finishing and Common.isAction is true.
			if(!isFinishing() && !isDestroyed()){
				if(Common.isAction(this)){
					Intent intent = new Intent(this,MediaService.class);
					intent.setAction(MediaService.STOP_ACTION);
					startService(intent);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press shows a hint and starts a 1000 ms window. A second press inside
			// the window stops MediaService and finishes.
			if (System.currentTimeMillis() - time > 1000) {
				String tip = getString(R.string.exit_str);
				Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
				time = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(this,MediaService.class);
				intent.setAction(MediaService.STOP_ACTION);
				startService(intent);
				finish();
			}
			// Back is consumed here, so onBackPressed is not reached from this key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void updateTrackInfo() {
		if(isCreate){
			updateState();
		}
	}
	private void updateState(){
		// While playing, the ring's maximum is the track duration and the polling loop starts.
		// Otherwise the loop is cancelled.
		if(MusicPlayer.isPlaying()) {
			mIvAlbum.setImageResource(R.drawable.menu_player_pause);
			long duration = MusicPlayer.duration();
			mProgressbar.setMaxNum(duration);
			handler.post(mUpdateProgress);
		}else {
			mIvAlbum.setImageResource(R.drawable.menu_player_surround);
			handler.removeCallbacks(mUpdateProgress);
		}
	}
	Handler handler = new Handler();
	public Runnable mUpdateProgress = new Runnable(){
		@Override
		public void run() {
			long position = MusicPlayer.position();
			long duration = MusicPlayer.duration();
			// Progress is only pushed when the duration is positive and below this bound, because
			// the position is narrowed to int.
			if(0 < duration && duration < 627080716){
				mProgressbar.setProgressNum((int)position,0);
			}
			// Re-posts itself every 1000 ms until updateState removes it when playback stops, or
			// onDestroy does.
			handler.postDelayed(mUpdateProgress,1000);
		}
	};
	private void loadMsgCount() {
		// Both requests block, so they run off the main thread. Unread notices (is_read == 0) and
		// unread mails (status == 0) are added to one shared counter. An early return still
		// reaches onPostExecute, so the badge shows whatever was counted so far.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... voids) {
				Map<String, Object> queryMap2 = new HashMap<>();
				queryMap2.put("type_id", Const.NOTICE_OFFICIAL);
				queryMap2.put("uid", MainApplication.getInstance().mUserId);
				JsonObject jNoticObj = HttpUtil.postResposeJsonObject(Urls.NOTICE_ALL, queryMap2, MainActivity.this,false);
				if (jNoticObj == null){
					return null;
				}
				JsonArray jNoticArray = jNoticObj.has("news_list") ? jNoticObj.get("news_list").getAsJsonArray() : null;
				if(jNoticArray==null){
					return null;
				}
				for (int i = 0; i < jNoticArray.size(); i++) {
					JsonObject jNoticeObj = jNoticArray.get(i).getAsJsonObject();
					NoticeInfo noticeInfo = JsonUtils.deserialize(jNoticeObj, NoticeInfo.class);
					if (noticeInfo.getIs_read() == 0) {
						MainApplication.getInstance().mMsgCount++;
					}
				}
				/*
				 * 邮件
				 */
				Map<String, Object> queryMap = new HashMap<>();
				queryMap.put("language", Const.LANGUAGE);
				queryMap.put("uid", MainApplication.getInstance().mUserId);
				JsonObject jObj = HttpUtil.postResposeJsonObject(Urls.MSG_ALL, queryMap, MainActivity.this,false);
				if (jObj == null){
					return null;
				}
				JsonElement jMsgElem = jObj.get("list");
				if (jMsgElem == null) {
					return null;
				}
				if (jMsgElem.isJsonArray()) {
					JsonArray jMsgArray = jMsgElem.getAsJsonArray();
					for (int i = 0; i < jMsgArray.size(); i++) {
						JsonObject jMsgObj = jMsgArray.get(i).getAsJsonObject();
						MsgInfo msgInfo = JsonUtils.deserialize(jMsgObj, MsgInfo.class);
						if (msgInfo.getStatus() == 0) {
							MainApplication.getInstance().mMsgCount++;
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// A count of 0 hides the badge. Otherwise the badge shows the count and is bound
				// to the message icon.
				if(MainApplication.getInstance().mMsgCount == 0){
					badgeView.setVisibility(View.GONE);
				}else{
					badgeView.setVisibility(View.VISIBLE);
					badgeView.setBadgeCount(MainApplication.getInstance().mMsgCount).bind(mAbMsg);
				}
			}
		}.execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				// A single denial shows the settings dialog and returns, so initApp does not run.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						showPermissions();
						return;
					}
				}
				// initialize once, after every requested permission was granted
				if (permissions.length > 0) {
					initApp();
				}
				break;
		}
	}

	public static boolean lacksPermissions(Context mContexts, String[] permissions) {
		// Returns true if any permission is missing. An empty array returns false.
		for (String permission : permissions) {
			if (lacksPermission(mContexts, permission)) {
				return true;
			}
		}
		return false;
	}
	private static boolean lacksPermission(Context mContexts, String permission) {
		return ContextCompat.checkSelfPermission(mContexts, permission) == PackageManager.PERMISSION_DENIED;
	}

	private void showPermissions(){
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.dialog_permission_con))
				.setPositiveButton(getString(R.string.dialog_permission_do), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Intent i2=new Intent();
						// Opens this app's settings page as a separate task that is kept out of
						// history and recents.
						i2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						i2.addCategory(Intent.CATEGORY_DEFAULT);
						i2.setData(Uri.parse("package:" + getPackageName()));//此处记得添加包名
						i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						i2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(i2);
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).show();
	}
}
