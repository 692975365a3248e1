/*
 * Shows the VIP membership page: it fills the account and membership text from the server, lets
 * the user pick one of two one-time products or a subscription, and runs the purchase through
 * GoogleBillingUtil. onCreateView builds the views and starts billing, and when the user id is
 * positive it chains getUserInfo, refreshVipTitle and getCheckSubState so the title and
 * subscription panel follow the server. A buy tap acts on the state that onClick and the server
 * replies have left in the fields (payType, strProductId, strCash, strSkuId, subState). When
 * billing reports a completed purchase, OnMyGoogleBillingListener forwards it to reportOrder or
 * reportSubOrder, and their success paths call getUserInfo again to refresh the page. Membership
 * flags live on MainApplication, so they are shared with the rest of the app.
 */
package com.velrelor.candypro.my.widget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.velrelor.candypro.MainApplication;
import com.velrelor.candypro.R;
import com.velrelor.candypro.commons.Common;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.commons.ShowManager;
import com.velrelor.candypro.commons.Urls;
import com.velrelor.candypro.fragment.BackHandledFragment;
import com.velrelor.candypro.json.UserBean;
import com.velrelor.candypro.pay.GoogleBillingUtil;
import com.velrelor.candypro.pay.OnGoogleBillingListener;
import com.velrelor.candypro.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three plan images, the buy button and the privacy text,
 * and dispatches on the view id in onClick.
 */
public class VipFragment extends BackHandledFragment implements View.OnClickListener {
    private final static String TAG = "VipFragment";
    private View mVLaySubState;
    private TextView mTvSubState;
    private TextView mTvSubSource;
    private ImageView mImageMonthSub;
    private ImageView mImageYear;
    private ImageView mImageMonth6;
    private Button mBtnOpenVip;
    private TextView mTxtVipTitle;
    private TextView mTxtAccountName;
    private ImageView iv_personal_icon;
    private TextView mTxtYinsi;
    private SharedPreManager mPreManager;
    private UserBean mUserBean;
    /**
     * Product code of the member's current paid order. Only getCheckSubState reads it, to choose
     * the text for a membership that is not a running subscription; null falls back to the generic
     * paid text.
     */
    private String mOrderType;
    private static VipFragment instance = null;
    private GoogleBillingUtil googleBillingUtil = null;
    private String strSkuId;//商品skuid
    private String strCash;//货币金额
    private String strProductId;//app商品ID
    /**
     * Filled asynchronously by the success callback of getOrder and read by reportOrder; it stays
     * null until the server answers getOrder with the 0x0001 result.
     */
    private String strOrder_code;//订单号
    private int payType = 0;//商品类型：0->商品；1->订阅
    private String subSource;//订阅来源
    /**
     * Written from the server reply in getCheckSubState; onClick refuses to start a purchase while
     * it is nonzero.
     */
    private int subState = 0;//订阅状态：0->未订阅；1->订阅中（包括服务期间有订单自动续费）
    /**
     * Tracks the outcome of the last billing setup or failure callback: true on setup success or
     * an OK response code, false on an unavailable service, a general error or onError.
     */
    private boolean isInitGoogle = false;

    /**
     * Needed so the system can recreate the fragment; the order type then comes back from the
     * arguments in onCreateView.
     */
    public VipFragment() {
    }

