package com.pelmevex.zozo.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.F7_1_AddActivity;
import com.pelmevex.zozo.activity.F7_2_SelActivity;
import com.pelmevex.zozo.activity.F8_MyWalletActivity;

import org.junit.Test;

import zozostub.PayApi;

/** Invoice titles listed (from the wallet), added and edited. */
public class InvoiceTest extends PayAppTestBase {

    private void fill(F7_1_AddActivity add, String comname, String addr) {
        type(add, R.id.namevalue, comname);
        type(add, R.id.addrvalue, addr);
        type(add, R.id.swdjvalue, "91110000123456789X");
        type(add, R.id.bankvalue, "City Bank");
        type(add, R.id.banknovalue, "6222000011112222");
        type(add, R.id.officevalue, "1 Main Road");
        type(add, R.id.telvalue, "010-12345678");
        type(add, R.id.contactvalue, "Gil");
        type(add, R.id.phonevalue, "13900000071");
        // what the courier picker puts there
        ((TextView) add.findViewById(R.id.kdValue)).setText("EMS");
    }

    @Test
    public void addThenEditAnInvoiceTitle() {
        long gk = server.addUser("13900000071", "secret1", "Gil");
        PayApi.deposit(server, gk, 1);
        PayApi.payOut(server, gk, 1, 1);
        F8_MyWalletActivity wallet = openWalletFromNotice(gk, "13900000071", "0.00");
        wallet.findViewById(R.id.fapiao).performClick();
        F7_2_SelActivity sel = next(F7_2_SelActivity.class);
        ListView list = sel.findViewById(R.id.listView);
        waitForAnswers();

        sel.findViewById(R.id.toolbar_add).performClick();
        Intent startedAdd = nextIntent(F7_1_AddActivity.class);
        F7_1_AddActivity add = open(F7_1_AddActivity.class, startedAdd);
        fill(add, "Acme Ltd", "");
        shadowOf(add).clickMenuItem(R.id.submit);
        assertEquals("请填写发票邮寄地址。", latestToast());
        fill(add, "Acme Ltd", "2 Side Street");
        shadowOf(add).clickMenuItem(R.id.submit);
        waitFor("the invoice to be saved", add::isFinishing);
        deliverResult(sel, startedAdd, add);
        waitFor("the new row", () -> list.getAdapter().getCount() == 1);
        assertTrue(visibleTexts(rows(list).get(0)).contains("Acme Ltd"));

        rows(list).get(0).findViewById(R.id.editicon).performClick();
        Intent startedEdit = nextIntent(F7_1_AddActivity.class);
        F7_1_AddActivity edit = open(F7_1_AddActivity.class, startedEdit);
        assertEquals("Acme Ltd", text(edit, R.id.namevalue));
        type(edit, R.id.addrvalue, "3 New Street");
        shadowOf(edit).clickMenuItem(R.id.submit);
        waitFor("the change to be saved", edit::isFinishing);
        deliverResult(sel, startedEdit, edit);

        // a fresh list reads the server's copy
        wallet.findViewById(R.id.fapiao).performClick();
        F7_2_SelActivity again = next(F7_2_SelActivity.class);
        ListView listAgain = again.findViewById(R.id.listView);
        waitFor("the list", () -> listAgain.getAdapter().getCount() == 1);
        assertTrue(visibleTexts(rows(listAgain).get(0)).toString(), visibleTexts(rows(listAgain).get(0)).contains("3 New Street"));
    }
}
