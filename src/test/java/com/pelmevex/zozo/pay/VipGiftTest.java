package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F8_5_PayActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;
import com.pelmevex.zozo.activity.club.ClubDetail_1Activity;
import com.pelmevex.zozo.activity.club.ClubcenterActivity;
import com.pelmevex.zozo.activity.club.Clublinkman;
import com.pelmevex.zozo.activity.club.ClupPayActivity;
import com.pelmevex.zozo.manager.MsgMgr;

import org.junit.Test;

import zozostub.PayApi;
import zozostub.PayTestSeeds;

/** Giving a VIP period to a friend picked from the contacts, paid from the balance. */
public class VipGiftTest extends PayAppTestBase {

    @Test
    public void giveV1ToAFriendPickedFromTheContacts() {
        long ann = server.addUser("13900000081", "secret1", "Ann");
        long bob = server.addUser("13900000082", "secret1", "Bob");
        PayTestSeeds.makeFriends(server, ann, bob);
        PayApi.deposit(server, ann, 50);
        PayApi.setPayPassword(server, ann, "123456");
        PayApi.payOut(server, ann, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(ann, "13900000081", "49.00");
        waitFor("Bob among Ann's friends", () -> MsgMgr.instance(wallet).queryAContact(bob) != null
                && MsgMgr.instance(wallet).queryAContact(bob).getRealCType() == 2);

        wallet.findViewById(R.id.rl_vip_root).performClick();
        ClubcenterActivity centre = next(ClubcenterActivity.class);
        centre.findViewById(R.id.person).performClick();
        ClubDetail_1Activity detail = next(ClubDetail_1Activity.class);
        ListView prices = detail.findViewById(R.id.listview);
        waitFor("the prices", () -> prices.getAdapter() != null && prices.getCount() > 1);
        rows(prices).get(0).performClick();
        detail.findViewById(R.id.send).performClick();
        Intent startedLink = nextIntent(Clublinkman.class);
        Clublinkman link = open(Clublinkman.class, startedLink);

        // nobody picked yet
        shadowOf(link).clickMenuItem(R.id.b11_allsigin);
        assertEquals("请选择好友", latestToast());

        ListView contacts = link.findViewById(R.id.contact_list);
        View bobRow = rows(contacts).get(0);
        assertTrue(visibleTexts(bobRow).toString(), visibleTexts(bobRow).contains("Bob"));
        ((CheckBox) bobRow.findViewById(R.id.departCheckBox)).setChecked(true);
        shadowOf(link).clickMenuItem(R.id.b11_allsigin);
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains("你确定为Bob开通会员么"));
        shownDialog().findViewById(R.id.ok).performClick();
        deliverResult(detail, startedLink, link);

        Intent startedClup = nextIntent(ClupPayActivity.class);
        ClupPayActivity clup = open(ClupPayActivity.class, startedClup);
        clup.findViewById(R.id.payButton).performClick();
        Intent startedPay = nextIntent(F8_5_PayActivity.class);
        F8_5_PayActivity pay = open(F8_5_PayActivity.class, startedPay);
        waitFor("the balance on the pay screen", () -> text(pay, R.id.usablemoney).contains("49.00"));
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "123456");
        waitFor("the payment", pay::isFinishing);
        deliverResult(clup, startedPay, pay);
        waitFor("the membership", clup::isFinishing);
        deliverResult(detail, startedClup, clup);

        // Ann paid, Bob has the membership
        assertEquals(39.0, PayApi.balance(server, ann), 0.001);
        assertTrue(PayTestSeeds.vipEnd(server, bob, 1) > System.currentTimeMillis() / 1000 + 29 * 86400L);
        assertEquals(0, PayTestSeeds.vipEnd(server, ann, 1));
    }
}