    /**
     * Keeps the order type both in the field and in the arguments bundle under "ordertype", so it
     * is still there after the instance fields are lost on recreation.
     */
    public VipFragment(String mOrderType) {
        this.mOrderType = mOrderType;
        Bundle args = new Bundle();
        args.putString("ordertype", mOrderType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With the no-argument constructor there are no arguments, so mOrderType keeps whatever
        // value the field already had.
        if (getArguments() != null) {
            // the order type survives the fragment being rebuilt by the system
            mOrderType = getArguments().getString("ordertype");
        }
        View mView =inflater.inflate(R.layout.fragment_vip, container,false);
        initView(mView);
        // doExitAccount needs the preference manager and getUserInfo fills the empty bean, so both
        // must exist before any server callback or click can use them.
        mPreManager = new SharedPreManager(getActivity());
        mUserBean = new UserBean();
        // Starts billing setup; the listener checks existing subscriptions once setup succeeds.
        initGoogle();
        // Only a logged-in user, with a positive id, gets the server refresh; otherwise the page
        // keeps the layout's default text.
        if (MainApplication.getInstance().mUserId > 0){
            getUserInfo();
        }
        // Makes the subscription the default choice: a buy tap without first picking a product
        // image goes to the subscription flow.
        payType = 1;
        return mView;
    }

    /**
     * Looks up every view the page later updates and registers this fragment as click listener for
     * the five tappable ones. It must run before refreshVipTitle or getCheckSubState touch the
     * views.
     */
    private void initView(View view){
        mVLaySubState = view.findViewById(R.id.lay_sub_state);
        mTvSubState = (TextView)view.findViewById(R.id.tv_state);
        mTvSubSource = (TextView)view.findViewById(R.id.tv_source);
        mImageMonthSub = (ImageView)view.findViewById(R.id.img_vip_month_sub);
        mImageYear = (ImageView)view.findViewById(R.id.img_vip_year);
        mImageMonth6 = (ImageView)view.findViewById(R.id.img_vip_month6);
        mBtnOpenVip = (Button)view.findViewById(R.id.btn_openvip);
        mTxtVipTitle = (TextView) view.findViewById(R.id.txt_vip_state);
        mTxtAccountName = (TextView) view.findViewById(R.id.txt_vip_account_name);
        iv_personal_icon = (ImageView) view.findViewById(R.id.img_head);
        mTxtYinsi = (TextView) view.findViewById(R.id.txt_yinsi);

        mImageMonthSub.setOnClickListener(this);
        mImageYear.setOnClickListener(this);
        mImageMonth6.setOnClickListener(this);
        mBtnOpenVip.setOnClickListener(this);
        mTxtYinsi.setOnClickListener(this);
    }
    /**
     * 刷新VIP标题
     */

    private void refreshVipTitle() {

        // Masks the nickname before showing it. Names of 7 or more characters keep the first three
        // and everything from index 7 with four stars between, so "abcdefghi" becomes "abc****hi";
        // names of 4 to 6 characters keep the first two and everything from index 3, so "abcde"
        // becomes "ab**de"; names of 3 or fewer characters are shown unchanged. The nickname must
        // not be null.
        String strAccount = mUserBean.getNickname();
        if (strAccount.length() >= 7) {

            strAccount = strAccount.substring(0,3) + "****" + strAccount.substring(7);
        }else if (strAccount.length() < 7 && strAccount.length() > 3){
            strAccount = strAccount.substring(0,2) + "**" + strAccount.substring(3);
        }
        mTxtAccountName.setText(strAccount);
        // The avatar is always the built-in default; the img value loaded by getUserInfo is not
        // displayed here.
        iv_personal_icon.setImageResource(R.drawable.def_avatar);

        // getUserInfo sets isPaid just before calling this, so the title with the end time appears
        // only for a paid member, lifetime members included.
        if (MainApplication.getInstance().isPaid){
            mTxtVipTitle.setText(getActivity().getString(R.string.vip_title) + Common.getTimeFromParses(mUserBean.getVip_end_time()));
        }else {
            mTxtVipTitle.setText(MainApplication.getInstance().getString(R.string.vip_title_no));
        }
        // Each title refresh also asks the server for the subscription state, which drives the
        // text and source panel under the title.
        getCheckSubState();
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment's listener first and then closes the shared billing connection;
        // googleBillingUtil is assigned by initGoogle during onCreateView.
        googleBillingUtil.onDestroy(getActivity());
        GoogleBillingUtil.endConnection();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The two product images fill the three product fields that getOrder, purchaseInApp and
        // reportOrder read. The subscription image only switches payType and the highlight,
        // leaving product fields from an earlier pick in place.
        switch (v.getId()){
            case R.id.img_vip_month_sub:
                //使用订阅
                payType = 1;
                mImageMonthSub.setImageResource(R.drawable.icon_month_sub_select);
                mImageYear.setImageResource(R.drawable.icon_month12);
                mImageMonth6.setImageResource(R.drawable.icon_month6);
                break;
            case R.id.img_vip_year:
                //使用商品
                payType = 0;
                mImageYear.setImageResource(R.drawable.icon_month12_select);
                mImageMonthSub.setImageResource(R.drawable.icon_month_sub);
                mImageMonth6.setImageResource(R.drawable.icon_month6);
                // Product id, price and store SKU id are set together per image; getOrder sends
                // the first two, purchaseInApp uses the third, and reportOrder sends the first two
                // again.
                strProductId = "velrelor04";
                strCash = "29.99";
                strSkuId = "candy_004";
                break;
            case R.id.img_vip_month6:
                //使用商品
                payType = 0;
                mImageMonth6.setImageResource(R.drawable.icon_month6_select);
                mImageYear.setImageResource(R.drawable.icon_month12);
                mImageMonthSub.setImageResource(R.drawable.icon_month_sub);
                strProductId = "velrelor03";
                strCash = "18.99";
                strSkuId = "candy_003";
                break;
            case R.id.btn_openvip:
                //开通VIP
                if (MainApplication.getInstance().mUserId > 0){
                    if (subState == 0){
                        if (payType == 0){
                            //使用 产品ID 商品SKUID Google应用内商品
                            if (TextUtils.isEmpty(strProductId) || TextUtils.isEmpty(strCash)
                                    || TextUtils.isEmpty(strSkuId)){
                                ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_no_chose));
                                return;
                            }
                            payType = 0;
                            // getOrder only posts the request; the order code arrives
                            // asynchronously, while the in-app purchase flow starts right away
                            // with the chosen SKU.
                            getOrder();
                            googleBillingUtil.purchaseInApp(getActivity(),strSkuId);
                        }else {//使用 SKUID Google应用内订阅
                            // isGoogleRenewing is set by CheckGoogleSub after billing setup; an
                            // auto-renewing store subscription on this device blocks starting
                            // another one.
                            if (MainApplication.isGoogleRenewing) {
                                ShowManager.showToast(getActivity(), getString(R.string.vip_sub_again));
                            } else {
                                payType = 1;
                                // This subscription SKU must match the one registered in
                                // initGoogle, because onPurchaseSuccess relies on the utility to
                                // tell subscriptions from in-app items.
                                googleBillingUtil.purchaseSubs(getActivity(), "sub_candy001");
                            }
                        }
                    }else {
                        ShowManager.showToast(getActivity(),getString(R.string.vip_sub_ed));
                    }
                }else {
                    doExitAccount();
                    ShowManager.showToast(getActivity(),getString(R.string.vip_open_account_error));
                }
                break;
            case R.id.txt_yinsi:
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://app.example/privacy.html"));
                getContext().startActivity(intent);
                break;
        }
    }

    private void initGoogle(){
        // Registers the four in-app SKUs and the single subscription SKU on the shared utility
        // before it is built, and enables automatic acknowledgement of purchases; the listener is
        // bound to the current activity.
        GoogleBillingUtil.setSkus(new String[]{"candy_001","candy_002","candy_003","candy_004"}, new String[]{"sub_candy001"});
        GoogleBillingUtil.setIsAutoAcknowledgePurchase(true);
        googleBillingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(getActivity(),new OnMyGoogleBillingListener())
                .build(getActivity());
    }

    private void CheckGoogleSub(){
        // Reads the subscriptions the billing client reports for this account. With several
        // entries the flag ends up holding the auto-renew state of the last one in the list, with
        // none it is cleared, and a positive count with a null list leaves it unchanged.
        List<Purchase> purchasesList = googleBillingUtil.queryPurchasesSubs(getActivity());
        int foreachNum = googleBillingUtil.getPurchasesSizeSubs(getActivity());
        if(foreachNum > 0){
            if(purchasesList != null){
                for(int i = 0; i < purchasesList.size(); i++){
                    Log.d(TAG, "CheckGoogleSub: isRenewing="+purchasesList.get(i).isAutoRenewing());
                    MainApplication.isGoogleRenewing = purchasesList.get(i).isAutoRenewing();
                }
            }
        }else {
            MainApplication.isGoogleRenewing = false;
        }
    }

    /**
     * Receives billing results on behalf of this fragment: completed purchases are forwarded to
     * the server and failures become toasts that use the fragment's activity.
     */
    private class OnMyGoogleBillingListener extends OnGoogleBillingListener {


        @Override
        public void onSetupSuccess(boolean isFromOnly) {
            super.onSetupSuccess(isFromOnly);
            // Checks existing subscriptions once the connection is set up, then records that setup
            // succeeded.
            CheckGoogleSub();
            isInitGoogle = true;
        }

        @Override
        public void onQuerySuccess(String skuType, List<SkuDetails> detailsList, boolean isFromOnly) {
            super.onQuerySuccess(skuType, detailsList, isFromOnly);
            if (detailsList != null) {
                for (int i = 0; i < detailsList.size(); i++) {

                }
            }
        }

        @Override
        public boolean onPurchaseSuccess(Purchase purchase, boolean isFromOnly) {
            String mSkuId = purchase.getSku();
            // Only purchases in the PURCHASED state are reported; pending or unspecified ones are
            // skipped, and the method returns true in every case.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The type comes from the SKU lists registered in initGoogle, so an in-app item is
                // reported with its store order id and purchase time, and a subscription with its
                // full JSON.
                String skuType = googleBillingUtil.getSkuType(mSkuId);
                if (BillingClient.SkuType.INAPP.equals(skuType)) {
                    reportOrder(purchase.getOrderId(), purchase.getPurchaseTime());
                } else if (BillingClient.SkuType.SUBS.equals(skuType)) {
                    // Strips the prefix that Purchase.toString puts before the purchase JSON,
                    // leaving the JSON body that the server receives as "con".
                    reportSubOrder(purchase.toString().replace("Purchase. Json: ", ""));
                }
            }
            return true;
        }

        @Override
        public boolean onRecheck(String tag, Purchase purchase, boolean isFromOnly) {
            StringBuffer sb = new StringBuffer();
            sb.append("检测到未处理的订单(");
            sb.append(tag);
            sb.append("):");
            sb.append(purchase.getSku());
            sb.append("(");
            sb.append(getPurchaseStateTxt(purchase.getPurchaseState()));
            sb.append(")");
            return true;
        }

        @Override
        public void onBillingServiceDisconnected() {
            super.onBillingServiceDisconnected();
        }

        @Override
        public void onConsumeSuccess(String purchaseToken, boolean isFromOnly) {
            super.onConsumeSuccess(purchaseToken, isFromOnly);
        }

        @Override
        public void onAcknowledgePurchaseSuccess(boolean isFromOnly) {
            super.onAcknowledgePurchaseSuccess(isFromOnly);
        }

        @Override
        public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isFromOnly) {
            super.onFail(tag, responseCode, isFromOnly);
            // Only four response codes are handled: OK marks setup as working, a user cancel shows
            // a cancel toast, and an unavailable service or a general error show a toast and mark
            // setup as failed; any other code gets only the base handling.
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    isInitGoogle = true;
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED://发生于用户取消订单
                    ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_pay_cancel));
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_init_google_fail));
                    isInitGoogle =false;
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                        ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_pay_error));
                        isInitGoogle = false;
                    break;
            }
        }

        @Override
        public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isFromOnly) {
            super.onError(tag, isFromOnly);
            // Any billing error is treated as a setup failure and shown with the same toast as an
            // unavailable service.
            ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_init_google_fail));
            isInitGoogle = false;
        }

        /**
         * 获取历史的订阅数据（并不等同于实际购买数据）
         *
         * @param purchaseHistoryRecordList 历史的订阅数据（并不等同于实际购买数据）
         */
        @Override
        public void onQueryHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
            super.onQueryHistory(purchaseHistoryRecordList);
        }

        /**
         * @param purchaseState {@link Purchase.PurchaseState}
         */
        private String getPurchaseStateTxt(int purchaseState) {
            // Maps the three known purchase states to their constant names; any other value gives
            // the fallback text.
            switch (purchaseState) {
                case Purchase.PurchaseState.UNSPECIFIED_STATE:
                    return "UNSPECIFIED_STATE";
                case Purchase.PurchaseState.PURCHASED:
                    return "PURCHASED";
                case Purchase.PurchaseState.PENDING:
                    return "PENDING";
                default:
                    return "未知状态";
            }
        }
    }

    /**
     * 上报应用内付费订阅订单
     */
    private void reportSubOrder(final String mOrderJson){
        // Sends the purchase JSON and user id to the subscription endpoint. A result of 1 counts
        // as success, after which getUserInfo refreshes membership and the page; any other result
        // or a transport failure passes the same payload to reportSubOrderAgain.
        Map<String, Object> mParam = new HashMap<String ,Object>();
        mParam.put("con",mOrderJson);
        mParam.put("uid",MainApplication.getInstance().mUserId);
        OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("result") == 1){
                        // The report can finish after the user left the page, so the toast falls
                        // back to the application context when the fragment has no activity.
                        if (getActivity() == null){
                            ShowManager.showToast(MainApplication.getInstance(),MainApplication.getInstance().getString(R.string.pay_success));
                        }else {
                            ShowManager.showToast(getActivity(),getActivity().getString(R.string.pay_success));
                        }
                        getUserInfo();
                    }else {
                        reportSubOrderAgain(mOrderJson);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or has no integer "result" is only logged, with no
                    // second attempt.
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(final Exception e) {
                reportSubOrderAgain(mOrderJson);
            }
        };
        OkHttpUtils.post(Urls.VIP_PAY_SUB,callback,mParam);
    }

    private void reportSubOrderAgain(final String mOrderJson){
        // Second attempt with the same payload and endpoint. A non-1 result now ends with a
        // failure toast instead of another call, while each transport failure calls this method
        // again.
        Map<String, Object> mParam = new HashMap<String ,Object>();
        mParam.put("con",mOrderJson);
        mParam.put("uid",MainApplication.getInstance().mUserId);
        OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("result") == 1){
                        ShowManager.showToast(getActivity(),getActivity().getString(R.string.pay_success));
                        getUserInfo();
                    }else {
                        ShowManager.showToast(getActivity(),getActivity().getString(R.string.vip_open_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(final Exception e) {
                reportSubOrderAgain(mOrderJson);
            }
        };
        OkHttpUtils.post(Urls.VIP_PAY_SUB,callback,mParam);
    }

    /**
     * Reports a one-time purchase as one query-style string in the "content" field, made of the
     * user id, the chosen price and product id, the order code from getOrder, the purchase time
     * and the store order id, with pay_name fixed to google.
     */
    private void reportOrder(String mOrderId, long mPurchaseTime){
        // The purchase time arrives in milliseconds and is sent in whole seconds, so 12345678
        // becomes 12345.
        long GooglePassTime = mPurchaseTime / 1000;
        StringBuffer sb = new StringBuffer();
        sb.append("userId=");
        sb.append(MainApplication.getInstance().mUserId);
        sb.append("&");
        sb.append("cash=");
        sb.append(strCash);
        sb.append("&");
        sb.append("productId=");
        sb.append(strProductId);
        sb.append("&");
        sb.append("order_code=");
        sb.append(strOrder_code);
        sb.append("&");
        sb.append("pay_time=");
        sb.append(GooglePassTime);
        sb.append("&");
        sb.append("pay_name=");
        sb.append("google");
        sb.append("&");
        sb.append("pay_code=");
        sb.append(mOrderId);

        Map<String, Object> mParam = new HashMap<String ,Object>();
        mParam.put("content",sb.toString());
        OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                try {
                    // Any reply containing "success" counts as success and refreshes the user.
                    // Otherwise "result" is matched by substring in the order below and the first
                    // match picks the toast; 0x0001 and codes without a branch show nothing.
                    if (response.contains("success")){
                        ShowManager.showToast(getActivity(),getActivity().getString(R.string.pay_success));
                        getUserInfo();
                    }else {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("result").contains("0x0001")){

                        }else if (json.getString("result").contains("0x0003")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0001));
                        }else if (json.getString("result").contains("0x0012")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0012));
                        }else if (json.getString("result").contains("0x0018")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0018));
                        }else if (json.getString("result").contains("0x0019")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0019));
                        }else if (json.getString("result").contains("0x0020")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0020));
                        }else if (json.getString("result").contains("0x0021")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0021));
                        }else if (json.getString("result").contains("0x0022")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0022));
                        }else if (json.getString("result").contains("0x0023")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0023));
                        }else if (json.getString("result").contains("0x0024")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0024));
                        }else if (json.getString("result").contains("0x0025")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0025));
                        }else if (json.getString("result").contains("0x0026")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0026));
                        }else if (json.getString("result").contains("0x0027")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0027));
                        }else if (json.getString("result").contains("0x0028")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0028));
                        }else if (json.getString("result").contains("0x0029")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0029));
                        }else if (json.getString("result").contains("0x0030")){
                            ShowManager.showToast(getActivity(),getString(R.string.code_0x0030));
                        }
                    }
                } catch (JSONException e) {
                    // A non-success reply that is not JSON, or lacks "result", is only logged.
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(final Exception e) {

            }
        };
        OkHttpUtils.post(Urls.VIP_PAY,callback,mParam);
    }

    /**
     * Requests an order code for the chosen product and price, with the currency fixed to USD.
     * Only the 0x0001 result stores order_code for reportOrder; every other listed result shows
     * its message and leaves strOrder_code unchanged, and unlisted results do nothing.
     */
    private void getOrder(){
        StringBuffer sb = new StringBuffer();
        sb.append("userId=");
        sb.append(MainApplication.getInstance().mUserId);
        sb.append("&");
        sb.append("cash=");
        sb.append(strCash);
        sb.append("&");
        sb.append("currency=USD&productId=");
        sb.append(strProductId);

        Map<String, Object> mParam = new HashMap<String ,Object>();
        mParam.put("content",sb.toString());
        OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("result").contains("0x0001")){

                        strOrder_code = json.getString("order_code");
                    }else if (json.getString("result").contains("0x0003")){

                        ShowManager.showToast(getActivity(),"库内无此内容");
                    }else if (json.getString("result").contains("0x0004")){

                        ShowManager.showToast(getActivity(),"发布无此分类");
                    }else if (json.getString("result").contains("0x0005")){

                        ShowManager.showToast(getActivity(),"用户ID为空");
                    }else if (json.getString("result").contains("0x0006")){

                        ShowManager.showToast(getActivity(),"无效用户ID");
                    }else if (json.getString("result").contains("0x0007")){

                        ShowManager.showToast(getActivity(),"缺值\"");
                    }else if (json.getString("result").contains("0x0008")){

                        ShowManager.showToast(getActivity(),"版本购买时效有问题");
                    }else if (json.getString("result").contains("0x0009")){

                        ShowManager.showToast(getActivity(),"购买商品价格不符");
                    }else if (json.getString("result").contains("0x0011")){

                        ShowManager.showToast(getActivity(),"重复订单");
                    }else if (json.getString("result").contains("0x0012")){

                        ShowManager.showToast(getActivity(),"订单生成失败");
                    }else if (json.getString("result").contains("0x0017")){

                        ShowManager.showToast(getActivity(),"发布无此内容");
                    }else if (json.getString("result").contains("0x0099")){

                        ShowManager.showToast(getActivity(),"分类现金购买功能未开放");
                    }else if (json.getString("result").contains("0x0100")){

                        ShowManager.showToast(getActivity(),"图书现金购买功能未开放");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "result" or "order_code" is only logged,
                    // leaving strOrder_code unchanged.
                    e.printStackTrace();

                }
            }

            // A failed post is silent, so strOrder_code keeps its previous value.
            @Override
            public void onFailure(final Exception e) {

            }
        };
        OkHttpUtils.post(Urls.GET_ORDERID,callback,mParam);
    }
    @Override
    protected boolean onBackPressed() {

        return false;
    }

    protected void getUserInfo() {
        // Loads the profile and VIP data for the current user id into mUserBean and sets the
        // app-wide isPaid flag, then refreshes the title if the page is still attached.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("uid", MainApplication.getInstance().mUserId);
        OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("result") == 1) {

                        JSONObject jsonInfo = json.getJSONObject("info");
                        mUserBean.setId(jsonInfo.getInt("id"));
                        mUserBean.setImg(jsonInfo.getString("img"));
                        mUserBean.setNickname(jsonInfo.getString("nickname"));
                        mUserBean.setStatus(jsonInfo.getInt("status"));
                        // info_vip must come with info; if it is missing a JSONException is thrown
                        // after the profile fields were already set, so the bean is partly filled
                        // and isPaid stays as it was.
                        JSONObject jsonInfoVIP = json.getJSONObject("info_vip");
                        mUserBean.setVip_end_time(jsonInfoVIP.getLong("vip_end_time"));
                        mUserBean.setVip_lift_time(jsonInfoVIP.getInt("vip_lift_time"));

                        // A positive lifetime value makes the user paid whatever the end time;
                        // otherwise Common.getIsValidBySystemTime decides from vip_end_time.
                        if (mUserBean.getVip_lift_time() > 0){
                            MainApplication.getInstance().isPaid = true;
                            //vip 终身会员
                        }else {
                            if (Common.getIsValidBySystemTime(mUserBean.getVip_end_time())){
                                //vip有效
                                MainApplication.getInstance().isPaid = true;
                            }else {
                                //vip已过期
                                MainApplication.getInstance().isPaid = false;
                            }
                        }
                        // a page left before the answer has no views to refresh
                        if (getActivity() != null) {
                            refreshVipTitle();
                        }
                    } else if (json.getInt("result") == 0) {
                        doExitAccount();
                        ShowManager.showToast(getActivity(), R.string.vip_open_account_error);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            // A failed post leaves the bean and isPaid as they were.
            @Override
            public void onFailure(final Exception e) {

            }
        };
        OkHttpUtils.post(Urls.ACCOUNT_USER_INFO, callback, param);
    }

    protected void getCheckSubState(){
        // Asks the server for the subscription status and source. A status of 0 hides the source
        // panel and picks a text from isPaid and mOrderType; any other status shows the panel with
        // the running-subscription text and the source string.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("uid", MainApplication.getInstance().mUserId);
        OkHttpUtils.ResultCallback callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // The reply can arrive after the page was left, so all view work is skipped once
                // the fragment has no activity.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject jsonInfo = json.getJSONObject("info");
                    // subState is stored before the views change, and onClick reads it to refuse a
                    // second purchase while the server reports an active subscription.
                    subState = jsonInfo.getInt("status");
                    subSource = jsonInfo.getString("source");
                    if (subState == 0){
                        mVLaySubState.setVisibility(View.GONE);
                        if (MainApplication.getInstance().isPaid){
                            if (mOrderType != null) {
                                // Each known order type selects a period text and several codes
                                // share one, e.g. "velrelor04" and "NonRenSubIbo12Months" both
                                // give R.string.vip_paid_type_year; unknown and null types fall
                                // back to R.string.vip_paid_type_other.
                                if (mOrderType.equals("velrelor04")) {
                                    //velrelor04商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_year));
                                } else if (mOrderType.equals("velrelor03")) {
                                    //velrelor03商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_6m));
                                } else if (mOrderType.equals("ibobarsale001")) {
                                    //ibobarsale001商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_m));
                                } else if (mOrderType.equals("velrelor000003")) {
                                    //velrelor000003商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_3d));
                                } else if (mOrderType.equals("NonRenSubIbo12Months")) {
                                    //NonRenSubIbo12Months商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_year));
                                } else if (mOrderType.equals("velrelor01")) {
                                    //velrelor01商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_m));
                                } else if (mOrderType.equals("NonRenSubIbo6Months")) {
                                    //NonRenSubIbo6Months商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_6m));
                                }else if (mOrderType.equals("velrelor02")) {
                                    //velrelor02商品
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_3m));
                                } else if (mOrderType.equals("freeKey001")) {
                                    //钥匙1个月开通
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_m_code));
                                } else if (mOrderType.equals("freeKey006")) {
                                    //钥匙6个月开通
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_6m_code));
                                } else if (mOrderType.equals("freeKey003")) {
                                    //钥匙3个月开通
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_3m_code));
                                }else if (mOrderType.equals("velrelor003")) {
                                    //钥匙7天开通
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_7d_code));
                                } else {
                                    //其他
                                    mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_other));
                                }
                            }else {
                                //其他
                                mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_other));
                            }
                        }else {
                            //未开通任何方式
                            mTvSubState.setText(getActivity().getString(R.string.vip_paid_type_no));
                        }
                    }else {
                        // An active subscription shows the source panel and replaces any paid-type
                        // text with the running-subscription text.
                        mVLaySubState.setVisibility(View.VISIBLE);
                        mTvSubState.setText(getActivity().getString(R.string.vip_sub_state_ing));
                        mTvSubSource.setText(subSource);
                    }
                } catch (JSONException e1) {
                    // A reply without an "info" object, or without "status" or "source", is only
                    // logged and leaves subState unchanged.
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Exception e) {

            }
        };
        OkHttpUtils.post(Urls.SUB_STATE, callback, param);
    }

    private void doExitAccount() {

        // Setting -1 makes every later mUserId > 0 check on this page fail, so buying and
        // refreshing stop until a new id is set.
        MainApplication.getInstance().mUserId = -1;
        // The same -1 is saved under USER_KEY so the stored user id is also cleared, not only the
        // in-memory one.
        mPreManager.saveInt(SharedPreManager.USER_KEY, -1);
        MainApplication.getInstance().mIsReadMsg = false;
        // Starts MineActivity and then passes the current activity to MainApplication.addActivity.
        startActivity(new Intent(getActivity(), MineActivity.class));
        MainApplication.getInstance().addActivity(getActivity());
    }
}
