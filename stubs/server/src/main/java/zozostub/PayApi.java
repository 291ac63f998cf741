package zozostub;

import java.util.Map;

/** Endpoints of the red packets, wallet, payment and VIP. */
final class PayApi extends Area {

    PayApi(HttpApi api) {
        super(api);
    }

    @Override
    Map<String, Object> route(String path, String file, Map<String, String> p) {
        return null;
    }
}
