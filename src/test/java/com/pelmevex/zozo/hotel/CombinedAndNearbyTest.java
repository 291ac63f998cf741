package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.activity.F9_HeziReportActivity;
import com.pelmevex.zozo.activity.NearbyHotelActivity;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.model.Hotel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zozostub.HotelApi;

/**
 * Jobs: the combined reports (sales, stock and rooms of my hotels) and nearby hotels. Nothing in
 * the app opens these two screens, so the test opens them as the system would.
 */
public class CombinedAndNearbyTest extends HotelTestBase {

    @Test
    public void combinedReportsOfMyHotel() throws Exception {
        HotelApi.addBox(server, hotel, "0501", "P501", "D501", "pw", 5);
        HotelApi.fill(server, "D501", 1, nuts);
        HotelApi.sell(server, "D501", 1);
        HotelApi.setRole(server, manager, 1, hotel);
        server.addUser(manager, "secret1", "Mia");
        logInTo(manager);

        F9_HeziReportActivity report = open(F9_HeziReportActivity.class,
                new Intent(app(), F9_HeziReportActivity.class).putExtra("mode", 1));
        waitFor("the three reports", () -> {
            String t = visibleTexts(report.getWindow().getDecorView()).toString();
            return t.contains("12.00") && t.contains("Nuts") && t.contains("0501");
        });
    }

    @Test
    public void nearbyHotelsNearestFirst() {
        HotelApi.addHotel(server, "Hilltop", 30.30, 120.00);
        HotelApi.addHotel(server, "Corner", 30.0010, 120.0010);
        server.addUser(manager, "secret1", "Mia");
        logInTo(manager);
        // where the app last located me (the nearby-people screen stores it)
        SettingMgr.instance(app()).setCurrentLocation(new LatLng(30.0000, 120.0000));

        NearbyHotelActivity nearby = open(NearbyHotelActivity.class);
        ListView list = nearby.findViewById(com.pelmevex.zozo.R.id.listview_nearby_hotel);
        // within the 50 km the screen asks for; Seaview is 137 km away
        waitFor("the hotels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((Hotel) list.getAdapter().getItem(i)).name);
        }
        assertEquals(Arrays.asList("Corner", "Hilltop"), names);
    }
}
