package zozostub;

import java.util.Map;

/** Endpoints of the groups: creating and running a group (chatroom*.php, roominfo*.php). */
final class GroupsApi extends Area {

    GroupsApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
