/*
 * Shows DownHistory's recent downloads as plain text rows, rebuilt each time the screen resumes.
 */
package com.velrelor.candypro.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.provider.DownHistory;

/**
 * The downloaded tracks, newest first.
 */
public class DownActivity extends BaseActivity {
    private ListView mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.tab_down);
        mList = findViewById(R.id.list);
    }

    /**
     * Building the adapter in onResume, not onCreate, lets downloads that finished while the user
     * was away show on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                DownHistory.getInstance(this).getRecentDown()));
    }
}
