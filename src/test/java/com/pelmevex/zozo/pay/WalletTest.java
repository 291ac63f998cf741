package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.E0_TweetActivity;
import com.pelmevex.zozo.activity.F8_2_MoneyHistoryActivity;
import com.pelmevex.zozo.activity.F8_3_SetPwdActivity;
import com.pelmevex.zozo.activity.F8_4_1_ResetPwdActivity;
import com.pelmevex.zozo.activity.F8_4_SecurityActivity;
import com.pelmevex.zozo.activity.F8_6_WithdrawActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;
import com.pelmevex.zozo.activity.room.PrepareRedPocketActivity;
import com.pelmevex.zozo.activity.room.SendRoomRedPocketActivity;
import com.pelmevex.zozo.activity.shifu.H3_11_SmallChangeDetailActivity;

import cn.smssdk.SMSSDK;

import java.util.List;

import org.junit.Test;

import zozostub.PayApi;

/**
 * The wallet reached from the message centre, its history with a
 * record's small-change detail, the pay password and its reset by SMS code.
 */
public class WalletTest extends PayAppTestBase {

    @Test
    public void walletShowsTheServersBalanceAndHistory() {
        long gk = server.addUser("13900000011", "secret1", "Ann");
        PayApi.deposit(server, gk, 80);
        assertTrue(PayApi.payOut(server, gk, 30, 1));

        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000011", "50.00");
        assertEquals(wallet.getString(R.string.title_set_paypwd), text(wallet, R.id.securityrighttext));

        wallet.findViewById(R.id.record).performClick();
        F8_2_MoneyHistoryActivity hist = next(F8_2_MoneyHistoryActivity.class);
        ListView list = hist.findViewById(R.id.histlist);
        waitFor("the history rows", () -> list.getAdapter().getCount() == 2);
        List<String> texts = visibleTexts(rows(list).get(0));
        assertTrue(texts.toString(), texts.contains("- ¥30.00"));
        assertTrue(visibleTexts(rows(list).get(1)).contains("+ ¥80.00"));

        // a record opens in the small-change detail
        list.performItemClick(rows(list).get(0), 0, 0);
        H3_11_SmallChangeDetailActivity detail = next(H3_11_SmallChangeDetailActivity.class);
        assertEquals("- ¥30.00", text(detail, R.id.tv_tradevalue));
    }

    @Test
    public void setPayPasswordThenTheWalletOffersTheReset() throws Exception {
        long gk = server.addUser("13900000012", "secret1", "Bob");
        PayApi.deposit(server, gk, 10);
        assertTrue(PayApi.payOut(server, gk, 1, 1));
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000012", "9.00");

        wallet.findViewById(R.id.security).performClick();
        Intent started = nextIntent(F8_3_SetPwdActivity.class);
        F8_3_SetPwdActivity set = open(F8_3_SetPwdActivity.class, started);
        type(set, R.id.editPassword, "123456");
        type(set, R.id.confirmPassword, "654321");
        set.findViewById(R.id.submitButton).performClick();
        assertEquals("两次输入的密码不一致", latestToast());
        assertFalse(set.isFinishing());

        type(set, R.id.confirmPassword, "123456");
        set.findViewById(R.id.submitButton).performClick();
        waitFor("the password to be stored", set::isFinishing);
        deliverResult(wallet, started, set);

        // on another phone, the wallet reads "password set" from the server
        PayApi.payOut(server, gk, 1, 1);
        otherPhone();
        F8_MyWalletActivity again = openWalletFromNotice(gk, "13900000012", "8.00");
        assertEquals(again.getString(R.string.title_reset_paypwd), text(again, R.id.securityrighttext));
    }

    @Test
    public void resetThePayPasswordWithTheTextedCode() throws Exception {
        long gk = server.addUser("13900000014", "secret1", "Di");
        PayApi.setPayPassword(server, gk, "123456");
        PayApi.deposit(server, gk, 5);
        PayApi.payOut(server, gk, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000014", "4.00");

        wallet.findViewById(R.id.security).performClick();
        next(F8_4_SecurityActivity.class).findViewById(R.id.resetpwd).performClick();
        clickDialog(R.id.ok);
        F8_4_1_ResetPwdActivity reset = next(F8_4_1_ResetPwdActivity.class);
        waitFor("the SMS question", () -> shownDialog() != null && findText(shownDialog().getWindow().getDecorView(),
                "我们将发送验证码短信到这个号码:86 13900000014") != null);
        clickDialog(R.id.ok);
        waitFor("the code to be sent", () -> "验证码已经发送".equals(latestToast()));
        String code = SMSSDK.getLastCode();

        // a wrong code is refused by the SMS check and the screen stays
        type(reset, R.id.captcha, code.equals("0000") ? "1111" : "0000");
        type(reset, R.id.newPassword, "654321");
        type(reset, R.id.confirmPassword, "654321");
        reset.findViewById(R.id.nextButton).performClick();
        waitFor("the refusal", () -> "验证码错误,请输入正确的验证码".equals(latestToast()));
        assertFalse(reset.isFinishing());

        type(reset, R.id.captcha, code);
        reset.findViewById(R.id.nextButton).performClick();
        waitFor("the server's answer", reset::isFinishing);
        assertEquals(reset.getString(R.string.pay_resetpwd_success), latestToast());

        // the login password stays; a screen that salts with the reset's key takes the new pay password
        otherPhone();
        E0_TweetActivity feed = openSquare(startAndLogIn(gk, "13900000014", "secret1"));
        openPublish(feed).findViewById(R.id.add_RedPocket).performClick();
        SendRoomRedPocketActivity bag = passwordPacket(next(PrepareRedPocketActivity.class), "1");
        enterPayPassword(bag, "123456");
        waitForToast("支付密码错误!!!");
        bag.findViewById(R.id.common_red_pocket).performClick();
        enterPayPassword(bag, "654321");
        waitFor("the pay password check", bag::isFinishing);
    }

    @Test
    public void withdrawFreezesTheSumUntilThePayoutIsNoticed() throws Exception {
        long gk = server.addUser("13900000013", "secret1", "Cy");
        PayApi.deposit(server, gk, 20);
        PayApi.payOut(server, gk, 2, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000013", "18.00");

        wallet.findViewById(R.id.toolbar_take).performClick();
        Intent started = nextIntent(F8_6_WithdrawActivity.class);
        F8_6_WithdrawActivity take = open(F8_6_WithdrawActivity.class, started);
        type(take, R.id.tixianvalue, "18.5");
        type(take, R.id.zfbaccountvalue, "cy@example.com");
        take.findViewById(R.id.payButton).performClick();
        assertEquals("提现金额不能超过可提金额", latestToast());
        assertFalse(take.isFinishing());
        assertEquals(18.0, PayApi.balance(server, gk), 0.001);

        type(take, R.id.tixianvalue, "8");
        take.findViewById(R.id.payButton).performClick();
        waitFor("the confirmation", () -> shownDialog() != null && shownDialog().findViewById(R.id.ok) != null);
        shownDialog().findViewById(R.id.ok).performClick();
        deliverResult(wallet, started, take);
        assertEquals("10.00", text(wallet, R.id.usablemoney));

        // the back office pays it out; the notice comes with the next login
        assertEquals(1, PayApi.settleWithdrawals(server, gk));
        otherPhone();
        openWalletFromNotice(gk, "13900000013", "10.00");
    }
}
