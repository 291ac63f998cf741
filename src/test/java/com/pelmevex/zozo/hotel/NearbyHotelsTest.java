package com.pelmevex.zozo.hotel;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.activity.NearbyHotelActivity;
import com.pelmevex.zozo.activity.home.B3_NearbyPersonActivity;
import com.pelmevex.zozo.model.Hotel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import zozostub.HotelApi;

/** Nearby hotels (discover tab > 附近酒店) around where the app last located me. */
public class NearbyHotelsTest extends HotelTestBase {

    @Test
    public void nearbyHotelsNearestFirst() {
        HotelApi.addHotel(server, "Hilltop", 30.30, 120.00);
        HotelApi.addHotel(server, "Corner", 30.0010, 120.0010);
        MainActivity main = logInTo(manager, "Mia");
        // the nearby-people screen locates me and keeps the place; the nearby hotels are searched around it
        main.findViewById(R.id.tab_func).performClick();
        idle();
        main.findViewById(R.id.nearby_people).performClick();
        B3_NearbyPersonActivity people = next(B3_NearbyPersonActivity.class);
        fix("", "", 30.0000, 120.0000);
        people.finish();
        main.findViewById(R.id.func_nearbyhotel).performClick();
        NearbyHotelActivity nearby = next(NearbyHotelActivity.class);
        ListView list = nearby.findViewById(R.id.listview_nearby_hotel);
        // within the 50 km the screen asks for; Seaview is 137 km away
        waitFor("the hotels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((Hotel) list.getAdapter().getItem(i)).name);
        }
        assertEquals(Arrays.asList("Corner", "Hilltop"), names);
    }
}
