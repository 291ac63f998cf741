package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.F8_5_PayActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;
import com.pelmevex.zozo.activity.club.ClubDetail_1Activity;
import com.pelmevex.zozo.activity.club.ClubcenterActivity;
import com.pelmevex.zozo.activity.club.ClubstartDitailActivity;
import com.pelmevex.zozo.activity.club.ClupPayActivity;

import org.junit.Test;

import zozostub.PayApi;

/** Buying a VIP period, paid from the balance, and seeing it. */
public class VipTest extends PayAppTestBase {

    /** From the wallet to the V1 page, with its prices loaded. */
    private ClubDetail_1Activity openV1(F8_MyWalletActivity wallet, Intent[] startedDetail) {
        wallet.findViewById(R.id.rl_vip_root).performClick();
        ClubcenterActivity centre = next(ClubcenterActivity.class);
        centre.findViewById(R.id.person).performClick();
        startedDetail[0] = nextIntent(ClubDetail_1Activity.class);
        ClubDetail_1Activity detail = open(ClubDetail_1Activity.class, startedDetail[0]);
        ListView prices = detail.findViewById(R.id.listview);
        waitFor("the prices", () -> prices.getAdapter() != null && prices.getCount() > 1);
        return detail;
    }

    @Test
    public void buyV1FromTheBalanceAndSeeThePeriod() {
        long gk = server.addUser("13900000041", "secret1", "Eve");
        PayApi.deposit(server, gk, 50);
        PayApi.setPayPassword(server, gk, "123456");
        PayApi.payOut(server, gk, 1, 1);
        // the me tab is seen first, so it is there before the purchase
        MainActivity main = startAndLogIn(gk, "13900000041", "secret1");
        main.findViewById(R.id.tab_me).performClick();
        idle();
        main.findViewById(R.id.tab_message).performClick();
        idle();
        F8_MyWalletActivity wallet = openWalletFromNotice(main, "49.00");

        ClubDetail_1Activity detail = openV1(wallet, new Intent[1]);
        ListView prices = detail.findViewById(R.id.listview);
        View first = rows(prices).get(0);
        assertTrue(visibleTexts(first).toString(), visibleTexts(first).contains("30天"));
        assertTrue(visibleTexts(first).contains("10.00元"));
        first.performClick();
        detail.findViewById(R.id.open).performClick();
        Intent startedClup = nextIntent(ClupPayActivity.class);
        ClupPayActivity clup = open(ClupPayActivity.class, startedClup);
        clup.findViewById(R.id.payButton).performClick();
        Intent startedPay = nextIntent(F8_5_PayActivity.class);
        F8_5_PayActivity pay = open(F8_5_PayActivity.class, startedPay);
        waitFor("the balance on the pay screen", () -> pay.findViewById(R.id.payButton).isEnabled()
                && text(pay, R.id.usablemoney).contains("49.00"));
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "123456");
        waitFor("the payment", pay::isFinishing);
        assertEquals(39.0, PayApi.balance(server, gk), 0.001);

        deliverResult(clup, startedPay, pay);
        waitFor("the membership", clup::isFinishing);
        deliverResult(detail, startedClup, clup);
        assertTrue(visibleTexts(shownDialog().getWindow().getDecorView()).contains("你已成功开通会员,请到“我的”界面查看"));
        ImageView club = main.findViewById(R.id.clubImageView);
        waitFor("the V1 mark on the me tab", () -> club.getDrawable() != null
                && shadowOf(club.getDrawable()).getCreatedFromResId() == R.drawable.club1);

        // the club's periods page shows the new V1 membership
        wallet.findViewById(R.id.rl_vip_root).performClick();
        next(ClubcenterActivity.class).findViewById(R.id.mypublish).performClick();
        ClubstartDitailActivity periods = next(ClubstartDitailActivity.class);
        waitFor("the periods", () -> "V1".equals(text(periods, R.id.grade)));
        assertEquals("30天", text(periods, R.id.dayv2));
    }

    @Test
    public void withAWrongPayPasswordNoMembershipIsOpened() {
        long gk = server.addUser("13900000042", "secret1", "Fay");
        PayApi.deposit(server, gk, 50);
        PayApi.setPayPassword(server, gk, "123456");
        PayApi.payOut(server, gk, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000042", "49.00");

        ClubDetail_1Activity detail = openV1(wallet, new Intent[1]);
        rows(detail.findViewById(R.id.listview)).get(0).performClick();
        detail.findViewById(R.id.open).performClick();
        ClupPayActivity clup = next(ClupPayActivity.class);
        clup.findViewById(R.id.payButton).performClick();
        F8_5_PayActivity pay = next(F8_5_PayActivity.class);
        waitFor("the balance on the pay screen", () -> text(pay, R.id.usablemoney).contains("49.00"));
        pay.findViewById(R.id.payButton).performClick();
        enterPayPassword(pay, "111111");
        waitForToast(pay.getString(R.string.error_wrong_pay_pwd));
        assertEquals(49.0, PayApi.balance(server, gk), 0.001);
    }
}
