package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RepairDeviceSelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RepairDoorSelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_Hz_RepairReasonSelActivity;
import com.pelmevex.zozo.activity.magicBox.F9_MyHotelActivity;

import java.util.Collections;

import org.junit.Test;

import zozostub.HotelApi;

/** Report a fault of a box's doors (device, doors, reason). */
public class RepairTest extends HotelTestBase {

    @Test
    public void aReportedDoorIsRecorded() throws Exception {
        HotelApi.addBox(server, hotel, "0301", "P301", "D301", "pw", 5);
        HotelApi.setRole(server, restocker, 101, hotel);
        F9_MyHotelActivity my = openMyHotel(restocker);

        my.findViewById(R.id.buhuo_repair).performClick();
        F9_Hz_RepairDeviceSelActivity devices = next(F9_Hz_RepairDeviceSelActivity.class);
        ListView dl = devices.findViewById(R.id.devicelist);
        waitFor("the hotel's boxes", () -> dl.getAdapter() != null && dl.getAdapter().getCount() == 1);
        clickRow(dl, 0, R.id.hotelitem);

        F9_Hz_RepairDoorSelActivity doors = next(F9_Hz_RepairDoorSelActivity.class);
        clickAction(doors, "确定");
        assertEquals("至少选择一个门。", latestToast());
        ListView doorList = doors.findViewById(R.id.doorlist);
        assertEquals(5, doorList.getAdapter().getCount());
        clickRow(doorList, 1, R.id.menuitem);
        clickAction(doors, "确定");

        F9_Hz_RepairReasonSelActivity reason = next(F9_Hz_RepairReasonSelActivity.class);
        clickRow((ListView) reason.findViewById(R.id.reasonlist), 1, R.id.menuitem);
        clickAction(reason, "确定");
        waitFor("the report", () -> !HotelApi.repairs(server).isEmpty());
        assertEquals(Collections.singletonList("0301:2:门无法关闭"), HotelApi.repairs(server));
        // the last step closes itself and the steps before it
        waitFor("the steps to close", () -> reason.isFinishing() && doors.isFinishing() && devices.isFinishing());
        assertEquals("盒子报修已成功提交。", latestToast());
    }
}
