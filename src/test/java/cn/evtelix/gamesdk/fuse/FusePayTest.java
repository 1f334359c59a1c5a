/*
 * Exercises the pay flow end to end under Robolectric, through the shared FuseTestSupport helper.
 * Each test starts the game, logs a player in and calls pay. It then checks three things: the body
 * the server received, the row kept in the local order table, and how the order poll changes that
 * row as simulated time advances with idleFor. In these asserts status 1 marks an order kept but
 * unpaid and 2 one found paid. Each test must end with stop so the static SDK state goes back for
 * the next test.
 */
package cn.evtelix.gamesdk.fuse;

import static cn.evtelix.gamesdk.fuse.FuseTestSupport.chargeInfo;
import static cn.evtelix.gamesdk.fuse.FuseTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.idleFor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import cn.evtelix.core.nat.EvtelixWebWithOutX5Activity;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.fuse.media.CacheOrderInfo;
import cn.evtelix.gamesdk.fuse.media.DatabaseHelper;
import cn.evtelix.gamesdk.fuse.media.OrderDbUtils;
import cn.evtelix.gamesdk.fuse.media.PollingUtils;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;

import com.qq.gdt.action.GDTAction;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pay: the checks before it, order creation, the order cache and the polling of its state. */
@RunWith(RobolectricTestRunner.class)
public class FusePayTest {

    /**
     * Path of the order-status query; counting its requests tells how many polls have run.
     */
    private static final String QUERY = "/cash/v1/channel/query";

    /**
     * The constructor starts the server and records the SDK singletons, so tearDown must call stop
     * to give them back.
     */
    private final FuseTestSupport t = new FuseTestSupport();

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    /** Logs in, pays and returns the new order's id once the order is kept. */
    private String pay() throws Exception {
        t.launchAndInit();
        t.login("payer");
        Thread.sleep(1100); // the own SDK drops a pay call within 1 s of the last one (a previous test's)
        EvtelixPlaySdk.getInstance().pay(t.activity, chargeInfo(600));
        // The server knows the order id before the SDK writes its row, so waiting on the id alone
        // would let row() return null in the caller.
        await(() -> t.server.lastOrderId() != null && row(t.server.lastOrderId()) != null);
        return t.server.lastOrderId();
    }

