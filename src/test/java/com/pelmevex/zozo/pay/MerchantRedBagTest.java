package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F8_3_SetPwdActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;
import com.pelmevex.zozo.activity.community.L0_CommunityActivity;
import com.pelmevex.zozo.activity.redpacket.BusinessMenDetailtAcvitity;
import com.pelmevex.zozo.activity.redpacket.MyRePacker;
import com.pelmevex.zozo.activity.redpacket.QiangRedListActivity;
import com.pelmevex.zozo.activity.redpacket.RedListActivity;
import com.pelmevex.zozo.activity.redpacket.RedPayActivity;
import com.pelmevex.zozo.activity.redpacket.ReddetailActivity;
import com.pelmevex.zozo.activity.redpacket.SendRedListActivity;
import com.pelmevex.zozo.activity.redpacket.SendRedpacketActivity;
import com.pelmevex.zozo.fragment.redpacketFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

import zozostub.ContactsFixture;
import zozostub.PayApi;

/**
 * A merchant pays red packets from the balance, a user claims one from the
 * message list and reaches the merchant's page, the merchant sees who did. The merchant's red
 * packets open from the wallet.
 */
public class MerchantRedBagTest extends PayAppTestBase {

    @Test
    public void merchantSendsAUserClaimsTheMerchantSeesIt() throws Exception {
        long shop = server.addUser("13900000081", "secret1", "Shop");
        long hal = server.addUser("13900000082", "secret1", "Hal");
        // the shop's page names its community
        String made = ContactsFixture.post(server, shop, "community.php", "type", "crecomm", "roomname", "Tea lovers");
        long roomid = new JSONObject(made).getLong("roomid");
        ContactsFixture.post(server, shop, "set.php", "type", "bussign", "name", "Tea House", "present", "Fine tea",
                "roomid", String.valueOf(roomid));
        PayApi.deposit(server, shop, 11);
        PayApi.setPayPassword(server, shop, "123456");
        PayApi.payOut(server, shop, 1, 1);

        F8_MyWalletActivity wallet = openWalletFromNotice(shop, "13900000081", "10.00");
        RedPayActivity pay = payScreen(wallet);
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "123456");
        waitFor("the payment", pay::isFinishing);
        assertEquals(9.0, PayApi.balance(server, shop), 0.001);

        // Hal finds the packet in his message list and claims his share
        otherPhone();
        claimFirstOffer(hal, "13900000082", "0.50");
        assertEquals(0.5, PayApi.balance(server, hal), 0.001);
        // the merchant's page opens, and from it the merchant's community
        next(BusinessMenDetailtAcvitity.class).findViewById(R.id.fasong).performClick();
        Intent community = nextIntent(L0_CommunityActivity.class);
        assertEquals("Tea lovers", community.getStringExtra("rname"));
        assertEquals(roomid, community.getLongExtra("roomId", 0));
        assertEquals(shop, community.getLongExtra("creategk", 0));

        // the shop sees who took its packet
        PayApi.payOut(server, shop, 1, 1);
        otherPhone();
        openWalletFromNotice(shop, "13900000081", "8.00").findViewById(R.id.myredpacker).performClick();
        next(MyRePacker.class).findViewById(R.id.fahongbao).performClick();
        SendRedListActivity sent = next(SendRedListActivity.class);
        ListView mine = sent.findViewById(R.id.listView);
        waitFor("the packets sent", () -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0);
        rows(mine).get(0).performClick();
        QiangRedListActivity takers = next(QiangRedListActivity.class);
        ListView who = takers.findViewById(R.id.listView);
        waitFor("who took it", () -> who.getAdapter() != null && who.getCount() > who.getHeaderViewsCount());
        View row = rows(who).get(who.getHeaderViewsCount());
        assertTrue(visibleTexts(row).toString(), visibleTexts(row).contains("Hal"));
        assertTrue(visibleTexts(row).contains("领取0.50元"));
        assertTrue(visibleTexts(row).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void withoutAMerchantPageOrWithAWrongPasswordNothingGoesOut() throws Exception {
        long gk = server.addUser("13900000083", "secret1", "Ida");
        PayApi.deposit(server, gk, 11);
        PayApi.setPayPassword(server, gk, "123456");
        PayApi.payOut(server, gk, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000083", "10.00");

        RedPayActivity pay = payScreen(wallet);
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "123456");
        waitForToast("未设置商家信息无法发红包");

        PayApi.setMerchant(server, gk, "Ink Shop", "Fine ink");
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "000000");
        waitForToast(pay.getString(R.string.error_wrong_pay_pwd));
        assertFalse(pay.isFinishing());
        assertEquals(10.0, PayApi.balance(server, gk), 0.001);
    }

    @Test
    public void withoutAPayPasswordThePayScreenOffersToSetOne() throws Exception {
        long gk = server.addUser("13900000084", "secret1", "Joe");
        PayApi.deposit(server, gk, 11);
        PayApi.payOut(server, gk, 1, 1);
        RedPayActivity pay = payScreen(openWalletFromNotice(gk, "13900000084", "10.00"));
        waitFor("the question to set one", () -> dialogSays(pay.getString(R.string.pay_byyue_must_set_pwd)));
        clickDialog(R.id.ok);
        nextIntent(F8_3_SetPwdActivity.class);
    }

