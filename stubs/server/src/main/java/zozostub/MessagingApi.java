package zozostub;

import java.util.Map;

/** Endpoints of the messaging: conversations, one-to-one chat, message centre. */
final class MessagingApi extends Area {

    MessagingApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
