/*
 * Screen with no layout: sends the book and category ids from its intent to the album-info
 * endpoint, turns the reply's "info" object into a BookInfo and opens the detail through
 * NetBookAdapter.openBook. It finishes itself on every outcome.
 */
package com.velrelor.candypro.activity;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.adapter.NetBookAdapter;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.json.BookInfo;
import com.velrelor.candypro.uitl.JsonUtils;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Given only a book's id, asks the server for the book and opens its detail.
 */
public class BookinfoByIDActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        Map<String, Object> map = new HashMap<>();
        // Both ids are read as String extras; an extra put under the same key as an int reads as
        // null here.
        map.put("gid", getIntent().getStringExtra("bookid"));
        map.put("cid", getIntent().getStringExtra("bookcategoryid"));
        map.put("language", Const.LANGUAGE);
        OkHttpUtils.post(Urls.ALBUM_INFO, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JsonObject info = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("info");
                // A reply without an "info" object is treated as no data, with a toast, not as a
                // failure.
                if (info != null) {
                    NetBookAdapter.openBook(BookinfoByIDActivity.this, JsonUtils.deserialize(info, BookInfo.class));
                } else {
                    ShowManager.showToast(BookinfoByIDActivity.this, R.string.load_nodata);
                }
                // Finishing on success and on failure keeps this empty screen out of the back
                // stack, so Back from the detail returns to the caller.
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                ShowManager.showToast(BookinfoByIDActivity.this, R.string.load_nodata);
                finish();
            }
        }, map);
    }
}
