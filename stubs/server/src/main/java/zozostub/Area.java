package zozostub;

import java.util.Map;

/**
 * One area's endpoints (messaging, contacts, groups...). HttpApi asks each area in turn for the
 * php files that its own switch doesn't know; an area answers null for a file that isn't its own.
 * Each area keeps its own state in its own class; Store holds the users, sessions and rooms that
 * the areas share.
 */
abstract class Area {
    final HttpApi api;
    final Store store;

    Area(HttpApi api) {
        this.api = api;
        this.store = api.store();
    }

    /** path is the whole request path (jxapi/, api2/, charge/...), file its last part. */
    abstract Map<String, Object> route(String path, String file, Map<String, String> p);

    Store.User auth(Map<String, String> p) {
        return api.auth(p);
    }

    static Map<String, Object> status(int s, Object... kv) {
        return HttpApi.status(s, kv);
    }

    static int toInt(String s) {
        return HttpApi.toInt(s);
    }

    static long toLong(String s) {
        return HttpApi.toLong(s);
    }
}
