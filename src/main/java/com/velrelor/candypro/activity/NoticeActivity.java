/*
 * Loads the user's official notices and mails on a background AsyncTask, collects all titles into
 * one list, notices first, then mails, and reports the unread ones read to the server before the
 * list is shown. When both requests succeed the application flag mIsReadMsg is set so the main
 * screen reloads its unread badge. If either request returns null nothing is marked read and the
 * list is shown empty.
 */
package com.velrelor.candypro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.json.MsgInfo;
import com.velrelor.candypro.json.NoticeInfo;
import com.velrelor.candypro.net.HttpUtil;
import com.velrelor.candypro.uitl.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's notices and mails; opening them marks them read on the server.
 */
public class NoticeActivity extends BaseActivity {
    /**
     * Filled in doInBackground and shown in onPostExecute, which runs after it.
     */
    private final ArrayList<String> mTitles = new ArrayList<>();
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.notice_title);
        mList = findViewById(R.id.list);
        new LoadMessages().execute();
    }

    /**
     * HttpUtil.postResposeJsonObject returns its reply directly, so the four requests here run one
     * after another off the main thread.
     */
    class LoadMessages extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The id comes from the application, where it starts at -1 until something sets it.
            int uid = MainApplication.getInstance().mUserId;
            Map<String, Object> noticeMap = new HashMap<>();
            noticeMap.put("type_id", Const.NOTICE_OFFICIAL);
            noticeMap.put("uid", uid);
            JsonObject notices = HttpUtil.postResposeJsonObject(Urls.NOTICE_ALL, noticeMap, NoticeActivity.this, false);
            Map<String, Object> msgMap = new HashMap<>();
            msgMap.put("language", Const.LANGUAGE);
            msgMap.put("uid", uid);
            JsonObject mails = HttpUtil.postResposeJsonObject(Urls.MSG_ALL, msgMap, NoticeActivity.this, false);
            if (notices == null || mails == null) {
                return false;
            }
            List<String> unreadNotices = new ArrayList<>();
            // no list at all when there are no notices of that type
            JsonArray noticeArray = notices.has("news_list") ? notices.getAsJsonArray("news_list") : new JsonArray();
            for (int i = 0; i < noticeArray.size(); i++) {
                NoticeInfo notice = JsonUtils.deserialize(noticeArray.get(i).getAsJsonObject(), NoticeInfo.class);
                mTitles.add(notice.getTitle());
                // A notice counts as unread when is_read is 0, a mail when status is 0; only those
                // ids are sent back.
                if (notice.getIs_read() == 0) {
                    unreadNotices.add(String.valueOf(notice.getId()));
                }
            }
            List<String> unreadMails = new ArrayList<>();
            JsonArray mailArray = mails.getAsJsonArray("list");
            for (int i = 0; i < mailArray.size(); i++) {
                MsgInfo mail = JsonUtils.deserialize(mailArray.get(i).getAsJsonObject(), MsgInfo.class);
                mTitles.add(mail.getTitle());
                if (mail.getStatus() == 0) {
                    unreadMails.add(String.valueOf(mail.getId()));
                }
            }
            // Marking waits until both lists are read; unread notices 4 and 9 go out as one
            // request with id "4,9", and the mails as another.
            markRead(Urls.NOTICE_CHANGE_STATUS, uid, unreadNotices);
            markRead(Urls.MSG_CHANGE_STATUS, uid, unreadMails);
            return true;
        }

        /**
         * Skips the request when no id is unread; otherwise joins the ids with commas, e.g.
         * ["4","9"] becomes "4,9". Its reply is not used.
         */
        private void markRead(String url, int uid, List<String> ids) {
            if (!ids.isEmpty()) {
                Map<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("id", TextUtils.join(",", ids));
                HttpUtil.postResposeJsonObject(url, map, NoticeActivity.this, false);
            }
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            mList.setAdapter(new ArrayAdapter<>(NoticeActivity.this, android.R.layout.simple_list_item_1, mTitles));
            // The titles are shown in either case, but the badge reload is requested only after a
            // full load.
            if (loaded) {
                MainApplication.getInstance().mIsReadMsg = true;
            }
        }
    }
}
