package zozostub;

import java.util.Map;

/** Endpoints of the posts and columns (roomdiscu*.php, topic*.php, likes, comments). */
final class PostsApi extends Area {

    PostsApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