    @Test
    public void aFixedPacketPaidPartlyThroughAlipayGivesEqualShares() throws Exception {
        long shop = server.addUser("13900000085", "secret1", "Shop");
        long hal = server.addUser("13900000086", "secret1", "Hal");
        RedPayActivity pay = payPartlyThroughAlipay(shop, "13900000085");
        waitFor("the trade", () -> PayApi.alipayNotify(server, shop) != null);
        waitForAdvancing("the payment", pay::isFinishing);

        otherPhone();
        claimFirstOffer(hal, "13900000086", "0.50");
    }

    /** Logs in, opens the red packet row of the message list and claims the first offer: the toast names the share. */
    private void claimFirstOffer(long gk, String phone, String yuan) {
        tapChatRowOfType(startAndLogIn(gk, phone, "secret1"), 8, "the red packet row");
        RedListActivity list = next(RedListActivity.class);
        ListView offers = list.findViewById(R.id.listView);
        waitFor("the offers", () -> offers.getAdapter() != null && offers.getAdapter().getCount() > 0);
        rows(offers).get(0).performClick();
        ReddetailActivity detail = next(ReddetailActivity.class);
        detail.findViewById(R.id.getredbutton).performClick();
        waitForToast("红包领取成功，" + yuan + "元");
    }

    /** A merchant with 0.50 usable pays the packet, the rest through Alipay (which answers paid): the pay screen after the tap. */
    private RedPayActivity payPartlyThroughAlipay(long shop, String phone) {
        PayApi.setMerchant(server, shop, "Tea House", "Fine tea");
        PayApi.deposit(server, shop, 1.5);
        PayApi.payOut(server, shop, 1, 1);
        RedPayActivity pay = payScreen(openWalletFromNotice(shop, phone, "0.50"), "0.50");
        PayTask.setNextResultStatus("9000");
        pay.findViewById(R.id.payButton).performClick();
        return pay;
    }

    private RedPayActivity payScreen(F8_MyWalletActivity wallet) {
        return payScreen(wallet, "10.00");
    }

    /** From the wallet's merchant red packets to the pay screen (this balance), two shares of 1.00 in all for anyone. */
    private RedPayActivity payScreen(F8_MyWalletActivity wallet, String balance) {
        wallet.findViewById(R.id.myredpacker).performClick();
        MyRePacker packer = next(MyRePacker.class);
        packer.findViewById(R.id.fasong).performClick();
        SendRedpacketActivity send = next(SendRedpacketActivity.class);
        View form = null;
        for (Fragment f : send.getSupportFragmentManager().getFragments()) {
            if (f instanceof redpacketFragment) {
                form = f.getView();
            }
        }
        assertNotNull("no fixed packet form", form);
        ((EditText) form.findViewById(R.id.certnamevalue2)).setText("2");
        ((EditText) form.findViewById(R.id.certnamevalue)).setText("1.00");
        // what the two pickers put there
        ((TextView) form.findViewById(R.id.certnamevalue4)).setText("任何人");
        ((TextView) form.findViewById(R.id.certnamevalue3)).setText("24小时");
        ((EditText) form.findViewById(R.id.zhufuyute)).setText("Enjoy");
        form.findViewById(R.id.sendredpackerTe).performClick();
        RedPayActivity pay = next(RedPayActivity.class);
        waitFor("the balance on the pay screen", () -> text(pay, R.id.usablemoney).contains(balance));
        return pay;
    }

    @Test
    public void leavingThePayScreenStopsItsPaymentQueries() throws Exception {
        long shop = server.addUser("13900000088", "secret1", "Shop");
        RedPayActivity pay = payPartlyThroughAlipay(shop, "13900000088");
        // Alipay has not told the server yet, so the first query answers "in progress"
        waitFor("the trade", () -> org.robolectric.util.ReflectionHelpers.getField(pay, "curTradeID") != null);
        settle(500);
        waitForAnswers();
        closeScreens();

        PayApi.alipayNotify(server, shop);
        for (int i = 0; i < 3; i++) {
            advance(1000);
            waitForAnswers();
        }
        assertFalse(String.valueOf(latestToast()), String.valueOf(latestToast()).startsWith("支付成功"));
    }

    @Test
    public void aBalancePaymentGoesThroughWhereTheLocaleWritesADecimalComma() throws Exception {
        long gk = server.addUser("13900000087", "secret1", "Kim");
        PayApi.setMerchant(server, gk, "Ink Shop", "Fine ink");
        PayApi.deposit(server, gk, 11);
        PayApi.setPayPassword(server, gk, "123456");
        PayApi.payOut(server, gk, 1, 1);
        RedPayActivity pay = payScreen(openWalletFromNotice(gk, "13900000087", "10.00"));
        java.util.Locale was = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            pay.findViewById(R.id.payButton).performClick();
            enterPayPassword(pay, "123456");
            waitFor("the payment", pay::isFinishing);
        } finally {
            java.util.Locale.setDefault(was);
        }
        assertEquals(9.0, PayApi.balance(server, gk), 0.001);
    }
}
