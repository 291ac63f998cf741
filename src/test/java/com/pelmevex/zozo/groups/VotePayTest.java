package com.pelmevex.zozo.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.C3_ChatRoomActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupRomveListViewActivity;
import com.pelmevex.zozo.activity.room.C11_1_1_PayActivity;
import com.pelmevex.zozo.activity.room.C11_GroupVoteDetailActivity;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zozostub.PayApi;
import zozostub.VotePayApi;

/** A paid vote to remove a member (from the chat's member list), started and paid from the wallet balance, backed by others; one started through Alipay. */
public class VotePayTest extends GroupTestBase {

    /** The pay screen's busy flag: set from the payment until the vote's state has arrived. */
    private static boolean paying(C11_1_1_PayActivity a) {
        try {
            java.lang.reflect.Field f = C11_1_1_PayActivity.class.getDeclaredField("ispaying");
            f.setAccessible(true);
            return f.getBoolean(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs step with the app's first times requests of this type lost, as a network error loses them. */
    private static void networkLost(String type, int times, Runnable step) {
        OkHttpClient client = ReflectionHelpers.getStaticField(WebMgr.class, "client");
        AtomicInteger left = new AtomicInteger(times);
        ReflectionHelpers.setStaticField(WebMgr.class, "client", client.newBuilder().addInterceptor(chain -> {
            RequestBody body = chain.request().body();
            for (int i = 0; body instanceof FormBody && i < ((FormBody) body).size(); i++) {
                if (((FormBody) body).name(i).equals("type") && ((FormBody) body).value(i).equals(type)
                        && left.getAndDecrement() > 0) {
                    throw new IOException("network lost");
                }
            }
            return chain.proceed(chain.request());
        }).build());
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(WebMgr.class, "client", client);
        }
    }

    /** A long press on the member list's row starts a vote with 0.5 yuan: its pay screen, the balance shown. */
    private C11_1_1_PayActivity pledgeHalfAYuan(ListView ml, int row) {
        ml.getOnItemLongClickListener().onItemLongClick(ml, null, row, row);
        C11_GroupVoteDetailActivity detail = started(C11_GroupVoteDetailActivity.class);
        ((EditText) detail.findViewById(R.id.f8_province_bankname_Textview2)).setText("0.5");
        detail.findViewById(R.id.tijaiobutton).performClick();
        C11_1_1_PayActivity pay = open(C11_1_1_PayActivity.class, startedBy(detail, C11_1_1_PayActivity.class));
        waitFor("the balance", () -> pay.findViewById(R.id.payButton).isEnabled());
        return pay;
    }

    @Test
    public void aMemberStartsTheVoteFromTheBalanceAndOthersBackIt() throws Exception {
        long a = server.addUser("13966600001", "secret1", "Ann");
        server.addUser("13966600002", "secret2", "Bob");
        long c = server.addUser("13966600003", "secret3", "Cat");
        long d = server.addUser("13966600004", "secret4", "Dan");
        OtherUser bob = new OtherUser(server, "13966600002", "secret2");
        OtherUser ann = new OtherUser(server, "13966600001", "secret1");
        long roomid = roomOf(bob, "Chess club", 0, ann, new OtherUser(server, "13966600003", "secret3"),
                new OtherUser(server, "13966600004", "secret4"));
        PayApi.deposit(server, a, 0.7);
        PayApi.setPayPassword(server, a, "123456");

        logIn("13966600001", "secret1", a);
        waitFor("the room's members", () -> msgMgr().queryARoomMember(roomid, c) != null
                && msgMgr().queryARoomMember(roomid, d) != null);
        // the chat's member list: a long press on Cat's row starts a vote on Cat
        C3_ChatRoomActivity chat = openRoomChat(roomid);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact2));
        C11_1_1_GroupRomveListViewActivity members = started(C11_1_1_GroupRomveListViewActivity.class);
        ListView ml = members.findViewById(R.id.memberListView);
        int cat = IntStream.range(0, ml.getAdapter().getCount())
                .filter(i -> "Cat".equals(ml.getAdapter().getItem(i))).findFirst().getAsInt();
        waitForAnswers();
        ml.getOnItemLongClickListener().onItemLongClick(ml, null, cat, cat);
        C11_GroupVoteDetailActivity detail = started(C11_GroupVoteDetailActivity.class);
        assertEquals("将Cat移出本群", detail.getTitle().toString());
        View pay = detail.findViewById(R.id.tijaiobutton);
        assertEquals(View.VISIBLE, pay.getVisibility());

        // a pledge is 0.1 to 1 yuan
        EditText amount = detail.findViewById(R.id.f8_province_bankname_Textview2);
        amount.setText("2");
        pay.performClick();
        assertEquals("请输入大于0.1元或者小于1元的金额", ShadowToast.getTextOfLatestToast());
        amount.setText("0.5");
        pay.performClick();
        Intent payIntent = startedBy(detail, C11_1_1_PayActivity.class);
        assertEquals(0.5, payIntent.getDoubleExtra("pay", 0), 0.001);
        assertTrue(detail.isFinishing());

        C11_1_1_PayActivity payScreen = open(C11_1_1_PayActivity.class, payIntent);
        waitFor("the balance", () -> payScreen.findViewById(R.id.payButton).isEnabled());
        // the balance covers it: no other payment method is offered
        assertEquals(View.GONE, payScreen.findViewById(R.id.paytypelayout).getVisibility());
        payScreen.findViewById(R.id.payButton).performClick();
        enterPayPassword(payScreen, "123456");
        waitFor("the payment", () -> PayApi.balance(server, a) < 0.7);
        assertEquals(0.2, PayApi.balance(server, a), 0.001);
        // the payment made the vote: 0.5 of the 5 yuan that remove Cat, so it stays open, Cat
        // stays, the screen stays
        waitFor("the vote's state (roominfoz roomdelxq)", () -> !paying(payScreen));
        assertEquals(payScreen.getString(R.string.pay_result_success), ShadowToast.getTextOfLatestToast());
        JSONObject vote = bob.post("roominfoz.php", "roomdellist", "roomid", roomid).getJSONArray("data").getJSONObject(0);
        assertEquals(c, vote.getLong("globalkey"));
        assertEquals(0.5, vote.getDouble("money"), 0.001);
        assertEquals(1, VotePayApi.voteStatus(server, vote.getInt("vid")));
        assertNotNull(msgMgr().queryARoomMember(roomid, c));
        assertFalse(payScreen.isFinishing());

        // Bob backs it with 1 yuan from his wallet
        PayApi.deposit(server, bob.gk, 10);
        PayApi.setPayPassword(server, bob.gk, "123456");
        assertEquals(1, bob.post("votepay.php", "yuetuoguan", "vid", vote.getInt("vid"), "bybalance", "1.00",
                "password", OtherUser.md5(OtherUser.md5("123456") + "YOUR_PAY_SALT")).getInt("status"));
        vote = bob.post("roominfoz.php", "roomdellist", "roomid", roomid).getJSONArray("data").getJSONObject(0);
        assertEquals(2, vote.getInt("count"));
        assertEquals(1.5, vote.getDouble("money"), 0.001);

        // a vote on Dan with 0.5 yuan: the 0.2 left in the wallet and 0.3 paid through Alipay
        int dan = IntStream.range(0, ml.getAdapter().getCount())
                .filter(i -> "Dan".equals(ml.getAdapter().getItem(i))).findFirst().getAsInt();
        C11_1_1_PayActivity alipay = pledgeHalfAYuan(ml, dan);
        PayTask.setNextResultStatus("9000");
        alipay.findViewById(R.id.payButton).performClick();
        waitFor("the trade", () -> PayApi.alipayNotify(server, a) != null);
        waitForAdvancing("the payment's end", () -> alipay.isFinishing() && !paying(alipay));
        assertEquals(alipay.getString(R.string.pay_result_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PayApi.balance(server, a), 0.001);
        vote = bob.post("roominfoz.php", "roomdellist", "roomid", roomid).getJSONArray("data").getJSONObject(1);
        assertEquals(d, vote.getLong("globalkey"));
        assertEquals(0.5, vote.getDouble("money"), 0.001);

        // paid from the balance, the vote's state lost to the network: the money is taken, and
        // the user is told so, not that the payment failed
        PayApi.deposit(server, a, 0.5);
        C11_1_1_PayActivity lost = pledgeHalfAYuan(ml, dan);
        networkLost("roomdelxq", 1, () -> {
            lost.findViewById(R.id.payButton).performClick();
            enterPayPassword(lost, "123456");
            waitFor("the vote's state", () -> !paying(lost));
        });
        assertEquals(0, PayApi.balance(server, a), 0.001);
        assertEquals("支付成功，群信息更新失败", ShadowToast.getTextOfLatestToast());

        // paid through Alipay, the first query of the trade lost to the network: it is asked
        // again and the payment ends as it should
        C11_1_1_PayActivity asked = pledgeHalfAYuan(ml, dan);
        networkLost("getpayinfo", 1, () -> {
            PayTask.setNextResultStatus("9000");
            asked.findViewById(R.id.payButton).performClick();
            waitFor("the trade", () -> PayApi.alipayNotify(server, a) != null);
            waitForAdvancing("the payment's end", () -> asked.isFinishing() && !paying(asked));
        });
        assertEquals(asked.getString(R.string.pay_result_success), ShadowToast.getTextOfLatestToast());
    }
}
