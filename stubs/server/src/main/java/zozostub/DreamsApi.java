package zozostub;

import java.util.Map;

/** Endpoints of the dreams and come-across. */
final class DreamsApi extends Area {

    DreamsApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
