package zozostub;

import java.util.Map;

/** Endpoints of the contacts: friends, requests, groups of contacts. */
final class ContactsApi extends Area {

    ContactsApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
