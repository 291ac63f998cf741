package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_JXSRoomActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RepairDeviceSelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RepairDoorSelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RepairReasonSelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyHotelActivity;

import java.util.Collections;

import org.junit.Test;

import zozostub.HotelApi;

/**
 * The distributor's repair goes through the hotel list, whose steps register a receiver for the
 * app's own closing action. A device on Android 14 refuses such a receiver unless it is marked
 * exported or not; Robolectric checks the same rule when asked to.
 */
public class ReceiverExportTest extends HotelTestBase {

    @Test
    public void theDistributorReportsAFaultThroughTheHotelList() throws Exception {
        HotelApi.addBox(server, hotel, "0401", "P401", "D401", "pw", 5);
        HotelApi.setRole(server, distributor, 99, hotel);
        F9_MyHotelActivity my = openMyHotel(distributor);
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        try {
            my.findViewById(R.id.buhuo_repair).performClick();
            F9_Hz_JXSRoomActivity hotels = next(F9_Hz_JXSRoomActivity.class);
            ListView hl = hotels.findViewById(R.id.hotellist);
            waitFor("the hotels", () -> hl.getAdapter() != null && hl.getAdapter().getCount() == 1);
            clickRow(hl, 0, R.id.hotelitem);
            F9_Hz_RepairDeviceSelActivity devices = next(F9_Hz_RepairDeviceSelActivity.class);
            ListView dl = devices.findViewById(R.id.devicelist);
            waitFor("the hotel's boxes", () -> dl.getAdapter() != null && dl.getAdapter().getCount() == 1);
            clickRow(dl, 0, R.id.hotelitem);
            F9_Hz_RepairDoorSelActivity doors = next(F9_Hz_RepairDoorSelActivity.class);
            clickRow((ListView) doors.findViewById(R.id.doorlist), 0, R.id.menuitem);
            clickAction(doors, "确定");
            F9_Hz_RepairReasonSelActivity reason = next(F9_Hz_RepairReasonSelActivity.class);
            clickRow((ListView) reason.findViewById(R.id.reasonlist), 0, R.id.menuitem);
            clickAction(reason, "确定");
            waitFor("the report", () -> !HotelApi.repairs(server).isEmpty());
            assertEquals(Collections.singletonList("0401:1:门无法打开"), HotelApi.repairs(server));
            // the hotel list closes with the steps after it
            waitFor("the steps to close", () -> hotels.isFinishing() && devices.isFinishing() && doors.isFinishing());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }
}
