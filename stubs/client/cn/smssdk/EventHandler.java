// Stand-in for cn.smssdk.EventHandler of the SMSSDK (not served): receives the SDK's results.
// event: 1 = country list, 2 = verification code sent, 3 = code checked. result: -1 = success,
// 0 = failure (data is then a Throwable whose message is JSON with "detail").
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