    /**
     * Scans every cached order and returns the first whose id matches, or null when the order is
     * not kept or was deleted.
     */
    private CacheOrderInfo row(String orderId) {
        for (CacheOrderInfo info : OrderDbUtils.queryAllData(t.app)) {
            if (info.getOrderId().equals(orderId)) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void payCreatesAnOrderKeepsItAndHandsItToTheChannel() throws Exception {
        String orderId = pay();

        JSONObject sent = t.server.lastRequest("/cash/v1/channel/createOrder");
        assertEquals(600, sent.getInt("amount"));
        assertEquals("gem60", sent.getString("product_id"));
        assertEquals(EvtelixPlaySdk.getInstance().getCurrentUserId(), sent.getString("user_id"));
        // Right after creation the row is kept with status 1: known locally, not yet paid.
        assertEquals(1, row(orderId).getStatus());
        // the own login SDK (cid 1) opens its pay page for the order
        Intent page;
        // Drains the started activities, skipping any earlier ones such as login screens; if the
        // pay page never started, page ends null and the assert below fails with a
        // NullPointerException.
        do {
            page = shadowOf(t.app).getNextStartedActivity();
        } while (page != null && !page.getComponent().getClassName().equals(EvtelixWebWithOutX5Activity.class.getName()));
        assertTrue(page.getStringExtra("url").startsWith(t.server.baseUrl() + "/charge"));
    }

    @Test
    public void payNeedsNetworkLoginAndRealNameFirst() throws Exception {
        // Set before init so that, once logged in and online, pay stops at the real-name dialog.
        t.server.setRealNameSwitch(0, 1);
        t.launchAndInit();

        // No login yet, so pay is refused with the expired-login toast before any network check.
        EvtelixPlaySdk.getInstance().pay(t.activity, chargeInfo(600));
        assertEquals("用户信息过期，请重新登录", ShadowToast.getTextOfLatestToast());

        t.login("payer2");
        ConnectivityManager cm = (ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be given back once the offline case is checked.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Thread.sleep(1600); // pay calls closer than 1.5 s apart are dropped
        EvtelixPlaySdk.getInstance().pay(t.activity, chargeInfo(600));
        assertEquals("请检查您的网络配置，稍后重试！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        Thread.sleep(1600);
        EvtelixPlaySdk.getInstance().pay(t.activity, chargeInfo(600));
        RealNameDialog dialog = shown(RealNameDialog.class);
        assertNotNull(dialog);
        // Nothing reaches createOrder while the real-name dialog is open.
        assertNull(t.server.lastOrderId());
        FuseTestSupport.submitRealName(dialog, "李四", "11010519491231002X");
        await(() -> t.server.lastOrderId() != null);
    }

    @Test
    public void orderIsPolledUntilPaidAndThenReportedToTheMediaSdk() throws Exception {
        t.useChannelBlock("1001", "1", "231", "1"); // form id 231: the GDT attribution SDK
        String orderId = pay();

        // The first poll runs after one simulated minute and finds the order unpaid.
        idleFor(Duration.ofMinutes(1)); // minute 1: still unpaid
        await(() -> t.server.requests(QUERY).size() == 1);
        assertEquals(1, row(orderId).getStatus());

        t.server.markPaid(orderId);
        idleFor(Duration.ofMinutes(2)); // minute 3: paid, polling stops
        await(() -> row(orderId).getStatus() == 2);
        // Reported status 2 means the paid order was handed to the GDT SDK; its value 6 is the
        // price string, 600 / 100.
        assertEquals(2, row(orderId).getIsReported());
        assertTrue(GDTAction.calls().toString().contains("logAction(PURCHASE,{\"value\":6"));
        // Advancing to minute 16 brings no further query: the count stays at the minute-1 and
        // minute-3 polls.
        idleFor(Duration.ofMinutes(13));
        idle();
        assertEquals(2, t.server.requests(QUERY).size());
    }

    @Test
    public void aPaidOrderStopsOnlyItsOwnPolling() throws Exception {
        String first = pay();
        // Keeps the two pay calls apart so the second is not dropped.
        Thread.sleep(1600);
        EvtelixPlaySdk.getInstance().pay(t.activity, chargeInfo(600));
        await(() -> !first.equals(t.server.lastOrderId()) && row(t.server.lastOrderId()) != null);
        String second = t.server.lastOrderId();

        t.server.markPaid(first);
        // Each order has its own poll, so the first being paid must not cancel the second's.
        idleFor(Duration.ofMinutes(3)); // minute 3: the first order is found paid
        await(() -> row(first).getStatus() == 2);
        t.server.markPaid(second);
        idleFor(Duration.ofMinutes(4)); // minute 7: the second is still polled
        await(() -> row(second).getStatus() == 2);
    }

    @Test
    public void cachedOrdersOlderThanThreeDaysGoAndTheOthersArePolledAtTheNextStart() throws Exception {
        String orderId = pay();
        // With polling paused, markPaid below can only be seen by the poll restarted at the next
        // launch.
        PollingUtils.getInstance().pausePolling(); // the game is closed before the order is paid
        // Writes straight into the same database file to plant a row the SDK never created.
        SQLiteDatabase db = new DatabaseHelper(t.app, "fuse_cache_order_info.db").getWritableDatabase();
        ContentValues old = new ContentValues();
        old.put("order_id", "HL-OLD");
        old.put("query_status", 1);
        // A create time four days back, past the three-day limit, so the next start deletes it.
        old.put("create_time", OrderDbUtils.getOldDate(4));
        db.insert("order_info", null, old);
        db.close();
        t.server.markPaid(orderId);

        // A new game start both removes the old row and resumes polling for the kept one.
        t.launchAndInit();
        await(() -> row("HL-OLD") == null);
        idleFor(Duration.ofMinutes(1));
        await(() -> row(orderId).getStatus() == 2);

        // an order kept as paid is among those not yet reported
        OrderDbUtils.insertData(t.app, new CacheOrderInfo("HL-PAID", "6", "0", 0, 0, 2, "", 0));
        // get(0) must be the inserted paid row, which shows paid but unreported orders are
        // returned by this query.
        assertEquals("HL-PAID", OrderDbUtils.queryNoReportedData(t.app).get(0).getOrderId());
    }
}
