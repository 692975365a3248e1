/*
 * Drives the account page against the test server started by AppTestBase: logging in through the
 * form, showing the VIP plan, placing an order and answering it through the billing client's test
 * purchase, and logging out an account the server no longer knows. Most tests log a uid in, open
 * MineActivity, wait for the server's answer to show, and then read the server's stored orders to
 * check what the app sent.
 */
package com.velrelor.candypro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.velrelor.candypro.activity.MainActivity;
import com.velrelor.candypro.commons.SharedPreManager;
import com.velrelor.candypro.my.widget.MineActivity;
import com.velrelor.candypro.pay.GoogleBillingUtil;

import org.junit.After;
import org.junit.Test;

public class AccountTest extends AppTestBase {

    /**
     * The test purchase, the billing connection and the renewal flag are all static, so each is
     * reset after every test; left set, a purchase from one test would answer the next test's
     * store screen.
     */
    @After
    public void clearStore() {
        BillingClient.setTestPurchase(null, null);
        GoogleBillingUtil.endConnection();
        MainApplication.isGoogleRenewing = false;
    }

    /**
     * Saves the uid before the launch, then waits until the given plan title shows, because the
     * user's plan arrives over the network after creation.
     */
    private MineActivity vipPage(int uid, String title) {
        login(uid);
        MineActivity mine = launch(MineActivity.class);
        waitFor(() -> texts(mine).contains(title));
        return mine;
    }

    /**
     * Gives the single order the server holds, or null while it holds none or more than one.
     */
    private JsonObject order() throws Exception {
        var orders = serverState().getAsJsonObject("orders");
        return orders.size() == 1 ? orders.get(orders.keySet().iterator().next()).getAsJsonObject() : null;
    }

    /**
     * Lets the order's answer reach the page, then the store's purchase screen answer.
     */
    private void awaitOrderThenStore() {
        // A failed read of the server state counts as "not yet", so the wait goes on until the
        // order exists or 10 s pass.
        waitFor(() -> {
            try {
                return order() != null;
            } catch (Exception e) {
                return false;
            }
        });
        // settle lets the order's answer reach the page without moving the clock; advance then
        // moves it one second so work that was due later, such as the store's answer, runs.
        settle();
        advance(1000);
    }

