/*
 * Account screen that shows a login form or, once a user id is known, a VipFragment in place of
 * the form. onCreate restores a stored user id from SharedPreManager and goes straight to
 * loadOrderType. Otherwise doLogin posts the credentials and, on success, stores the id and shows
 * the VIP page with the order type from the login answer. Both paths end in showVip. Back presses
 * go first to the fragment that registered itself through setSelectedFragment.
 */
package com.velrelor.candypro.my.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.activity.BaseActivity;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.fragment.BackHandledFragment;
import com.velrelor.candypro.fragment.BackHandledInterface;
import com.velrelor.candypro.uitl.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The account: a login form, or for a logged-in user the VIP page.
 */
public class MineActivity extends BaseActivity implements BackHandledInterface {
    /**
     * Set by BackHandledFragment.onCreate; the last such fragment created replaces any earlier
     * one.
     */
    private BackHandledFragment mSelectedFragment;
    private SharedPreManager mPreManager;
    private View mLoginForm;
    private EditText mAccount, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_mine);
        mPreManager = new SharedPreManager(this);
        mLoginForm = findViewById(R.id.login_form);
        mAccount = findViewById(R.id.login_account);
        mPassword = findViewById(R.id.login_password);
        findViewById(R.id.btn_login).setOnClickListener(v -> doLogin());
        int userId = mPreManager.getInt(SharedPreManager.USER_KEY);
        // A stored id above 0 counts as logged in. It is copied into MainApplication so that
        // requests send it.
        if (userId > 0) {
            MainApplication.getInstance().mUserId = userId;
            loadOrderType();
        } else if (getIntent().getIntExtra("toLogin", 0) == 1) {
            mAccount.requestFocus();
        }
    }

    private void doLogin() {
        String account = mAccount.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it.
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ShowManager.showToast(this, R.string.login_empty);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        OkHttpUtils.post(Urls.ACCOUNT_LOGIN, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only result 1 is a success. Any other value, a missing field or non-JSON
                    // text shows login_fail.
                    if (json.getInt("result") == 1) {
                        int uid = json.getInt("uid");
                        // Saved so the next onCreate skips the form and goes through
                        // loadOrderType.
                        mPreManager.saveInt(SharedPreManager.USER_KEY, uid);
                        MainApplication.getInstance().mUserId = uid;
                        ShowManager.showToast(MineActivity.this, R.string.login_success);
                        // order_type is optional; without it the VIP page gets null.
                        showVip(json.optString("order_type", null));
                    } else {
                        ShowManager.showToast(MineActivity.this, R.string.login_fail);
                    }
                } catch (JSONException e) {
                    ShowManager.showToast(MineActivity.this, R.string.login_fail);
                }
            }

            @Override
            public void onFailure(Exception e) {
                ShowManager.showToast(MineActivity.this, R.string.login_fail);
            }
        }, map);
    }

    /**
     * Asks the server which order made the stored user a VIP, then shows the VIP page.
     */
    private void loadOrderType() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", MainApplication.getInstance().mUserId);
        OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Every outcome, including a network or parse failure, still opens the VIP
                    // page, with null when the order type is unknown.
                    showVip(new JSONObject(response).optString("order_type", null));
                } catch (JSONException e) {
                    showVip(null);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showVip(null);
            }
        }, map);
    }

    private void showVip(String orderType) {
        // The answer can arrive after the activity has begun finishing, so views and fragments are
        // then left untouched.
        if (isFinishing()) {
            return;
        }
        mLoginForm.setVisibility(View.GONE);
        // replace keeps a single VipFragment even if showVip runs twice. commitAllowingStateLoss
        // keeps the commit from throwing if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mine_content, new VipFragment(orderType))
                .commitAllowingStateLoss();
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        mSelectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // With no selected fragment, or one that returns false, the normal back action runs.
        if (mSelectedFragment == null || !mSelectedFragment.handleBack()) {
            super.onBackPressed();
        }
    }
}
