package com.pelmevex.zozo.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.pelmevex.zozo.AppTestBase;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyHotelActivity;

import org.junit.Before;

import zozostub.HotelApi;

/**
 * Each test gets a hotel ("Seaview") selling two products and fresh accounts for a restocker, the
 * hotel's manager and a distributor; the user logs in from the login screen and opens "my hotel"
 * in the me tab.
 */
public abstract class HotelTestBase extends AppTestBase {

    private static int accounts;

    /** Fresh accounts for each test (the server lives as long as the test class). */
    protected String restocker;
    protected String manager;
    protected String distributor;

    protected long hotel;
    protected long cola;
    protected long nuts;
    protected String colaCode;
    protected String nutsCode;

    @Before
    public void seedHotel() throws Exception {
        accounts += 3;
        restocker = String.format("136%08d", accounts);
        manager = String.format("136%08d", accounts + 1);
        distributor = String.format("136%08d", accounts + 2);
        String tag = String.valueOf(System.nanoTime() % 100000);
        colaCode = "69001" + tag;
        nutsCode = "69002" + tag;
        hotel = HotelApi.addHotel(server, "Seaview", 31.23, 121.47);
        cola = HotelApi.addGoods(server, "Cola", colaCode, 500);
        nuts = HotelApi.addGoods(server, "Nuts", nutsCode, 1200);
        HotelApi.sellsGoods(server, hotel, cola, 50, 10);
        HotelApi.sellsGoods(server, hotel, nuts, 80, 4);
    }

    /** Logs the account in (creating it) and opens "my hotel" from the me tab once it shows. */
    protected F9_MyHotelActivity openMyHotel(String phone) {
        MainActivity main = logInTo(phone, "H" + phone.substring(9));
        main.findViewById(R.id.tab_me).performClick();
        idle();
        View entry = main.findViewById(R.id.myhotel);
        waitFor("the my-hotel entry", () -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();
        return next(F9_MyHotelActivity.class);
    }

    /** Taps the row's own clickable item (the lists bind their clicks to it), else the row. */
    protected static void clickRow(android.widget.ListView lv, int position, int itemId) {
        View v = lv.getAdapter().getView(position, null, lv);
        View item = v.findViewById(itemId);
        if (item != null) {
            item.performClick();
        } else {
            lv.performItemClick(v, position, position);
        }
    }

    /** Taps the title bar action showing this text. */
    protected static void clickAction(android.app.Activity a, String text) {
        View found = titleAction(a.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no action " + text);
        }
        found.performClick();
        idle();
    }

    /** Puts the account (password secret1) on the stand-in and logs it in from the login screen. */
    protected MainActivity logInTo(String phone, String name) {
        long gk = server.addUser(phone, "secret1", name);
        if (gk == 0) {
            throw new IllegalStateException("phone taken: " + phone);
        }
        MainActivity main = loggedIn(phone, "secret1", gk);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return main;
    }
}