    @Test
    public void mineTabLogsInThroughTheFormAndStaysLoggedIn() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.lay_menu_mine).performClick();
        MineActivity mine = (MineActivity) follow(main);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.login_form).getVisibility());
        mine.findViewById(R.id.btn_login).performClick();
        // With both fields empty, the click is refused at once with the login_empty toast, so no
        // wait is needed.
        assertEquals(app.getString(R.string.login_empty), toast());
        ((EditText) mine.findViewById(R.id.login_account)).setText("alice@example.com");
        ((EditText) mine.findViewById(R.id.login_password)).setText("wrong");
        mine.findViewById(R.id.btn_login).performClick();
        // A wrong password is judged by the server, so the toast arrives only after the looper has
        // been run.
        waitFor(() -> app.getString(R.string.login_fail).equals(toast()));
        ((EditText) mine.findViewById(R.id.login_password)).setText("alice123");
        mine.findViewById(R.id.btn_login).performClick();
        // The account shows in masked form: its first three characters, four stars, then its end.
        waitFor(() -> texts(mine).contains("ali****xample.com"));
        assertEquals(1, new SharedPreManager(app).getInt(SharedPreManager.USER_KEY));

        // A new MainActivity must load the saved uid into MainApplication without a new login.
        launch(MainActivity.class);
        assertEquals(1, MainApplication.getInstance().mUserId);
        MineActivity again = launch(MineActivity.class);
        waitFor(() -> texts(again).contains("ali****xample.com"));
        assertEquals(View.GONE, again.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void vipPageShowsMaskedNameEndDateAndPlan() {
        MineActivity mine = vipPage(1, app.getString(R.string.vip_paid_type_year));
        String shown = texts(mine);
        assertTrue(shown, shown.contains(app.getString(R.string.vip_title) + "2099-12-31"));
        // After recreation, the rebuilt activity must show the plan again.
        MineActivity rebuilt = (MineActivity) controllerOf(mine).recreate().get();
        waitFor(() -> texts(rebuilt).contains(app.getString(R.string.vip_paid_type_year)));
        MineActivity lapsed = vipPage(2, app.getString(R.string.vip_paid_type_no));
        // Lines come from texts, which joins with newlines, so this checks that the masked name
        // sits directly above the "no VIP" title.
        assertTrue(texts(lapsed).contains("bob****mple.com\n" + app.getString(R.string.vip_title_no)));
    }

    @Test
    public void choosingSixMonthsOrdersAndTheStoreAnswersUnpaid() throws Exception {
        MineActivity mine = vipPage(2, app.getString(R.string.vip_paid_type_no));
        ImageView month6 = mine.findViewById(R.id.img_vip_month6);
        month6.performClick();
        // Choosing a plan swaps its picture for the selected one.
        assertEquals(R.drawable.icon_month6_select, shadowOf(month6.getDrawable()).getCreatedFromResId());
        mine.findViewById(R.id.btn_openvip).performClick();
        awaitOrderThenStore();
        // No test purchase is set, so the store answers unpaid: the error toast shows and the
        // server's order stays open, holding the six-month product id.
        assertEquals(app.getString(R.string.vip_pay_error), toast());
        assertEquals("velrelor03", order().get("productId").getAsString());
        assertEquals("open", order().get("state").getAsString());
    }

    @Test
    public void aProductBoughtInTheStoreIsReportedAndTheUserReloaded() throws Exception {
        MineActivity mine = vipPage(2, app.getString(R.string.vip_paid_type_no));
        // A one-time purchase in state 0 is what the store answers here, so the app reports it to
        // the server.
        BillingClient.setTestPurchase(BillingClient.SkuType.INAPP, new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"candy_003\",\"purchaseTime\":1700000000000,\"purchaseState\":0}", "sig"));
        mine.findViewById(R.id.img_vip_month6).performClick();
        mine.findViewById(R.id.btn_openvip).performClick();
        awaitOrderThenStore();
        waitFor(() -> texts(mine).contains(app.getString(R.string.vip_paid_type_6m)));
        // Reporting the purchase must mark the order paid and reload the user as paid.
        assertEquals("paid", order().get("state").getAsString());
        assertTrue(MainApplication.getInstance().isPaid);
    }

    @Test
    public void aSubscriptionBoughtInTheStoreIsReported() throws Exception {
        MineActivity mine = vipPage(2, app.getString(R.string.vip_paid_type_no));
        // A renewing subscription is answered here, and the page must show the subscription as
        // running.
        BillingClient.setTestPurchase(BillingClient.SkuType.SUBS, new Purchase("{\"orderId\":\"GPA.2\",\"productId\":"
                + "\"sub_candy001\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"autoRenewing\":true}", "sig"));
        mine.findViewById(R.id.btn_openvip).performClick();
        advance(1000);
        waitFor(() -> texts(mine).contains(app.getString(R.string.vip_sub_state_ing)));
        assertEquals(app.getString(R.string.pay_success), toast());
    }

    @Test
    public void anAccountTheServerNoLongerKnowsIsLoggedOut() throws Exception {
        // The server does not know uid 99, so the app must clear the saved uid to -1 and log out.
        login(99);
        MineActivity mine = launch(MineActivity.class);
        waitFor(() -> new SharedPreManager(app).getInt(SharedPreManager.USER_KEY) == -1);
        assertEquals(-1, MainApplication.getInstance().mUserId);
        // The page starts another activity that shows the login form.
        MineActivity form = (MineActivity) follow(mine);
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_form).getVisibility());
    }
}
