package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.activity.magicBox.BuhuoQRScanActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.activity.magicBox.ProductInfoActivity;
import com.pelmevex.zozo.dialog.ConfirmDialog;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import zozostub.HotelApi;

/** Job: restock a box: scan its code, the box opens a door, scan the product, close, commit. */
public class RestockTest extends HotelTestBase {

    @Test
    public void restockingABoxFillsItsDoorAndPaysTheRestocker() throws Exception {
        HotelApi.addBox(server, hotel, "0801", "PUB801", "DEV0801", "boxpw1", 1);
        HotelApi.setRole(server, restocker, 101, hotel);
        MainActivity main = logInTo(restocker, "Rita");

        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_scan).performClick();
        NewQRScanActivity scan = next(NewQRScanActivity.class);
        scan.handleResult("http://box.example/buy?publicid=PUB801");
        ProductInfoActivity product = next(ProductInfoActivity.class);

        product.findViewById(R.id.bt_start_fill).performClick();
        waitFor("the box to open door 1", () -> HotelApi.openDoors(server, "DEV0801").equals(Collections.singletonList(1)));
        ShadowActivity.IntentForResult forScan = shadowOf(product).getNextStartedActivityForResult();
        BuhuoQRScanActivity buhuo = open(BuhuoQRScanActivity.class, forScan.intent);
        buhuo.handleResult(colaCode);
        HotelApi.closeDoor(server, "DEV0801", 1);
        waitFor("the scanner to hand back the doors", () -> buhuo.isFinishing());
        shadowOf(product).receiveResult(forScan.intent, shadowOf(buhuo).getResultCode(), shadowOf(buhuo).getResultIntent());

        product.findViewById(R.id.bt_finish_fill).performClick();
        waitFor("the server to take the restock", () -> HotelApi.doorGoods(server, "DEV0801", 1) == cola);
        // the item moved from the store room into the box: the hotel holds as many as before
        assertEquals(10, HotelApi.stock(server, hotel, cola));
        assertArrayEquals(new long[]{50, 0}, HotelApi.wallet(server, restocker));
        waitFor("the success note", () -> shownDialog() instanceof ConfirmDialog);
    }

    @Test
    public void aGuestScanningTheBoxGetsItsShop() throws Exception {
        HotelApi.addBox(server, hotel, "0802", "PUB802", "DEV0802", "boxpw2", 1);
        MainActivity main = logInTo(manager, "Guest");
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_scan).performClick();
        next(NewQRScanActivity.class).handleResult("http://box.example/buy?publicid=PUB802");
        Intent shop = next(WebActivity.class).getIntent();
        assertEquals("http://box.example/buy?publicid=PUB802", shop.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals(Collections.emptyList(), HotelApi.openDoors(server, "DEV0802"));
    }
}
