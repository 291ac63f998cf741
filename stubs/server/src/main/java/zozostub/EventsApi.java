package zozostub;

import java.util.Map;

/** Endpoints of the events: detail, sign-up, comments, tickets. */
final class EventsApi extends Area {

    EventsApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
