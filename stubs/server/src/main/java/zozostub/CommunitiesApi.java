package zozostub;

import java.util.Map;

/** Endpoints of the communities and the global search. */
final class CommunitiesApi extends Area {

    CommunitiesApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
