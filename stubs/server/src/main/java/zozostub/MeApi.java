package zozostub;

import java.util.Map;

/** Endpoints of the me and settings: profile, settings, about, feedback. */
final class MeApi extends Area {

    MeApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
