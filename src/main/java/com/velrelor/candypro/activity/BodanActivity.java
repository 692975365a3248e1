/*
 * Fetches every bodan once in onCreate, fills two parallel lists from the reply, then builds the
 * pager and tabs from them in showBodans. Tab i is labelled mNames[i] and its page is a
 * BoDanInfoListFragment for mIds[i]. On a failed request only a toast appears and the pager gets
 * no adapter.
 */
package com.velrelor.candypro.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.fragment.BoDanInfoListFragment;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bodans as tabs, each page the albums of one bodan.
 */
public class BodanActivity extends BaseActivity {
    /**
     * Parallel lists: index i of mIds and mNames describe the same bodan, in the order of the
     * server's "list".
     */
    private final List<String> mIds = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private TabLayout mTabs;
    private ViewPager2 mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_bodan);
        mTabs = findViewById(R.id.bodan_tabs);
        mPager = findViewById(R.id.bodan_pager);
        Map<String, Object> map = new HashMap<>();
        map.put("language", Const.LANGUAGE);
        // Only the app language is sent; the reply must be an object whose "list" holds objects
        // with "id" and "name".
        OkHttpUtils.post(Urls.BODAN_ALL, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JsonArray bodans = JsonParser.parseString(response).getAsJsonObject().getAsJsonArray("list");
                for (int i = 0; i < bodans.size(); i++) {
                    JsonObject bodan = bodans.get(i).getAsJsonObject();
                    mIds.add(bodan.get("id").getAsString());
                    mNames.add(bodan.get("name").getAsString());
                }
                // Called after the loop, so the adapter count and tab labels cover the whole list;
                // an empty "list" gives no pages and no tabs.
                showBodans();
            }

            @Override
            public void onFailure(Exception e) {
                ShowManager.showToast(BodanActivity.this, R.string.load_nodata);
            }
        }, map);
    }

    private void showBodans() {
        mPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return BoDanInfoListFragment.newInstance(mIds.get(position));
            }

            @Override
            public int getItemCount() {
                return mIds.size();
            }
        });
        // attach() makes one tab per adapter item and keeps tab taps and page swipes in step;
        // position 2 gets the third name the server sent.
        new TabLayoutMediator(mTabs, mPager, (tab, position) -> tab.setText(mNames.get(position))).attach();
    }
}
