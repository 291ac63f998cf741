package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F8_1_ChargeActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;
import com.pelmevex.zozo.activity.MoneyInputActivity;

import org.junit.Test;

import zozostub.PayApi;

/** Topping up the wallet through Alipay, which stays unpaid unless Alipay says paid. */
public class ChargeTest extends PayAppTestBase {

    private F8_1_ChargeActivity openChargeWith(F8_MyWalletActivity wallet, String yuan, Intent[] startedCharge) {
        wallet.findViewById(R.id.toolbar_add).performClick();
        startedCharge[0] = nextIntent(F8_1_ChargeActivity.class);
        F8_1_ChargeActivity charge = open(F8_1_ChargeActivity.class, startedCharge[0]);
        charge.findViewById(R.id.money).performClick();
        Intent startedInput = nextIntent(MoneyInputActivity.class);
        MoneyInputActivity input = open(MoneyInputActivity.class, startedInput);
        type(input, R.id.editMoney, yuan);
        shadowOf(input).clickMenuItem(R.id.submit);
        deliverResult(charge, startedInput, input);
        return charge;
    }

    @Test
    public void topUpThroughAlipayStaysUnpaid() {
        long gk = server.addUser("13900000021", "secret1", "Cid");
        PayApi.deposit(server, gk, 5);
        PayApi.payOut(server, gk, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000021", "4.00");

        F8_1_ChargeActivity charge = openChargeWith(wallet, "20", new Intent[1]);
        assertEquals("20.00 元", text(charge, R.id.moneyrighttext));
        charge.findViewById(R.id.payButton).performClick();
        waitForToast("支付失败");
        assertEquals(4.0, PayApi.balance(server, gk), 0.001);
    }

    @Test
    public void topUpPaidInAlipayRaisesTheBalance() {
        long gk = server.addUser("13900000022", "secret1", "Dee");
        PayApi.deposit(server, gk, 5);
        PayApi.payOut(server, gk, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000022", "4.00");

        Intent[] started = new Intent[1];
        F8_1_ChargeActivity charge = openChargeWith(wallet, "20.5", started);
        PayTask.setNextResultStatus("9000");
        charge.findViewById(R.id.payButton).performClick();
        // Alipay tells the server that the trade was paid
        waitFor("the trade", () -> PayApi.alipayNotify(server, gk) != null);
        waitForAdvancing("the charge screen to close", charge::isFinishing);
        deliverResult(wallet, started[0], charge);
        assertEquals("24.50", text(wallet, R.id.usablemoney));
        assertEquals(24.5, PayApi.balance(server, gk), 0.001);
    }
}
