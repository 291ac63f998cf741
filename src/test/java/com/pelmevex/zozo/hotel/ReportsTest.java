package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_BuhuoActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSBuhuoActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSRoomActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSSaleActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSShopActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RoomActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_SaleActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_ShopActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_StockActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyHotelActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import zozostub.HotelApi;

/**
 * Rooms to restock, sales, stock, room status and shop sales, as the distributor (lists of
 * hotels) and as the hotel (its own tables).
 */
public class ReportsTest extends HotelTestBase {

    @Before
    public void boxes() throws Exception {
        String tag = colaCode.substring(5);
        HotelApi.addBox(server, hotel, "0101", "P1" + tag, "D1" + tag, "pw", 5);
        HotelApi.addBox(server, hotel, "0102", "P2" + tag, "D2" + tag, "pw", 5);
        HotelApi.fill(server, "D1" + tag, 1, cola);
        HotelApi.fill(server, "D1" + tag, 2, nuts);
        HotelApi.fill(server, "D2" + tag, 1, cola);
        assertTrue(HotelApi.sell(server, "D1" + tag, 1));
    }

    private static String texts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView()).toString();
    }

    /** Taps a report of the hotel screen and returns the screen it opens. */
    private <T extends Activity> T report(F9_MyHotelActivity my, int id, Class<T> screen) {
        my.findViewById(id).performClick();
        return next(screen);
    }

    private <T extends Activity> T row(Activity list, int listId, Class<T> next) {
        ListView lv = list.findViewById(listId);
        waitFor("the hotel list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View v = lv.getAdapter().getView(0, null, lv);
        View item = v.findViewById(R.id.hotelitem);
        if (item != null) {
            item.performClick();
        } else {
            lv.performItemClick(v, 0, 0);
        }
        return next(next);
    }

    @Test
    public void theDistributorsLists() {
        HotelApi.setRole(server, distributor, 99, hotel);
        F9_MyHotelActivity my = openMyHotel(distributor);

        F9_Hz_JXSBuhuoActivity buhuo = report(my, R.id.reportbuhuo, F9_Hz_JXSBuhuoActivity.class);
        F9_Hz_BuhuoActivity rooms = row(buhuo, R.id.hotellist, F9_Hz_BuhuoActivity.class);
        // the emptied door suggests what it held last; the boxes have five doors
        waitFor("the rooms to restock", () -> texts(rooms).contains("0101, 1号门, Cola, 0101, 3号门"));
        assertTrue(texts(rooms).contains("0102, 2号门"));
        assertTrue(!texts(rooms).contains("6号门"));

        F9_Hz_JXSSaleActivity sale = report(my, R.id.reportsale, F9_Hz_JXSSaleActivity.class);
        waitFor("today's sales", () -> texts(sale).contains(
                "销售额汇总, 今日, 5.00 元, 昨日, 0.00 元, 本月, 5.00 元, 今年, 5.00 元, 去年, 0.00 元, Seaview, 5.00"));
        // row 0 is the list's header, the summary
        clickRow(sale.findViewById(R.id.hotellist), 1, R.id.hotelitem);
        F9_Hz_SaleActivity oneSale = next(F9_Hz_SaleActivity.class);
        waitFor("the hotel's sales", () -> texts(oneSale).contains("Seaview, 商品, 今日, 本月, Cola, 1/5.00, 1/5.00"));

        F9_Hz_JXSShopActivity shop = report(my, R.id.reportshop, F9_Hz_JXSShopActivity.class);
        F9_Hz_ShopActivity one = row(shop, R.id.hotellist, F9_Hz_ShopActivity.class);
        waitFor("the hotel's shop sales", () -> texts(one).contains("今日, 本月, 今年, 5.00 元, 5.00 元, 5.00 元"));
        assertTrue(texts(one), texts(one).contains("Cola, 5.00 元"));

        F9_Hz_JXSRoomActivity stockList = report(my, R.id.reportstock, F9_Hz_JXSRoomActivity.class);
        F9_Hz_StockActivity stock = row(stockList, R.id.hotellist, F9_Hz_StockActivity.class);
        // one of ten colas sold: one in a box, eight spare
        waitFor("the stock", () -> texts(stock).contains("Cola, 1, 8, Nuts, 1, 3"));

        F9_Hz_JXSRoomActivity roomList = report(my, R.id.reportroom, F9_Hz_JXSRoomActivity.class);
        F9_Hz_RoomActivity room = row(roomList, R.id.hotellist, F9_Hz_RoomActivity.class);
        waitFor("the rooms", () -> texts(room).contains("0101, 无记录, 刚刚, 0102, 无记录, 无记录"));
    }

    @Test
    public void theHotelsOwnTables() {
        HotelApi.setRole(server, manager, 1, hotel);
        F9_MyHotelActivity my = openMyHotel(manager);

        F9_Hz_BuhuoActivity rooms = report(my, R.id.reportbuhuo, F9_Hz_BuhuoActivity.class);
        waitFor("the rooms to restock", () -> texts(rooms).contains("0101, 1号门, Cola"));

        F9_Hz_SaleActivity sale = report(my, R.id.reportsale, F9_Hz_SaleActivity.class);
        waitFor("the sales", () -> texts(sale).contains(
                "销售额汇总, 今日, 5.00 元, 昨日, 0.00 元, 七日, 5.00 元, 本月, 5.00 元, 今年, 5.00 元, Seaview, 商品, 今日, 本月, Cola, 1/5.00, 1/5.00, Nuts, 0/0.00, 0/0.00, 合计, 1/5.00, 1/5.00"));

        F9_Hz_StockActivity stock = report(my, R.id.reportstock, F9_Hz_StockActivity.class);
        waitFor("the stock", () -> texts(stock).contains("Cola, 1, 8"));

        F9_Hz_RoomActivity room = report(my, R.id.reportroom, F9_Hz_RoomActivity.class);
        waitFor("the rooms", () -> texts(room).contains("0101, 无记录, 刚刚"));

        F9_Hz_ShopActivity shop = report(my, R.id.reportshop, F9_Hz_ShopActivity.class);
        waitFor("the shop sales", () -> texts(shop).contains("5.00 元"));
    }

    @Test
    public void aDistributorWithoutHotelsIsTold() {
        HotelApi.setRole(server, distributor, 99);
        report(openMyHotel(distributor), R.id.reportbuhuo, F9_Hz_JXSBuhuoActivity.class);
        waitFor("the refusal", () -> "您没有可供查看的酒店。".equals(latestToast()));
    }

    /** The hotel's sales screen, left before its report comes back. */
    @Test
    public void theSalesAnswerAfterLeavingIsLeftAlone() {
        HotelApi.setRole(server, manager, 1, hotel);
        openMyHotel(manager).findViewById(R.id.reportsale).performClick();
        // the screen shows and asks; it is left before the answer is let in
        Robolectric.buildActivity(F9_Hz_SaleActivity.class, startedIntent(F9_Hz_SaleActivity.class))
                .create().start().resume().pause().stop().destroy();
        waitForAnswers();
    }
}
