package zozostub;

import java.util.Map;

/** Endpoints of the hotel minibar (charge/ and reportz.php on the charge host). */
final class HotelApi extends Area {

    HotelApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
