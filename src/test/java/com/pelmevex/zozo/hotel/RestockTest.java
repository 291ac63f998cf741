package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.WebActivity;
import com.pelmevex.zozo.activity.magicBox.BuhuoQRScanActivity;
import com.pelmevex.zozo.activity.magicBox.NewQRScanActivity;
import com.pelmevex.zozo.activity.magicBox.ProductInfoActivity;
import com.pelmevex.zozo.manager.HZXFrameMgr;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import zozostub.HotelApi;

/** Restock a box: scan its code, the box opens a door, scan the product, close, commit. */
public class RestockTest extends HotelTestBase {

    /** The restocker scans the box from the discover tab and opens its product screen. */
    private ProductInfoActivity scanBox(MainActivity main, String publicid) {
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.func_scan).performClick();
        NewQRScanActivity scan = next(NewQRScanActivity.class);
        scan.handleResult("http://box.example/buy?publicid=" + publicid);
        return next(ProductInfoActivity.class);
    }

    /** Starts restocking: door 1 opens, a cola is scanned into it and the door is shut. */
    private ProductInfoActivity colaIntoDoorOne(MainActivity main, String publicid, String deviceid) {
        ProductInfoActivity product = scanBox(main, publicid);
        waitFor("the app to log in on the box", () -> HotelApi.loggedIn(server, deviceid));
        product.findViewById(R.id.bt_start_fill).performClick();
        waitFor("the box to open door 1", () -> HotelApi.openDoors(server, deviceid).equals(Collections.singletonList(1)));
        ShadowActivity.IntentForResult forScan = shadowOf(product).getNextStartedActivityForResult();
        BuhuoQRScanActivity buhuo = next(BuhuoQRScanActivity.class);
        buhuo.handleResult(colaCode);
        HotelApi.closeDoor(server, deviceid, 1);
        waitFor("the scanner to hand back the doors", () -> buhuo.isFinishing());
        shadowOf(product).receiveResult(forScan.intent, shadowOf(buhuo).getResultCode(), shadowOf(buhuo).getResultIntent());
        return product;
    }

    @Test
    public void restockingABoxFillsItsDoorAndPaysTheRestocker() throws Exception {
        HotelApi.addBox(server, hotel, "0801", "PUB801", "DEV0801", "boxpw1", 1);
        HotelApi.setRole(server, restocker, 101, hotel);
        ProductInfoActivity product = colaIntoDoorOne(logInTo(restocker, "Rita"), "PUB801", "DEV0801");

        product.findViewById(R.id.bt_finish_fill).performClick();
        waitFor("the server to take the restock", () -> HotelApi.doorGoods(server, "DEV0801", 1) == cola);
        // the item moved from the store room into the box: the hotel holds as many as before
        assertEquals(10, HotelApi.stock(server, hotel, cola));
        assertArrayEquals(new long[]{50, 0}, HotelApi.wallet(server, restocker));
        waitFor("the success note", () -> dialogSays("补货完成"));
    }

    @Test
    public void aDoorFilledMeanwhileIsRefusedAndAFullBoxNeedsNoRestock() throws Exception {
        HotelApi.addBox(server, hotel, "0803", "PUB803", "DEV0803", "boxpw3", 1);
        HotelApi.setRole(server, restocker, 101, hotel);
        MainActivity main = logInTo(restocker, "Rita");
        ProductInfoActivity product = colaIntoDoorOne(main, "PUB803", "DEV0803");
        HotelApi.fill(server, "DEV0803", 1, nuts);

        product.findViewById(R.id.bt_finish_fill).performClick();
        waitFor("the refusal", () -> dialogSays("补货的门不空，不能补货"));
        assertEquals(nuts, HotelApi.doorGoods(server, "DEV0803", 1));
        assertArrayEquals(new long[]{0, 0}, HotelApi.wallet(server, restocker));
        clickDialog(R.id.ll_want_to_dismiss);
        assertTrue(product.isFinishing());

        Button start = scanBox(main, "PUB803").findViewById(R.id.bt_start_fill);
        assertEquals("无需补货", start.getText().toString());
        assertFalse(start.isEnabled());
    }

    @Test
    public void theThirtySeventhOpeningOfTheSessionOpensTheDoor() throws Exception {
        HotelApi.addBox(server, hotel, "0804", "PUB804", "DEV0804", "boxpw4", 1);
        HotelApi.setRole(server, restocker, 101, hotel);
        ProductInfoActivity product = scanBox(logInTo(restocker, "Rita"), "PUB804");
        waitFor("the app to log in on the box", () -> HotelApi.loggedIn(server, "DEV0804"));
        // message id 37 is the byte '%'
        ReflectionHelpers.setField(HZXFrameMgr.instance(null), "messageId", 36);
        product.findViewById(R.id.bt_start_fill).performClick();
        waitFor("the box to open door 1", () -> HotelApi.openDoors(server, "DEV0804").equals(Collections.singletonList(1)));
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
