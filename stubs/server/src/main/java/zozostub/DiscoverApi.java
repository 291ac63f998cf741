package zozostub;

import java.util.Map;

/** Endpoints of the discover: nearby people, map, business contacts, smart match. */
final class DiscoverApi extends Area {

    DiscoverApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
