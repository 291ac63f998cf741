package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.magicBox.F9_2_MoneyHistoryActivity;
import com.pelmevex.zozo.activity.magicBox.F9_3_TixianHistoryActivity;
import com.pelmevex.zozo.activity.magicBox.F9_6_WithdrawActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyHotelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyWalletActivity;

import org.junit.Test;

import zozostub.HotelApi;

/** My hotel as a restocker; the restocker's wallet, its history and withdrawals. */
public class WalletTest extends HotelTestBase {

    private static void fill(F9_6_WithdrawActivity w, String yuan, String account) {
        ((EditText) w.findViewById(R.id.tixianvalue)).setText(yuan);
        ((EditText) w.findViewById(R.id.zfbaccountvalue)).setText(account);
        w.findViewById(R.id.payButton).performClick();
    }

    @Test
    public void withdrawingHoldsMoneyAndMoreThanTheBalanceIsRefused() {
        HotelApi.setRole(server, restocker, 101, hotel);
        HotelApi.earn(server, restocker, 12000, "back office");
        F9_MyHotelActivity my = openMyHotel(restocker);
        // a restocker sees no reports, only restocking, faults and the wallet
        assertEquals(View.GONE, my.findViewById(R.id.reportsale).getVisibility());
        my.findViewById(R.id.buhuo_wallet).performClick();
        F9_MyWalletActivity wallet = next(F9_MyWalletActivity.class);
        TextView total = wallet.findViewById(R.id.usablemoney);
        waitFor("the balance", () -> "¥ 120.00".equals(total.getText().toString()));

        wallet.findViewById(R.id.record).performClick();
        ListView history = next(F9_2_MoneyHistoryActivity.class).findViewById(R.id.histlist);
        waitFor("the earning in the history", () -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        String earning = visibleTexts(history.getAdapter().getView(0, null, history)).toString();
        assertTrue(earning, earning.contains("补货--") && earning.contains("+ ¥120.00"));

        // two withdrawal screens opened from the same balance
        wallet.findViewById(R.id.security).performClick();
        F9_6_WithdrawActivity first = next(F9_6_WithdrawActivity.class);
        wallet.findViewById(R.id.security).performClick();
        F9_6_WithdrawActivity second = next(F9_6_WithdrawActivity.class);

        // the screen's own limits: at least 50 yuan, at most what was usable when it opened
        fill(first, "30", "rita@pay");
        assertTrue(latestToast().startsWith("提现的金额最低要求为50元"));
        fill(first, "130", "rita@pay");
        assertEquals("提现金额不能超过可提金额", latestToast());
        fill(first, "100", "rita@pay");
        waitFor("the application", () -> dialogSays("提现申请已提交。"));
        assertArrayEquals(new long[]{12000, 10000}, HotelApi.wallet(server, restocker));

        fill(second, "60", "rita@pay");
        waitFor("the refusal", () -> "钱包余额不足,提现提交失败。".equals(latestToast()));
        assertArrayEquals(new long[]{12000, 10000}, HotelApi.wallet(server, restocker));

        clickAction(second, "提现记录");
        ListView applied = next(F9_3_TixianHistoryActivity.class).findViewById(R.id.histlist);
        waitFor("the application in the history", () -> applied.getAdapter() != null && applied.getAdapter().getCount() == 1);

        // the held 100 yuan are no longer usable
        my.findViewById(R.id.buhuo_wallet).performClick();
        TextView usable = next(F9_MyWalletActivity.class).findViewById(R.id.usablemoney);
        waitFor("the usable balance", () -> "¥ 20.00".equals(usable.getText().toString()));
    }
}
