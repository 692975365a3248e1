/*
 * Reads a keyword and, on the go button or any keyboard action, has NetBookAdapter post the search
 * and replace its rows when the reply comes; the adapter owns the request and the results.
 */
package com.velrelor.candypro.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.adapter.NetBookAdapter;
import com.velrelor.candypro.commons.Const;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.widget.DividerItemDecoration;

import java.util.HashMap;
import java.util.Map;

/**
 * Searches the server's books by keyword.
 */
public class NetSearchWordsActivity extends BaseActivity {
    private EditText mKeyword;
    private NetBookAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_search);
        mKeyword = findViewById(R.id.search_edit);
        RecyclerView list = findViewById(R.id.rv_booklist);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mAdapter = new NetBookAdapter(this);
        list.setAdapter(mAdapter);
        findViewById(R.id.search_go).setOnClickListener(v -> search());
        // Returning true consumes every editor action, so the keyboard's enter or search key runs
        // the same search as the button.
        mKeyword.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
    }

    /**
     * Trimming first makes "  " count as empty, which only toasts; " cake " is sent as "cake"
     * together with the app language.
     */
    private void search() {
        String keyword = mKeyword.getText().toString().trim();
        if (keyword.isEmpty()) {
            ShowManager.showToast(this, R.string.search_empty);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        map.put("language", Const.LANGUAGE);
        mAdapter.load(Urls.SEARCH, map);
    }
}
